/*
 * Drives the meeting auto-profile from a static app context that the constructor sets, so an
 * instance must exist before the methods without a context parameter are used. saveMeetings stores
 * a meeting list in preferences that getTimeUntilNext and stopProfile later read. startProfile
 * instead works from the scheduled meetings in the database: it flags each one for tuning, sets
 * its playrule and records the currently playing state. updateLastTriggeredTime resets the user's
 * selection on a new day, and findMeeting and isScheduled query the MEETINGS_PROFILE table
 * directly.
 */
package app.meeting.sync;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.meeting.db.MeetingDao;
import app.meeting.db.MeetingDbHelper;
import app.meeting.prefs.MeetingPrefs;
import app.meeting.reminder.MeetingFlags;
import app.meeting.reminder.MeetingReminders;

import app.util.StringStore;

import com.vallevel.meetingautoprofilerepository.meeting_profiletune.MeetingSyncJob;
import com.vallevel.meetingautoprofilerepository.meeting_profiletune.model.MeetingCurrentlyPlayingState;
import com.vallevel.meetingautoprofilerepository.meeting_profiletune.model.MeetingProfileUserState;
import com.vallevel.meetingautoprofilerepository.meeting_profiletune.model.MeetingsModel;

import java.util.Calendar;
import java.util.List;

public class MeetingScheduler {

  /**
   * Shared by every instance; each constructor call replaces it for all of them.
   */
  public static Context appContext;

  public void saveMeetings(List<MeetingsModel> meetings) {
    MeetingPrefs prefs = MeetingPrefs.getInstance(appContext);
    prefs.putList("meetings_list_needs_to_be_update", meetings);
  }

  public long getTimeUntilNext() {
    MeetingPrefs prefs = MeetingPrefs.getInstance(appContext);
    // Null when nothing has been saved; it is handed to maxEndTime as is.
    List<MeetingsModel> pendingMeetings = prefs.getList("meetings_list_needs_to_be_update");
    long currentTimeInMillis = System.currentTimeMillis();
    String meetingTimestamp = "-- Current Time --" + currentTimeInMillis;

    long latestMeetingEndTime = MeetingReminders.maxEndTime(pendingMeetings);
    // A positive latest end gives that end minus now, e.g. an end at 10:30 read at 10:00 gives
    // 1,800,000 ms, and an end already past gives a negative result; otherwise the result is 30 *
    // 60 * 1000 = 1,800,000 ms.
    return latestMeetingEndTime > 0 ? latestMeetingEndTime - currentTimeInMillis : 30 * 60 * 1000;
  }

  public void saveLastSetTime() {
    MeetingPrefs prefs = MeetingPrefs.getInstance(appContext);
    long currentTimeInMillis = Calendar.getInstance().getTimeInMillis();
    // Written through StringStore into the same meeting preferences file.
    StringStore.putLong(prefs.prefs, "AUTO_PROFILE_LAST_SET_TIME", currentTimeInMillis);
  }

  public MeetingScheduler(Context appContext) {
    MeetingScheduler.appContext = appContext;
    new MeetingDao(appContext);
  }

  public List<MeetingsModel> getMeetings() {

    return MeetingDao.getScheduledMeetings(appContext);
  }

  public void startProfile(String playruleID, String songId, boolean manualTrigger) {
    boolean systemDisabled = false;
    // A manual start changes the state only when isAllMeetingsInDay holds; a non-manual start also
    // clears the processing flag.
    if (manualTrigger) {
      if (MeetingReminders.isAllMeetingsInDay(appContext)) {
        MeetingProfileUserState.updateUserMeetingState(appContext,
            MeetingProfileUserState.ALL_MEETINGS_IN_DAY_SYSTEM_DISABLED);
        systemDisabled = true;
      }
    } else {
      MeetingProfileUserState.updateUserMeetingState(appContext, MeetingProfileUserState.ALL_MEETINGS_IN_DAY);
      MeetingReminders.clearProcessingFlag(appContext);
      String tag = MeetingSyncJob.TAG;
    }
    // Every scheduled meeting from the database gets tune flag 1 and the given playrule id.
    List<MeetingsModel> scheduledMeetings = MeetingDao.getScheduledMeetings(appContext);
    for (MeetingsModel meeting : scheduledMeetings) {
      String tag = MeetingSyncJob.TAG;
      String message = "meeting id  - " + meeting.getIntanceId() + " meeting title - " + meeting.getEventTitle();
      MeetingDao.updateTuneFlag(appContext, meeting.getIntanceId(), 1);
      MeetingDao.updatePlayrule(appContext, meeting.getIntanceId(), playruleID);
    }
    // Holds the latest meeting end from maxEndTime, which becomes the playing state's end time,
    // while the start time is now.
    long maxStartTime = MeetingReminders.maxEndTime(scheduledMeetings);
    long currentStartTime = System.currentTimeMillis();

    MeetingCurrentlyPlayingState state = new MeetingCurrentlyPlayingState();
    state.setSongId(songId);
    state.setPlayruleId(playruleID);
    state.setStartTime(currentStartTime);
    state.setEndTime(maxStartTime);
    MeetingCurrentlyPlayingState.updateMeetingCurrentlyPlayingState(appContext, state);
    // The final user state is ALL_MEETINGS_IN_DAY, unless a manual start set the system-disabled
    // state above.
    if (!systemDisabled) {
      MeetingProfileUserState.updateUserMeetingState(appContext, MeetingProfileUserState.ALL_MEETINGS_IN_DAY);
    }
  }

