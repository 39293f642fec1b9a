/*
 * Opens the auto-detect SQLite database, which holds one table of tune rows keyed by tag, with
 * enable, notification and set-tune flags stored as 0/1 bits. The table is created on first open
 * and the same create statement runs again on upgrade.
 */
package app.autodetect.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.logging.Logger;

public class AutoDetectDbHelper extends SQLiteOpenHelper {

    static {
        Logger.getLogger(AutoDetectDbHelper.class.getName());
    }
    /**
     * Shared instance, created lazily by AutoDetectDbManager rather than by this class.
     */
    public static AutoDetectDbHelper instance;

    private static final String DATABASE_NAME = "auto_detect.db";
    private static final int DATABASE_VERSION = 1;


    public AutoDetectDbHelper(Context context) {
        super(context,
                DATABASE_NAME,
                null,
                DATABASE_VERSION);
    }

    //is_enabled bit check if enabled currently
    public static final String CREATE_AUTO_PROFILE_TUNES = "create table IF NOT EXISTS "
            + "auto_profile_tunes" + "("
            + "_id" + " integer primary key autoincrement, "
            + "tag" + " text not null, "
            + "song_id" + " text not null, "
            + "interval" + " text not null, "
            + "is_enabled"+" bit not null default 0, "
            + "init_time" + " integer, "
            + "next_time" + " integer, "
            + "notification_rcv"+" bit not null default 0, "
            + "set_tune"+" bit not null default 0, "
            +"reference_id text "
            + ")";


    /**
     * SQLiteOpenHelper calls this only when the database file does not exist yet.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_AUTO_PROFILE_TUNES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Re-runs the same create statement; IF NOT EXISTS makes it a no-op when the table is
        // already there, so existing rows are kept.
        db.execSQL(CREATE_AUTO_PROFILE_TUNES);
    }
}
