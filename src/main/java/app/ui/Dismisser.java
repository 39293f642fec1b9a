/*
 * Single-method interface for an object that can be dismissed.
 */
package app.ui;

public interface Dismisser {

    void dismiss();
}
