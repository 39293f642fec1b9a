package app.autodetect.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Access to the auto_detect.db database.
 */
public interface DbAccess {

    SQLiteDatabase readableDatabase();

    SQLiteDatabase writableDatabase();
}
