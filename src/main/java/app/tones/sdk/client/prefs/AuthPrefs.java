package app.tones.sdk.client.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The auth token, under "auth_token" in the private "auth" preferences file. prefs and
 * preferences are the same SharedPreferences.
 */
public class AuthPrefs {

    public static AuthPrefs instance;
    public SharedPreferences prefs;
    public SharedPreferences preferences;

    public AuthPrefs(Context context) {
        prefs = context.getSharedPreferences("auth", Context.MODE_PRIVATE);
        preferences = prefs;
    }

    public static AuthPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new AuthPrefs(context);
        }
        return instance;
    }
}
