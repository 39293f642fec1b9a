package app.prefs;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens appStore.db, the database the previous app left behind. Its userSettings table holds
 * key/value rows (the MSISDN row is the login carried over). Callers check that the file exists
 * before opening it.
 */
public class AppDatabaseHelper extends SQLiteOpenHelper {

    private final static String DATABASE_NAME = "appStore.db";
    private final static int DB_VERSION = 1;

    public static AppDatabaseHelper instance = null;

    public AppDatabaseHelper(final Context context) {
        super(context, DATABASE_NAME, null, DB_VERSION);
    }

    public static synchronized AppDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(final SQLiteDatabase db) {
        db.execSQL("create table IF NOT EXISTS userSettings(_id integer primary key autoincrement, key text not null, value text)");
    }

    @Override
    public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }

    /**
     * The old app may have left a higher schema version; the data is only read, so it is kept.
     */
    @Override
    public void onDowngrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
    }
}
