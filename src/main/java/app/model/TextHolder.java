/*
 * Holds one mutable tag string in a public field, with no checks.
 */
package app.model;

public class TextHolder {
    public String tag;

    public TextHolder(String string) {
        this.tag = string;
    }
}
