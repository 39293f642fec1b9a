/*
 * Type built from a string tag; it declares no fields or methods besides that constructor.
 */
package app.model.holder;

public class StringTag {

    public StringTag(String tag) {
    }
}
