/*
 * Mutable boolean flag; enabled starts with the constructor argument and stays publicly writable.
 */
package app.model.holder;

public class ModeFlag {
    public boolean enabled;

    public ModeFlag(boolean enabled) {
        this.enabled = enabled;
    }
}
