/*
 * Holds the list reference passed to the constructor in a public, reassignable field.
 */
package app.model.holder;

import java.util.List;

public class ListHolder {
    public List<String> items;

    public ListHolder(boolean global, List<String> items) {
        this.items = items;
    }
}
