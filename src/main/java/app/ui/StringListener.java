/*
 * Single-method listener that receives a string value.
 */
package app.ui;

public interface StringListener {
    void onString(String value);
}
