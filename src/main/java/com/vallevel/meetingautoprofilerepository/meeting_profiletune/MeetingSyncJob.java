/*
 * Background job that brings the MEETINGS_PROFILE table in line with the device calendar. Types 1
 * and 3 wipe both tables and reload events from today's midnight to two days ahead, then create
 * reminders and store the sync day. Type 2 compares calendar events with the stored rows, using
 * ids from INVALID_MEETINGS as the second queryMeetings argument. It splits the results into new,
 * modified, deleted and unmodified meetings. Each group then updates rows, sets or cancels alarms,
 * posts an "update" event, or notifies a configured component. Any other type does nothing. The
 * static appContext assigned in onRun is read by the two helpers that onRun calls.
 */
package com.vallevel.meetingautoprofilerepository.meeting_profiletune;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Pair;

import app.meeting.reminder.AlarmScheduler;
import app.meeting.reminder.MeetingFlags;
import app.meeting.reminder.MeetingReminders;
import app.meeting.profile.core.calendar.CalendarEventQuery;
import app.meeting.profile.core.calendar.CalendarIdReader;
import app.meeting.profile.core.calendar.ContextHolder;
import app.meeting.db.MeetingDao;
import app.meeting.db.MeetingDbHelper;
import app.meeting.model.MeetingEvent;
import app.meeting.model.MeetingLists;
import app.meeting.prefs.MeetingPrefs;
import app.meeting.sync.MeetingSdkInitializer;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import com.birbit.android.jobqueue.Job;
import com.vallevel.meetingautoprofilerepository.meeting_profiletune.model.MeetingCurrentlyPlayingState;
import com.vallevel.meetingautoprofilerepository.meeting_profiletune.model.MeetingsModel;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class MeetingSyncJob extends Job
{
  /**
   * Equals the literal priority given to Params in the constructor.
   */
  public static final int PRIORITY = 1;
  public static String TAG = MeetingSyncJob.class.getSimpleName();
  /**
   * Assigned at the start of onRun; onMeetingsDeleted and clearMeetingsForPlayrule read it, so
   * they rely on being called from onRun.
   */
  public static Context appContext;
  public EventBus eventBus;
  /**
   * Selects the work in onRun: 1 or 3 for a full reload, 2 for an incremental diff; other values
   * do nothing.
   */
  public final int jobType;
  public MeetingReminders meetingProfileUtils;
  
  public MeetingSyncJob(int jobType)
  {
    // Params(1) gives the job priority 1 in the job queue.
    super(new Params(1));
    this.jobType = jobType;
    meetingProfileUtils = new MeetingReminders(getApplicationContext());
    eventBus = MeetingSdkInitializer.getEventBus();
    // If the SDK's bus is not ready yet, it is initialized once and read again.
    if (eventBus == null) {
      MeetingSdkInitializer.initialize();
      eventBus = MeetingSdkInitializer.getEventBus();
    }
    new MeetingDao(getApplicationContext());
  }
  
  /**
   * Called after deleted rows are removed, so getTuneSetMeetings sees only the remaining rows.
   * With tune-set rows left, they are stored for update only if the deleted meetings end later.
   * Example: tune-set max end 11:00 and deleted max end 12:00 stores the list; the reverse stores
   * nothing. With no tune-set rows and at least one deleted meeting, it broadcasts "delete" and
   * sets MeetingFlags.enabled.
   */
  public static void onMeetingsDeleted(MeetingSyncJob job, Context context, List<MeetingsModel> deletedMeetings)
  {
    List<MeetingsModel> tuneSetMeetings = MeetingDao.getTuneSetMeetings(job.getApplicationContext());
    if (!tuneSetMeetings.isEmpty())
    {
      long tuneSetEndTime = MeetingReminders.maxEndTime(tuneSetMeetings);
      long deletedEndTime = MeetingReminders.maxEndTime(deletedMeetings);
      // The inequality test adds nothing beyond the less-than test; equal end times store nothing.
      if (tuneSetEndTime != deletedEndTime && tuneSetEndTime < deletedEndTime) {
        MeetingPrefs.getInstance(appContext).putList("meetings_list_needs_to_be_update", tuneSetMeetings);
      }
    }
    else if (deletedMeetings.size() > 0)
    {
      // In this branch tuneSetMeetings is empty, so an empty list is stored under the key.
      MeetingPrefs.getInstance(appContext).putList("meetings_list_needs_to_be_update", tuneSetMeetings);
      String packageName = MeetingPrefs.getInstance(context).prefs.getString("PACKAGE_NAME", " ");
      String className = MeetingPrefs.getInstance(context).prefs.getString("CLASS_NAME", " ");
      Intent intent = new Intent();
      intent.setAction("meeting");
      intent.putExtra("meeting_params", "delete");
      intent.addFlags(32);
      intent.setComponent(new ComponentName(packageName, className));
      context.sendBroadcast(intent);
      MeetingFlags.enabled = true;
    }
  }
  
  /**
   * Called with the modified meetings after their rows are rewritten. For each future meeting
   * whose playrule is the one currently playing, it either stores the other meetings on that
   * playrule and posts "hit", or stores this meeting alone and broadcasts "delete". Then it blanks
   * the meeting's playrule_id and is_tune_set.
   */
  public final void clearMeetingsForPlayrule(Context context, List<MeetingsModel> meetings)
  {
    for (MeetingsModel meeting : meetings)
    {
      long startTime = meeting.getStartTimeLong();
      Calendar now = Calendar.getInstance();
      // Fields 13 and 14 are SECOND and MILLISECOND, so the cutoff is the start of the current
      // minute. Example: at 10:05:42.300 the cutoff is 10:05:00.000, and a meeting starting
      // exactly then is skipped.
      now.set(13, 0);
      now.set(14, 0);
      if (startTime > now.getTimeInMillis())
      {
        String playingPlayrule = MeetingCurrentlyPlayingState.getCurrentlyPlayingMeetingPlayrule(context);
        String playruleId = meeting.getPlayruleId();
        // A null on either side skips the meeting; contentEquals compares the characters.
        if ((playingPlayrule != null) && (playruleId != null) && (playingPlayrule.contentEquals(playruleId)))
        {
          Context applicationContext = getApplicationContext();
          if (MeetingDao.dbHelper == null) {
            MeetingDao.dbHelper = MeetingDbHelper.getInstance(applicationContext);
          }
          // Other meetings that use the playrule that is currently playing.
          List<MeetingsModel> samePlayruleMeetings = new ArrayList<>();
          // The instance_id condition keeps the meeting itself out of the list.
          Cursor cursor = MeetingDao.dbHelper.getReadableDatabase().query("MEETINGS_PROFILE", null,
              "playrule_id = ? AND instance_id != ?", new String[]{playruleId, meeting.getIntanceId()}, null, null, null);
          try
          {
            if (cursor.moveToFirst()) {
              do {
                samePlayruleMeetings.add(MeetingDao.cursorToMeeting(cursor));
              } while (cursor.moveToNext());
            }
          }
          finally
          {
            cursor.close();
          }
          if (samePlayruleMeetings.size() > 0)
          {
            // Acts only when every other meeting on the playrule ends before this one does.
            // Example: others end by 11:00 and this one at 11:30, so they are stored and "hit" is
            // posted.
            if (MeetingReminders.maxEndTime(samePlayruleMeetings) < meeting.getEndTimeLong())
            {
              MeetingPrefs.getInstance(MeetingReminders.appContext).putList("meetings_list_needs_to_be_update", samePlayruleMeetings);
              if (MeetingReminders.eventBus == null) {
                MeetingSdkInitializer.initialize();
              }
              MeetingReminders.eventBus.post(new MeetingEvent("hit"));
            }
          }
          else
          {
            List<MeetingsModel> updatedMeetings = new ArrayList<>();
            updatedMeetings.add(meeting);
            MeetingPrefs.getInstance(appContext).putList("meetings_list_needs_to_be_update", updatedMeetings);
            new StringBuilder("onMeetingUpdated: delete meeting ").append(meeting.getEventTitle()).toString();
            String packageName = MeetingPrefs.getInstance(context).prefs.getString("PACKAGE_NAME", " ");
            String className = MeetingPrefs.getInstance(context).prefs.getString("CLASS_NAME", " ");
            Intent intent = new Intent();
            intent.setAction("meeting");
            intent.putExtra("meeting_params", "delete");
            intent.addFlags(32);
            intent.setComponent(new ComponentName(packageName, className));
            context.sendBroadcast(intent);
          }
          Context writeContext = getApplicationContext();
          if (MeetingDao.dbHelper == null) {
            MeetingDao.dbHelper = MeetingDbHelper.getInstance(writeContext);
          }
          // Runs in both branches, so every matched meeting loses its playrule link and tune-set
          // flag.
          SQLiteDatabase writableDatabase = MeetingDao.dbHelper.getWritableDatabase();
          ContentValues values = new ContentValues();
          values.put("playrule_id", "");
          values.put("is_tune_set", Integer.valueOf(0));
          writableDatabase.update("MEETINGS_PROFILE", values, "instance_id = ?", new String[]{meeting.getIntanceId()});
        }
      }
    }
  }
  
  @Override
  public RetryConstraint shouldReRunOnThrowable(Throwable throwable, int runCount, int maxRunCount)
  {
    return null;
  }
  
  @Override
  public void onAdded() {}
  
  @Override
  public void onCancel(int cancelReason, Throwable throwable) {}
  
  @Override
  public void onRun()
  {
    new MeetingDao(getApplicationContext());
    // Must precede the helper calls below, which read the static field.
    appContext = getApplicationContext();
    Context applicationContext = getApplicationContext();
    // Types 1 and 3 take the full reload in the else branch; type 2 runs the diff; any other value
    // leaves everything untouched.
    if ((jobType != 1) && (jobType != 3))
    {
      if (jobType == 2)
      {
        Context dbContext = getApplicationContext();
        List<String> invalidEventIds = new ArrayList<>();
        if (MeetingDao.dbHelper == null) {
          MeetingDao.dbHelper = MeetingDbHelper.getInstance(dbContext);
        }
        // Every event_id recorded as invalid is collected and passed as the exclusion argument of
        // queryMeetings; the full reload passes null there.
        Cursor cursor = MeetingDao.dbHelper.getReadableDatabase().query("INVALID_MEETINGS", null, null, null, null, null, null);
        try
        {
          if (cursor.moveToFirst()) {
            do {
              invalidEventIds.add(cursor.getString(cursor.getColumnIndex("event_id")));
            } while (cursor.moveToNext());
          }
        }
        finally
        {
          cursor.close();
        }
        String[] invalidIds = invalidEventIds.toArray(new String[invalidEventIds.size()]);
        // The window ends at the next daily sync time. If that was never stored, the default 0
        // puts the end at the epoch, before the start.
        long nextSyncTime = MeetingPrefs.getInstance(getApplicationContext()).prefs.getLong("next_calendar_sync_time", 0L);
        Calendar syncEnd = Calendar.getInstance();
        syncEnd.setTimeInMillis(nextSyncTime);
        Calendar dayStart = Calendar.getInstance();
        // Fields 11 and 12 are HOUR_OF_DAY and MINUTE; seconds and milliseconds keep their current
        // values. Example: 14:37:25.120 becomes 00:00:25.120 today.
        dayStart.set(11, 0);
        dayStart.set(12, 0);
        long startTime = dayStart.getTimeInMillis();
        long endTime = syncEnd.getTimeInMillis();
        List<String> calendarIds = ContextHolder.toIdList(new CalendarIdReader(applicationContext).getCalendars());
        CalendarEventQuery eventQuery = new CalendarEventQuery(applicationContext);
        Pair pair;
        // With no calendars the pair stays null, meetingLists stays null, and the job ends without
        // touching the database.
        if (calendarIds.size() > 0)
        {
          String[] ids = new String[calendarIds.size()];
          calendarIds.toArray(ids);
          pair = eventQuery.queryMeetings(ids, invalidIds, startTime, endTime);
        }
        else
        {
          pair = null;
        }
        MeetingLists meetingLists = null;
        if (pair != null)
        {
          meetingLists = new MeetingLists();
          // The pair's first list is read as upcoming meetings and its second as past meetings,
          // through unchecked raw casts.
          meetingLists.upcomingMeetings = (List) pair.first;
          meetingLists.pastMeetings = (List) pair.second;
        }
        if (meetingLists != null)
        {
          Context meetingContext = getApplicationContext();
          List<MeetingsModel> newMeetings = new ArrayList<>();
          List<MeetingsModel> deletedMeetings = new ArrayList<>();
          List<MeetingsModel> modifiedMeetings = new ArrayList<>();
          List<MeetingsModel> unModifiedMeetings = new ArrayList<>();
          List<MeetingsModel> existingMeetings = new ArrayList<>();
          List<MeetingsModel> storedMeetings = new ArrayList<>();
          if (MeetingDao.dbHelper == null) {
            MeetingDao.dbHelper = MeetingDbHelper.getInstance(meetingContext);
          }
          // Every stored row is read regardless of date, so rows outside the query window are also
          // candidates for deletion below.
          Cursor storedCursor = MeetingDao.dbHelper.getReadableDatabase().query("MEETINGS_PROFILE", null, null, null, null, null, null);
          try
          {
            if (storedCursor.moveToFirst()) {
              do {
                MeetingsModel storedMeeting = MeetingDao.cursorToMeeting(storedCursor);
                if (storedMeeting != null) {
                  storedMeetings.add(storedMeeting);
                }
              } while (storedCursor.moveToNext());
            }
          }
          catch (Exception e)
          {
            // An error while reading is only turned into a string and swallowed; rows read before
            // it are kept and the diff continues.
            new StringBuilder("getAllValidMeetingFromDb: error - ").append(e.toString()).toString();
          }
          finally
          {
            storedCursor.close();
          }
          // Split calendar meetings into new ones and ones that are already stored.
          for (MeetingsModel calendarMeeting : meetingLists.upcomingMeetings)
          {
            // Matching uses MeetingsModel.equals; whether the content changed is decided later by
            // deepEquals.
            if (storedMeetings.contains(calendarMeeting)) {
              existingMeetings.add(calendarMeeting);
              continue;
            }
            newMeetings.add(calendarMeeting);
          }
          // Split stored meetings into modified, unmodified and removed from the calendar.
          for (MeetingsModel storedMeeting : storedMeetings)
          {
            if (existingMeetings.contains(storedMeeting))
            {
              // indexOf returns the first equal calendar meeting, and that calendar copy is the
              // one stored and rescheduled.
              MeetingsModel calendarMeeting = existingMeetings.get(existingMeetings.indexOf(storedMeeting));
              if (!calendarMeeting.deepEquals(storedMeeting)) {
                modifiedMeetings.add(calendarMeeting);
                continue;
              }
              unModifiedMeetings.add(calendarMeeting);
              continue;
            }
            // Any stored row with no equal upcoming calendar meeting counts as deleted.
            deletedMeetings.add(storedMeeting);
          }
          // Past meetings from the query are recorded as invalid, so the next incremental sync
          // passes them to the query as exclusions.
          MeetingDao.insertInvalidMeetings(meetingContext, meetingLists.pastMeetings);
          if (newMeetings.size() > 0)
          {
            MeetingDao.insertMeetings(meetingContext, newMeetings);
            // Reminders are created only for meetings that were not stored before.
            MeetingReminders.createMeetingReminders(getApplicationContext(), newMeetings);
            if (eventBus == null) {
              MeetingSdkInitializer.initialize();
            }
            eventBus.post(new MeetingEvent("update"));
          }
          if (modifiedMeetings.size() > 0)
          {
            if (MeetingDao.dbHelper == null) {
              MeetingDao.dbHelper = MeetingDbHelper.getInstance(meetingContext);
            }
            SQLiteDatabase writableDatabase = MeetingDao.dbHelper.getWritableDatabase();
            // All modified rows are rewritten within one transaction, replacing each row by its
            // instance_id with the calendar copy.
            writableDatabase.beginTransaction();
            for (MeetingsModel modifiedMeeting : modifiedMeetings) {
              writableDatabase.update("MEETINGS_PROFILE", MeetingDao.toContentValues(modifiedMeeting), "instance_id = ?",
                  new String[]{modifiedMeeting.getIntanceId()});
            }
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();
            Context reminderContext = getApplicationContext();
            new StringBuilder("updateMeetingReminders: ").append(modifiedMeetings.size()).toString();
            for (MeetingsModel modifiedMeeting : modifiedMeetings)
            {
              // Meetings without a start time keep their row update but get no new alarm. Example:
              // a start of 1,700,000,000,000 ms gives an alarm at 1,699,999,700,000 ms.
              if (modifiedMeeting.getStartTime() != null)
              {
                new StringBuilder("updateMeetingReminders: meeting - ").append(modifiedMeeting.getIntanceId())
                    .append(" - ").append(modifiedMeeting.getEventTitle()).toString();
                // Reminder fires five minutes before the meeting starts.
                AlarmScheduler.scheduleAlarm(reminderContext, MeetingReminders.buildReminderIntent(reminderContext, modifiedMeeting),
                    Long.parseLong(modifiedMeeting.getStartTime()) - 300000L);
              }
            }
            // Runs after the bulk update, so its blanked playrule_id and is_tune_set are the last
            // writes to those rows.
            clearMeetingsForPlayrule(getApplicationContext(), modifiedMeetings);
            if (eventBus == null) {
              MeetingSdkInitializer.initialize();
            }
            eventBus.post(new MeetingEvent("update"));
          }
          if (deletedMeetings.size() > 0)
          {
            if (MeetingDao.dbHelper == null) {
              MeetingDao.dbHelper = MeetingDbHelper.getInstance(meetingContext);
            }
            SQLiteDatabase writableDatabase = MeetingDao.dbHelper.getWritableDatabase();
            writableDatabase.beginTransaction();
            Iterator<MeetingsModel> iterator = deletedMeetings.iterator();
            while (iterator.hasNext()) {
              // Rows are removed by instance_id in one transaction before onMeetingsDeleted
              // queries the tune-set rows.
              writableDatabase.delete("MEETINGS_PROFILE", "instance_id = ?", new String[]{iterator.next().getIntanceId()});
            }
            writableDatabase.setTransactionSuccessful();
            writableDatabase.endTransaction();
            onMeetingsDeleted(this, getApplicationContext(), deletedMeetings);
            if (eventBus == null) {
              MeetingSdkInitializer.initialize();
            }
            Context reminderContext = getApplicationContext();
            new StringBuilder("deleteMeetingReminders: ").append(deletedMeetings.size()).toString();
            for (MeetingsModel deletedMeeting : deletedMeetings)
            {
              new StringBuilder("deleteMeetingReminders: meeting - ").append(deletedMeeting.getIntanceId()).append(" - ")
                  .append(deletedMeeting.getEventTitle()).toString();
              // The intent is rebuilt with the same builder used when the alarm was set, so
              // AlarmManager can match it and cancel that meeting's alarm.
              PendingIntent reminderIntent = MeetingReminders.buildReminderIntent(reminderContext, deletedMeeting);
              ((AlarmManager) reminderContext.getSystemService("alarm")).cancel(reminderIntent);
            }
          }
          // Unmodified meetings need no database or alarm change; they are only described in
          // strings.
          if (unModifiedMeetings.size() > 0)
          {
            for (MeetingsModel unModifiedMeeting : unModifiedMeetings) {
              new StringBuilder("unModifiedMeetings: meeting - ").append(unModifiedMeeting.getIntanceId()).append(" - ")
                  .append(unModifiedMeeting.getEventTitle()).toString();
            }
          }
          new StringBuilder("onRun: ON_MEETING_UPDATE - meeting count - ").append(meetingLists.upcomingMeetings.size()).toString();
        }
      }
    }
    else
    {
      // The success flag is written before the query, so it is set even when no calendars exist.
      MeetingPrefs.getInstance(getApplicationContext()).putBoolean("IS_MEETING_SYNC_SUCCESS", true);
      Calendar syncEnd = Calendar.getInstance();
      // Field 6 is DAY_OF_YEAR. Example: a run on Monday at 14:37 queries from Monday 00:00 to
      // Wednesday 00:00, with seconds and milliseconds left at their current values.
      syncEnd.add(6, 2);
      syncEnd.set(11, 0);
      syncEnd.set(12, 0);
      Calendar dayStart = Calendar.getInstance();
      dayStart.set(11, 0);
      dayStart.set(12, 0);
      long startTime = dayStart.getTimeInMillis();
      long endTime = syncEnd.getTimeInMillis();
      List<String> calendarIds = ContextHolder.toIdList(new CalendarIdReader(applicationContext).getCalendars());
      CalendarEventQuery eventQuery = new CalendarEventQuery(applicationContext);
      Pair pair;
      if (calendarIds.size() > 0)
      {
        String[] ids = new String[calendarIds.size()];
        calendarIds.toArray(ids);
        pair = eventQuery.queryMeetings(ids, null, startTime, endTime);
      }
      else
      {
        pair = null;
      }
      MeetingLists syncedMeetings;
      if (pair != null)
      {
        syncedMeetings = new MeetingLists();
        syncedMeetings.upcomingMeetings = (List) pair.first;
        syncedMeetings.pastMeetings = (List) pair.second;
      }
      else
      {
        syncedMeetings = null;
      }
      if (syncedMeetings != null)
      {
        Context dbContext = getApplicationContext();
        if (MeetingDao.dbHelper == null) {
          MeetingDao.dbHelper = MeetingDbHelper.getInstance(dbContext);
        }
        // Both tables are emptied only when the query returned a result, and are then filled again
        // from that result.
        MeetingDao.dbHelper.getWritableDatabase().delete("MEETINGS_PROFILE", null, null);
        if (MeetingDao.dbHelper == null) {
          MeetingDao.dbHelper = MeetingDbHelper.getInstance(dbContext);
        }
        MeetingDao.dbHelper.getWritableDatabase().delete("INVALID_MEETINGS", null, null);
        MeetingDao.insertMeetings(dbContext, syncedMeetings.upcomingMeetings);
        MeetingDao.insertInvalidMeetings(dbContext, syncedMeetings.pastMeetings);
        // Reminders are created for every upcoming meeting, because the stored rows were all
        // replaced.
        MeetingReminders.createMeetingReminders(getApplicationContext(), syncedMeetings.upcomingMeetings);
        eventBus.post(new MeetingEvent("update"));
        new StringBuilder("onRun: ON_LAUNCH or ON_SYNC - meeting count - ").append(syncedMeetings.upcomingMeetings.size()).toString();
      }
      // Stored even when no calendars were found, recording the day this reload ran.
      int dayOfYear = Calendar.getInstance().get(6);
      new StringBuilder("current Day of Year Storing - ").append(dayOfYear).toString();
      SharedPreferences.Editor editor = MeetingPrefs.getInstance(getApplicationContext()).prefs.edit();
      editor.putInt("MEETING_SYNC_DAY", dayOfYear);
      editor.apply();
    }
  }
}
