/*
 * Mutable boolean state flag initialised from its constructor and writable afterwards.
 */
package app.model.holder;

public class StateFlag {
    public boolean enabled;

    public StateFlag(boolean enabled) {
        this.enabled = enabled;
    }
}
