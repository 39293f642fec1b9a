/*
 * Lazily creates one shared wrapper around the private "digital_star" preferences file, whose
 * prefs field CallHandler reads and writes directly.
 */
package app.tallavel.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsStore {
    public static PrefsStore instance;
    public SharedPreferences prefs;

    public PrefsStore(Context context){
        prefs = context.getSharedPreferences("digital_star",Context.MODE_PRIVATE);
    }

    public static PrefsStore getInstance(Context context){
        if(instance == null){
            instance = new PrefsStore(context);
        }
        return instance;
    }

    public boolean saveFlag(String key,boolean flag){
        SharedPreferences.Editor editor = prefs.edit();
        // Booleans are stored as longs, 1 or 0, so readers must use getLong rather than
        // getBoolean.
        editor.putLong(key,flag?1:0);
        editor.apply();
        return true;
    }
}