  public void stopProfile(boolean userInitiated) {
    MeetingPrefs prefs = MeetingPrefs.getInstance(appContext);
    // Reads the list saved by saveMeetings, not the database list that startProfile marked, so
    // only meetings in that saved list get tune flag 0; a missing list skips the reset.
    List<MeetingsModel> scheduledMeetings = prefs.getList("meetings_list_needs_to_be_update");
    if (scheduledMeetings != null) {
      for (MeetingsModel meeting : scheduledMeetings) {
        MeetingDao.updateTuneFlag(appContext, meeting.getIntanceId(), 0);
      }
    }
    // A user stop, or a set MeetingFlags.enabled, only clears that flag; any other stop records
    // ALL_MEETINGS_IN_DAY_DISABLED_TEMPORARY.
    if (userInitiated || MeetingFlags.enabled) {
      MeetingFlags.enabled = false;
    } else {
      MeetingProfileUserState.updateUserMeetingState(appContext,
          MeetingProfileUserState.ALL_MEETINGS_IN_DAY_DISABLED_TEMPORARY);
    }
  }

  public void updateLastTriggeredTime(Context context) {
    // The default 0 is a 1970 time, so a first call always counts as a later year.
    long meetingTriggeredTime = MeetingPrefs.getInstance(context).prefs.getLong(
        "MEETING_LAST_MEETING_TIGGERED_TIME", 0);
    Calendar lastTriggeredTime = Calendar.getInstance();
    lastTriggeredTime.setTimeInMillis(meetingTriggeredTime);

    Calendar currentCal = Calendar.getInstance();
    // The year and day of year are compared, so the selection resets on the first call of a
    // later day.
    if (currentCal.get(Calendar.YEAR) > lastTriggeredTime.get(Calendar.YEAR)
        || currentCal.get(Calendar.DAY_OF_YEAR) > (lastTriggeredTime.get(Calendar.DAY_OF_YEAR))) {
      // E.g. a last trigger on day 40 and a call on day 41 of the same year resets; a second call
      // on day 41 does not, because the stored time is then day 41.
      MeetingProfileUserState.updateUserMeetingState(context, MeetingProfileUserState.NO_SELECTION_MADE);
    }

    MeetingPrefs prefs = MeetingPrefs.getInstance(context);
    // The current time is stored on every call, so each check compares against the previous call.
    long currentTimeInMillis = currentCal.getTimeInMillis();
    StringStore.putLong(prefs.prefs, "MEETING_LAST_MEETING_TIGGERED_TIME",
        currentTimeInMillis);
  }

  /**
   * Returns the first row matching instance_id, bound as an argument and converted by
   * MeetingDao.cursorToMeeting, or null when no row matches; the finally block closes the cursor
   * on both paths.
   */
  public MeetingsModel findMeeting(Context context, String meetingId) {
    // MeetingDao.dbHelper is shared static state and is filled from the given context only when no
    // earlier code set it.
    if (MeetingDao.dbHelper == null) {
      MeetingDao.dbHelper = MeetingDbHelper.getInstance(context);
    }
    String selectQuery = "instance_id = ?";
    String[] selectionArgs = new String[] {String.valueOf(meetingId)};
    SQLiteDatabase db = MeetingDao.dbHelper.getReadableDatabase();
    final Cursor c =
        db.query("MEETINGS_PROFILE", null, selectQuery, selectionArgs, null, null, null);

    try {
      if (c.moveToFirst()) {
        return MeetingDao.cursorToMeeting(c);
      } else {
        return null;
      }
    } finally {
      c.close();
    }
  }

  public boolean isScheduled(Context context, MeetingsModel meeting) {
    if (MeetingDao.dbHelper == null) {
      MeetingDao.dbHelper = MeetingDbHelper.getInstance(context);
    }
    String selectQuery = "is_scheduled = 1 AND instance_id = ?";
    String[] selectionArgs = new String[] {String.valueOf(meeting.getIntanceId())};
    SQLiteDatabase db = MeetingDao.dbHelper.getReadableDatabase();
    final Cursor c =
        db.query("MEETINGS_PROFILE", null, selectQuery, selectionArgs, null, null, null);

    // True when at least one row has is_scheduled = 1 for the meeting's instance id; the cursor is
    // closed on either path.
    if (c != null && c.getCount() > 0) {
      c.close();
      return true;
    }
    if (c != null) {
      c.close();
    }
    return false;
  }
}
