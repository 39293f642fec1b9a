/*
 * Single-method interface whose fire() runs some action.
 */
package app.ui;

public interface Trigger {
    void fire();
}
