/*
 * Holds one key and value pair for the settings cache table; the no-argument form starts both
 * fields as empty strings.
 */
package app.settings.cache;

public class CacheEntry {
    public String key = "", value = "";

    @Override
    public String toString() {
        return " Key " + key + " value " + value;
    }

    public CacheEntry() {
        this.key = "";
        this.value = "";
    }

    public CacheEntry(String key, String value) {
        this.key = key;
        this.value = value;
    }


}
