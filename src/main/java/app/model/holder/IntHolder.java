/*
 * Mutable int holder whose public value starts at zero.
 */
package app.model.holder;

public class IntHolder {
    public int value = 0;
}
