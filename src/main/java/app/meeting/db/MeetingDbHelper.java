/*
 * Opens meeting.db at schema version 1 and creates the MEETINGS_PROFILE and INVALID_MEETINGS
 * tables that the DAO queries. Callers get a shared helper through getInstance. SQLiteOpenHelper
 * creates the tables through onCreate the first time the database file is opened.
 */
package app.meeting.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.logging.Logger;

public class MeetingDbHelper extends SQLiteOpenHelper {

    private static final Logger LOGGER = Logger.getLogger(MeetingDbHelper.class.getName());
    private static final String DATABASE_NAME = "meeting.db";
    private static final int DATABASE_VERSION = 1;
    /**
     * instance_id is unique with ON CONFLICT REPLACE, so inserting a known instance id deletes the
     * old row and adds a new one with a fresh _id; is_scheduled defaults to 1 and is_tune_set to
     * 0.
     */
    private static final String TABLE_MEETINGS_PROFILE_CREATE =
            "create table IF NOT EXISTS "
                    + "MEETINGS_PROFILE" + "("
                    + "_id integer primary key autoincrement, "
                    + "instance_id string not null unique ON CONFLICT REPLACE, "
                    + "event_id string not null , "
                    + "calendar_id string not null, "
                    + "event_title string, "
                    + "event_location string, "
                    + "start_time string, "
                    + "end_time string, "
                    + "notification_shown integer not null default 0,"
                    + "is_tune_set integer not null default 0,"
                    + "is_scheduled INTEGER DEFAULT 1,"
                    + "playrule_id string "
                    + ")";
    private static final String TABLE_INVALID_MEETINGS_CREATE =
            "create table IF NOT EXISTS "
                    + "INVALID_MEETINGS" + "("
                    + "_id integer primary key autoincrement, "
                    + "event_id string not null unique ON CONFLICT REPLACE"
                    + ")";
    public static MeetingDbHelper instance;
    public Context appContext;

    public MeetingDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        appContext = context;
    }

    /**
     * Reuses the stored helper unless none exists or its context is null; otherwise the passed
     * context is ignored.
     */
    public static MeetingDbHelper getInstance(Context context) {

        if (instance == null)
            instance = new MeetingDbHelper(context);
        else if (instance.appContext == null)
            instance = new MeetingDbHelper(context);

        return instance;

    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TABLE_INVALID_MEETINGS_CREATE);
        db.execSQL(TABLE_MEETINGS_PROFILE_CREATE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Both create statements use IF NOT EXISTS, so existing tables and their data stay
        // unchanged; only missing tables are created.
        onCreate(db);
    }

}
