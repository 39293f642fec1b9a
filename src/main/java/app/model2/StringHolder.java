package app.model2;

/**
 * A simple mutable holder for a string value.
 */
public class StringHolder {
    /**
     * Public and mutable, so callers read and replace the value directly.
     */
    public String value;

    /**
     * @param value initial string value
     */
    public StringHolder(String value) {
        this.value = value;
    }
}
