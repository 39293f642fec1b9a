package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.vallevel.rbt.baseline.application.BaselineApplication;

public class AppPreferences {

    public static AppPreferences instance;
    public SharedPreferences prefs;
    public SharedPreferences preferences;
    public SharedPreferences sharedPreferences;

    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        preferences = prefs;
        sharedPreferences = prefs;
    }

    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences(BaselineApplication.instance);
        }
        return instance;
    }
}
