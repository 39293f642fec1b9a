/*
 * Mutable boolean flag whose public enabled field is set by the constructor and can be reassigned
 * later.
 */
package app.model.holder;

public class ChoiceFlag {
    public boolean enabled;

    public ChoiceFlag(boolean enabled) {
        this.enabled = enabled;
    }
}
