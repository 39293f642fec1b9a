/*
 * Gives the repository access to the auto-detect database through one shared helper. The helper is
 * built by the first constructor call and reused by every later instance.
 */
package app.autodetect.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.model.TextHolder;

public class AutoDetectDbManager implements DbAccess {

    public static final TextHolder log = new TextHolder(AutoDetectDbManager.class.getSimpleName());

    public static AutoDetectDbManager instance = null;
    public static AutoDetectDbHelper dbHelper;


    public AutoDetectDbManager(Context context) {

        if(AutoDetectDbHelper.instance == null){
            AutoDetectDbHelper.instance = new AutoDetectDbHelper(context);
        }
        dbHelper = AutoDetectDbHelper.instance;
    }

    public SQLiteDatabase readableDatabase() throws SQLException {
        // The first readable or writable call opens the database file, running onCreate if the
        // file is new.
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db;
    }

    public SQLiteDatabase writableDatabase() throws SQLException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        return db;
    }
}
