/*
 * Opens the SQLite database behind the settings cache and creates its one table, which has an
 * autoincrement id, a non-null key and a nullable value. UserSettingsCache keeps one shared
 * instance in the static field and asks it for readable and writable handles.
 */
package app.settings.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.logging.Logger;

public class SettingsDbHelper extends SQLiteOpenHelper {
    static {
        Logger.getLogger(SettingsDbHelper.class.getName());
    }

    private final static String DATABASE_NAME = "user_settings_cache.db";
    private final static int DB_VERSION = 1;

    /**
     * Set by the first UserSettingsCache that is constructed, then reused by every later one.
     */
    public static SettingsDbHelper instance = null;

    public SettingsDbHelper(final Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    /**
     * Called just once in the whole application life time while creating database for first.
     */
    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("create table IF NOT EXISTS user_settings_cache(_id integer primary key autoincrement, key text not null, value text)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
        // Runs the same create statement, so on a version bump existing rows are kept and no
        // columns change.
        db.execSQL("create table IF NOT EXISTS user_settings_cache(_id integer primary key autoincrement, key text not null, value text)");
    }
}
