/*
 * Mutable holder carrying a single phone number string between callers.
 */
package app.call.model;

public class NumberHolder {

    public String number;

    public NumberHolder(String number) {
        this.number = number;
    }
}
