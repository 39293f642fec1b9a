/*
 * Wraps one SharedPreferences file named auto_profile behind a lazily created process-wide
 * instance, with int, string and boolean accessors. Writes go through apply, which queues them
 * asynchronously, so each put method returns true without knowing whether the write reached disk.
 * Booleans are stored as longs, so a key written by putBoolean must be read back through
 * getBoolean here rather than with SharedPreferences.getBoolean.
 */
package app.autodetect.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import app.util.StringStore;

public class PrefsStore {
    public static PrefsStore instance;

    public SharedPreferences preferences;

    public PrefsStore(Context context) {

        // Mode 0 is Context.MODE_PRIVATE.
        this.preferences = context.getSharedPreferences("auto_profile", 0);
    }

    /**
     * Not synchronized; only the first call's context is used to open the preferences, and later
     * calls ignore their argument.
     */
    public static PrefsStore getInstance(Context context) {
        if(instance == null) {
            instance = new PrefsStore(context);
        }

        return instance;
    }

    public boolean putInt(String name, int number) {
        final SharedPreferences.Editor editor = this.preferences.edit();
        editor.putInt(name, number);
        editor.apply();
        return true;
    }

    public int getInt(String name, int defaultTo) {
        return this.preferences.getInt(name, defaultTo);
    }

    public boolean putString(String name, String string) {
        StringStore.putString(this.preferences, name, string);
        return true;
    }

    // Booleans are stored as longs (1 = true, 0 = false)
    public boolean putBoolean(String name, boolean bool) {
        final SharedPreferences.Editor editor = this.preferences.edit();
        editor.putLong(name, !bool ? 0L : 1L);
        editor.apply();
        return true;
    }

    public boolean getBoolean(String name, boolean defaultTo) {
        long defaultLong;
        if(defaultTo) {
            defaultLong = 1L;
        }
        else {
            defaultLong = 0L;
        }
        long val = this.preferences.getLong(name, defaultLong);
        // Only a stored 1 reads as true, so any other long, such as 5, reads as false.
        return val == 1;
    }
}
