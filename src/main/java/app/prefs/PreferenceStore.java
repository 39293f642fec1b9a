package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app language settings, in the private "app_locale" preferences file: the locale the user
 * picked ("app_selected_locale") and the device locale last seen ("app_device_locale").
 */
public class PreferenceStore {

    public static PreferenceStore instance;
    public SharedPreferences prefs;
    public SharedPreferences preferences;

    public PreferenceStore(Context context) {
        prefs = context.getSharedPreferences("app_locale", Context.MODE_PRIVATE);
        preferences = prefs;
    }

    public static PreferenceStore getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceStore(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public String getSelectedLocale() {
        return prefs.getString("app_selected_locale", null);
    }
}
