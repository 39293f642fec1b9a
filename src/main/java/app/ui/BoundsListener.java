/*
 * Listener that receives new top, left, right and bottom bounds.
 */
package app.ui;

public interface BoundsListener {
    void onBoundsChanged(int top, int left, int right, int bottom);
}
