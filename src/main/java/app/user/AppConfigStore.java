/*
 * Stores app configuration as JSON strings in a private SharedPreferences file named
 * baseline_appconfig, written through StringStore.
 */
package app.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import app.util.StringStore;

public class AppConfigStore {

    public static AppConfigStore instance;

    public SharedPreferences prefs;

    public AppConfigStore(Context context) {
        prefs = context.getSharedPreferences("baseline_appconfig", 0);
    }

    /**
     * Serializes the value to JSON with Gson; a null value is stored as an empty string. The
     * method returns true in every case.
     */
    public <T> boolean putValue(String key, T value) {
        boolean isSuccess = true;
        String serializedValue;
        if (null != value) {
            Gson g = new Gson();
            serializedValue = g.toJson(value);
            StringStore.putString(prefs, key, serializedValue);
        } else {
            StringStore.putString(prefs, key, "");
        }
        return isSuccess;
    }
}
