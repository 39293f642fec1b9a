/*
 * Stores values as Gson JSON strings in one private SharedPreferences file. Callers share one
 * lazily created static instance through getInstance, and the repository reads profiles back from
 * the same file.
 */
package app.autodetect;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public class AutoDetectPrefs {

    public static AutoDetectPrefs instance;
    public SharedPreferences prefs;

    public AutoDetectPrefs(Context context){
        this.prefs = context.getSharedPreferences("auto_detect_prefs", Context.MODE_PRIVATE);
    }

    public static AutoDetectPrefs getInstance(Context context){

        if(AutoDetectPrefs.instance == null){
            AutoDetectPrefs.instance = new AutoDetectPrefs(context);
        }
        return AutoDetectPrefs.instance;
    }

    public <T> boolean putValue(String key, T value){
        if(value!= null) {
            String objStr = new Gson().toJson(value);
            this.prefs.edit().putString(key, objStr).apply();
            return true;
        }else{
            // A null value is stored as an empty string, which getProfile reads as no profile
            // list.
            this.prefs.edit().putString(key, "").apply();
        }
        return true;
    }
}
