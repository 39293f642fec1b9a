/*
 * Mutable visibility flag; enabled is public and starts as the constructor argument.
 */
package app.model.holder;

public class VisibilityFlag {
    public boolean enabled;

    public VisibilityFlag(boolean enabled) {
        this.enabled = enabled;
    }
}
