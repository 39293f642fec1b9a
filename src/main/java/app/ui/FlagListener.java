/*
 * Listener for changes to the enabled, visible and selected flags.
 */
package app.ui;

public interface FlagListener {
    void onEnabledChanged(boolean enabled);

    void onVisibilityChanged(boolean visible);

    void onSelectionChanged(boolean selected);
}
