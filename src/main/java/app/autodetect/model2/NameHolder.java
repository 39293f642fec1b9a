/*
 * Holds one mutable name string in a public field, with no checks.
 */
package app.autodetect.model2;

public class NameHolder {
    public String name;

    public NameHolder(String name) {
        this.name = name;
    }
}
