/*
 * Reads and writes meeting rows in the MEETINGS_PROFILE table and event ids in INVALID_MEETINGS,
 * all through static methods that share one static MeetingDbHelper. Every method creates that
 * helper on first use if it is still null, so callers need not construct the class first, although
 * the constructor also stores the context that insertMeetings uses for preferences. Query methods
 * build a time window from the current clock, run a query and convert each row with
 * cursorToMeeting. insertMeetings maps models to columns with toContentValues, so those two
 * methods must name the same columns.
 */
package app.meeting.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.meeting.prefs.MeetingPrefs;

import com.vallevel.meetingautoprofilerepository.meeting_profiletune.model.MeetingsModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MeetingDao {
    /**
     * Shared by every static method; set by the constructor or lazily from the first caller's
     * context, and reused afterwards.
     */
    public static MeetingDbHelper dbHelper;
    public static MeetingDao instance;
    /**
     * Context handed to MeetingPrefs in insertMeetings; only the constructor assigns it, and the
     * context argument of insertMeetings is not used for that.
     */
    public static Context appContext;

    /**
     * Creating an instance only fills the static fields; the object itself carries no state.
     */
    public MeetingDao(Context context) {
        dbHelper = MeetingDbHelper.getInstance(context);
        MeetingDao.appContext = context;
    }

    /**
     * Fetches list of scheduled meetings. The meeting which will run in some time usually like in next 5 minutes comes under this category.
     *
     * @return list of scheduled meetings;
     */
    public static List<MeetingsModel> getScheduledMeetings(Context context) {
        // The window runs from now to five minutes ahead, both as millisecond strings; for
        // example, now 1,000,000 gives 1,300,000.
        Calendar calendar = Calendar.getInstance();
        String currentTime = "" + calendar.getTimeInMillis();
        calendar.add(Calendar.MINUTE, 5);
        String currentTimePlusFiveMins = "" + calendar.getTimeInMillis();
        List<MeetingsModel> meetingsModels = new ArrayList<>();
        if (dbHelper == null)
            dbHelper = MeetingDbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Selects rows overlapping that window: started by now plus five minutes and not yet
        // ended. With now 1,000,000, a meeting from 1,200,000 to 2,000,000 matches, while one
        // ending at 900,000 does not. Passing null columns returns every column.
        Cursor cursor = db.query(
                "MEETINGS_PROFILE",
                null,
                "start_time <= " + currentTimePlusFiveMins + " AND end_time >= " + currentTime + " AND is_scheduled = 1",
                null,
                null,
                null,
                null);
        try {
            // moveToFirst is false on an empty result, so the method returns an empty list, never
            // null.
            if (cursor.moveToFirst()) {
                do {
                    meetingsModels.add(cursorToMeeting(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            // Closed in finally so the cursor is released even if a row conversion throws.
            cursor.close();
        }
        return meetingsModels;
    }

    /**
     * Get meeting that will be considered among active meetings of that time.
     *
     * @return list of active meetings;
     */
    public static List<MeetingsModel> getActiveMeetings(Context context) {
        if (dbHelper == null)
            dbHelper = MeetingDbHelper.getInstance(context);
        Calendar calendar = Calendar.getInstance();
        String currentTime = "" + calendar.getTimeInMillis();
        calendar.add(Calendar.MINUTE, 5);
        String currentTimePlusFiveMins = "" + calendar.getTimeInMillis();
        List<MeetingsModel> meetingsModels = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Uses the same five-minute window as getScheduledMeetings but without the is_scheduled
        // filter, so unscheduled rows are returned too.
        Cursor cursor = db.query(
                "MEETINGS_PROFILE",
                null,
                "start_time <= " + currentTimePlusFiveMins + " AND end_time >= " + currentTime,
                null,
                null,
                null,
                null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    meetingsModels.add(cursorToMeeting(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return meetingsModels;
    }

    /**
     * Get a list of set meetings which run same time as this meetings run;
     *
     * @return list of set meetings.
     */
    public static List<MeetingsModel> getTuneSetMeetings(Context context) {
        Calendar calendar = Calendar.getInstance();
        String currentTime = "" + calendar.getTimeInMillis();
        calendar.add(Calendar.MINUTE, 5);
        String currentTimePlusFiveMins = "" + calendar.getTimeInMillis();
        if (dbHelper == null)
            dbHelper = MeetingDbHelper.getInstance(context);
        List<MeetingsModel> meetingsModels = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Uses the same window, limited to rows whose is_tune_set is 1, as written by
        // updateTuneFlag.
        Cursor cursor = db.query(
                "MEETINGS_PROFILE",
                null,
                "start_time <= " + currentTimePlusFiveMins + " AND end_time >= " + currentTime + " AND is_tune_set = 1",
                null,
                null,
                null,
                null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    meetingsModels.add(cursorToMeeting(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return meetingsModels;
    }

    public static List<MeetingsModel> getTodaysMeetings(Context context) {
        String start = "" + Calendar.getInstance().getTimeInMillis();

        Calendar tempCal = Calendar.getInstance();
        // Only hour and minute are set, so seconds and milliseconds keep the current clock; at
        // 14:30:12.345 the end is 23:59:12.345 today.
        tempCal.set(Calendar.HOUR_OF_DAY, 23);
        tempCal.set(Calendar.MINUTE, 59);
        String end = "" + tempCal.getTimeInMillis();
        List<MeetingsModel> meetingsModels = new ArrayList<>();
        if (dbHelper == null)
            dbHelper = MeetingDbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Meetings that started before now are excluded even if still running, because the lower
        // bound is on start_time; rows come back earliest first.
        Cursor cursor = db.query(
                "MEETINGS_PROFILE",
                null,
                "start_time >= " + start + " AND start_time <= " + end,
                null,
                null,
                null,
                "start_time ASC");
        try {
            if (cursor.moveToFirst()) {
                do {
                    meetingsModels.add(cursorToMeeting(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return meetingsModels;
    }

    /**
     * Maps the cursor's current row without moving the cursor; the caller positions it.
     */
    public static MeetingsModel cursorToMeeting(Cursor cursor) {
        MeetingsModel meeting = null;
        try {
            meeting = new MeetingsModel();
            // getColumnIndex returns -1 for a column missing from the cursor, and reading index -1
            // throws, which stops filling at that column.
            meeting.setId(cursor.getLong(cursor.getColumnIndex("_id")));
            meeting.setIntanceId(cursor.getString(cursor.getColumnIndex("instance_id")));
            meeting.setEventId(cursor.getString(cursor.getColumnIndex("event_id")));
            meeting.setEventTitle(cursor.getString(cursor.getColumnIndex("event_title")));
            meeting.setCalendarId(cursor.getString(cursor.getColumnIndex("calendar_id")));
            meeting.setEventLocation(cursor.getString(cursor.getColumnIndex("event_location")));
            meeting.setStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
            meeting.setEndTime(cursor.getString(cursor.getColumnIndex("end_time")));
            meeting.setIsNotificationShown(cursor.getInt(cursor.getColumnIndex("notification_shown")));
            meeting.setIsSet(cursor.getInt(cursor.getColumnIndex("is_tune_set")));
            meeting.setIsScheduled(cursor.getInt(cursor.getColumnIndex("is_scheduled")));
            meeting.setPlayruleId(cursor.getString(cursor.getColumnIndex("playrule_id")));
        } catch (Exception e) {
            // the partially filled meeting is returned
        }
        // Non-null whenever the model constructor succeeded, even if a column read failed.
        return meeting;
    }

    /**
     * Inserts meetings into db
     *
     * @param context  application context
     * @param meetings meetings list which needs to be inserted
     */
    public static boolean insertMeetings(Context context, List<MeetingsModel> meetings) {

        if (dbHelper == null)
            dbHelper = MeetingDbHelper.getInstance(context);

        // All inserts share one transaction, which setTransactionSuccessful marks for commit
        // before endTransaction closes it.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        for (MeetingsModel meeting : meetings) {
            ContentValues values = toContentValues(meeting);

            // insert meeting into profiles, a meeting with the same instance id gets replaced
            long rowsId = db.insert("MEETINGS_PROFILE", null, values);
            // insert returns -1 on failure. The flag is rewritten for every meeting, so it ends up
            // reflecting only the last one; three meetings whose last insert fails leave it false.
            // An empty list leaves it untouched.
            if (rowsId > 0) {
                MeetingPrefs.getInstance(appContext).putBoolean("MEETINGS_ADDED_IN_DB", true);
            } else {
                MeetingPrefs.getInstance(appContext).putBoolean("MEETINGS_ADDED_IN_DB", false);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        // Returns true whatever the individual inserts did.
        return true;
    }

    /**
     * Inserts invalid meeting into db
     *
     * @param context        application context
     * @param invalidMeeting meetings list which needs to be inserted
     */
    public static boolean insertInvalidMeetings(Context context, List<MeetingsModel> invalidMeeting) {

        if (dbHelper == null)
            dbHelper = MeetingDbHelper.getInstance(context);

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        for (MeetingsModel meeting : invalidMeeting) {
            // Only event_id is stored; the schema's unique ON CONFLICT REPLACE makes a repeated id
            // replace the earlier row rather than add another.
            ContentValues values = new ContentValues();
            values.put("event_id", meeting.getEventId());
            // The insert result is not checked.
            db.insert("INVALID_MEETINGS", null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return true;
    }

    /**
     * Sets is_tune_set to status for the row with this instance id; getTuneSetMeetings selects
     * rows where the value is 1.
     */
    public static void updateTuneFlag(Context context, String intanceId, int status) {
        if (dbHelper == null)
            dbHelper = MeetingDbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        values.put("is_tune_set", status);

        // The instance id is bound as a selection argument; if no row matches, nothing changes and
        // no error is raised.
        db.update("MEETINGS_PROFILE", values, "instance_id = ?", new String[]{intanceId});

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public static void updatePlayrule(Context context, String intanceId, String playrule) {
        if (dbHelper == null)
            dbHelper = MeetingDbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        // A null playrule stores SQL NULL in playrule_id.
        values.put("playrule_id", playrule);

        db.update("MEETINGS_PROFILE", values, "instance_id = ?", new String[]{intanceId});

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    public static List<MeetingsModel> getMeetingsAtStart(Context context, String time) {
        List<MeetingsModel> meetings = new ArrayList<>();
        if (dbHelper == null)
            dbHelper = MeetingDbHelper.getInstance(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Exact match on start_time among scheduled rows. The time is pasted into the SQL
        // unquoted, so it must be the same millisecond string that insertMeetings stored.
        Cursor cursor = db.query(
                "MEETINGS_PROFILE",
                null,
                "start_time = " + time + " AND is_scheduled = 1",
                null,
                null,
                null,
                null);
        try {
            if (cursor.moveToFirst()) {
                do {
                    meetings.add(cursorToMeeting(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return meetings;
    }

    /**
     * Keys are the MEETINGS_PROFILE column names. _id is left out so SQLite assigns it, which
     * makes this the reverse of cursorToMeeting apart from the id.
     */
    public static ContentValues toContentValues(MeetingsModel meeting) {
        ContentValues values = new ContentValues();
        values.put("instance_id", meeting.getIntanceId());
        values.put("event_id", meeting.getEventId());
        values.put("calendar_id", meeting.getCalendarId());
        values.put("event_title", meeting.getEventTitle());
        values.put("event_location", meeting.getEventLocation());
        values.put("start_time", meeting.getStartTime());
        values.put("end_time", meeting.getEndTime());
        values.put("notification_shown", meeting.getIsNotificationShown());
        values.put("is_tune_set", meeting.isSet());
        values.put("is_scheduled", meeting.isScheduled());
        values.put("playrule_id", meeting.getPlayruleId());
        return values;
    }
}
