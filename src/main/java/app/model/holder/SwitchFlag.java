/*
 * Mutable on/off switch whose public enabled field comes from the constructor.
 */
package app.model.holder;

public class SwitchFlag {
    public boolean enabled;

    public SwitchFlag(boolean enabled) {
        this.enabled = enabled;
    }
}
