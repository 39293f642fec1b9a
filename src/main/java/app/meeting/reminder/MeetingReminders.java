package app.meeting.reminder;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.meeting.db.MeetingDao;
import app.meeting.db.MeetingDbHelper;
import app.meeting.model.MeetingEvent;
import app.meeting.prefs.MeetingPrefs;
import app.meeting.sync.MeetingApplication;
import app.meeting.sync.MeetingSdkInitializer;

import com.vallevel.meetingautoprofilerepository.meeting_profiletune.MeetingReminderReceiver;
import com.vallevel.meetingautoprofilerepository.meeting_profiletune.model.MeetingCurrentlyPlayingState;
import com.vallevel.meetingautoprofilerepository.meeting_profiletune.model.MeetingProfileUserState;
import com.vallevel.meetingautoprofilerepository.meeting_profiletune.model.MeetingsModel;

import java.util.Calendar;
import java.util.List;

/**
 * Meeting profile reminders: schedules them and handles them when they fire.
 */
@SuppressLint("StaticFieldLeak")
public class MeetingReminders {

    public static Context appContext;
    public static org.greenrobot.eventbus.EventBus eventBus;

    /**
     * Wires shared statics: the DAO's database helper, the scheduler context and appContext, which
     * handleMeeting reads later. eventBus keeps the value read before initialize(), so it stays
     * null here if it was null.
     */
    public MeetingReminders(Context context) {
        new MeetingDao(context);
        AlarmScheduler.context = context;
        appContext = context;

        eventBus = MeetingSdkInitializer.getEventBus();
        if (eventBus == null)
            MeetingSdkInitializer.initialize();
    }

    /**
     * Creates alarm reminders for meetings
     *
     * @param context         application context
     * @param meetingsUpdated list of all meetings in updating range
     */
    public static void createMeetingReminders(Context context, List<MeetingsModel> meetingsUpdated) {
        // Meetings without a start time are skipped. Start time is epoch millis as text, so start
        // 1,000,000,000 gives an alarm at 999,700,000 (300,000 ms earlier). Non-numeric text
        // throws NumberFormatException and stops the loop.
        for (MeetingsModel meeting : meetingsUpdated) {
            if (meeting.getStartTime() != null) {
                AlarmScheduler.scheduleAlarm(context, buildReminderIntent(context, meeting),
                        Long.parseLong(meeting.getStartTime()) - 5 * 60 * 1000); // set alarm for 5 minutes earlier
            }
        }
    }

    /**
     * Builds pending intent for the meeting reminder broadcast receiver and returns it
     *
     * @param context       application context
     * @param meetingsModel meeting the reminder is built for
     * @return pending intent
     */
    public static PendingIntent buildReminderIntent(Context context, MeetingsModel meetingsModel) {
        Intent intent;
        intent = new Intent(context, MeetingReminderReceiver.class);


        intent.putExtra(
                "meeting_intent_extra",
                meetingsModel.getIntanceId()
        );

        // The request code is the instance id parsed as an int, so a non-numeric id throws.
        // Scheduling the same meeting again reuses its PendingIntent, so AlarmManager replaces the
        // earlier alarm instead of adding another. FLAG_UPDATE_CURRENT refreshes the extras.
        return PendingIntent.getBroadcast(context, Integer.parseInt(meetingsModel.getIntanceId()),
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Sets the user meeting state to ALL_MEETINGS_IN_DAY_DISABLED_TEMPORARY.
     *
     * @param context application context
     */
    public static void disableMeetingDay(Context context) {
        MeetingProfileUserState.updateUserMeetingState(context, MeetingProfileUserState.ALL_MEETINGS_IN_DAY_DISABLED_TEMPORARY);
    }

    /**
     * Writes false to the MEETING_SET_PROCESSING preference. Called after a fired reminder is
     * found to confirm the meeting already set.
     */
    public static void clearProcessingFlag(Context context) {
        MeetingPrefs prefs = MeetingPrefs.getInstance(context);
        prefs.putBoolean("MEETING_SET_PROCESSING", false);
    }

    /**
     * Get latest end time of all meetings
     */
    public static long maxEndTime(List<MeetingsModel> meetings) {

        // Returns 0 for a null or empty list. Otherwise it returns the largest end time: ends 10,
        // 30 and 20 give 30.
        long max = 0L;
        if (meetings != null && meetings.size() > 0) {
            max = meetings.get(0).getEndTimeLong();
            for (int i = 1; i < meetings.size(); i++) {
                long value = meetings.get(i).getEndTimeLong();
                if (value > max) {
                    max = value;
                }
            }
        }
        return max;
    }

    /**
     * Handles meeting and decides what to do with it based on other meetings set currently
     *
     * @param context      application context
     * @param startMeeting start reminder for the meeting
     */
    public static void handleMeeting(Context context, MeetingsModel startMeeting) {
        String currentlySettingPlayrule = null;
        long currentlySettingPlayruleEndTime = 0;
        // Reads the state through the static appContext rather than the context argument, so it
        // relies on the constructor having run. No stored state, or a stored end time already
        // passed, starts a fresh set for the meetings at this start. Otherwise the alarm is
        // checked against the meeting currently set.
        MeetingCurrentlyPlayingState meetingCurrentlyPlayingState = MeetingCurrentlyPlayingState.getMeetingCurrentlyPlayingState(appContext);
        if (meetingCurrentlyPlayingState != null) {
            currentlySettingPlayruleEndTime = meetingCurrentlyPlayingState.getEndTime();
            currentlySettingPlayrule = meetingCurrentlyPlayingState.getPlayruleId();
        }

        // if New meeting hitting then we will check first that is this meeting ends when the set meeting ends.
        // if yes then that means that this meeting is not a pre-reminder for another set meeting effectively this is just end confirmation of that meeting
        // so we need to set same playrule on this meeting.
        if (meetingCurrentlyPlayingState == null ||
                System.currentTimeMillis() > currentlySettingPlayruleEndTime) {   // end time is passed.
            // clears the stored currently playing meeting state
            MeetingCurrentlyPlayingState.clearData(context);
            // get scheduled meetings starting at the same time as this meeting
            List<MeetingsModel> meetings = MeetingDao.getMeetingsAtStart(context, startMeeting.getStartTime());
            // store this list in preferences
            MeetingPrefs.getInstance(appContext).putList("meetings_list_needs_to_be_update", meetings);

            // internal set meeting event
            if (eventBus != null)
                eventBus.post(new MeetingEvent("hit"));
            else {
                // Both names fall back to a single space when they were never stored. The explicit
                // component limits the broadcast to that one receiver.
                String PACKAGE_NAME = MeetingPrefs.getInstance(context).prefs.getString("PACKAGE_NAME", " ");
                String CLASS_NAME = MeetingPrefs.getInstance(context).prefs.getString("CLASS_NAME", " ");
                // external set meeting event
                Intent intent = new Intent();
                intent.setAction("meeting");
                intent.putExtra("meeting_params", "hit");
                // Lets the broadcast reach the target app even if it was never launched or was
                // force-stopped.
                intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                ComponentName componentName = new ComponentName(PACKAGE_NAME, CLASS_NAME);
                intent.setComponent(componentName);
                context.sendBroadcast(intent);
            }
        } else {
            // get the latest end time of the meetings scheduled within the next 5 minutes
            // so that the end time can move to a longer meeting in this range.
            long maxEndTime = maxEndTime(MeetingDao.getScheduledMeetings(context));
            // An end time within one minute either side counts as confirming the current set. For
            // example, a set end of 10:30:00 accepts 10:29:00 through 10:31:00. An empty scheduled
            // list yields 0 and falls through to a full reset.
            if (maxEndTime >= (currentlySettingPlayruleEndTime - 60000L) &&
                    maxEndTime <= (currentlySettingPlayruleEndTime + 60000L)) {   // currently setted end time and new end time diff must not be more then 1 min
                // this means this call is just effectively a confirmation of one of the meeting set.
                // so set this meetings properties
                MeetingDao.updateTuneFlag(context, startMeeting.getIntanceId(), 1);
                // The fired meeting is marked as set and inherits the playrule already in effect,
                // so no new set event is sent.
                MeetingDao.updatePlayrule(context, startMeeting.getIntanceId(), currentlySettingPlayrule);

                // clear processing flag
                clearProcessingFlag(context);
            } else {
                // get all scheduled meeting
                List<MeetingsModel> meetingsUpdated = MeetingDao.getScheduledMeetings(context);
                // Unlike the first branch, this stores every scheduled meeting overlapping the
                // next five minutes, not only those starting at this exact time.
                MeetingPrefs.getInstance(appContext).putList("meetings_list_needs_to_be_update", meetingsUpdated);

                // This internal path also requires a registered listener. Without one it falls
                // back to the external broadcast.
                if (eventBus != null && MeetingApplication.getListener() != null) {
                    // internal set meeting event
                    eventBus.post(new MeetingEvent("hit"));
                } else {
                    String PACKAGE_NAME = MeetingPrefs.getInstance(context).prefs.getString("PACKAGE_NAME", " ");
                    String CLASS_NAME = MeetingPrefs.getInstance(context).prefs.getString("CLASS_NAME", " ");
                    // external set meeting event
                    Intent intent = new Intent();
                    intent.setAction("meeting");
                    intent.putExtra("meeting_params", "hit");
                    intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                    ComponentName componentName = new ComponentName(PACKAGE_NAME, CLASS_NAME);
                    intent.setComponent(componentName);
                    context.sendBroadcast(intent);
                }
            }
        }
    }

    /**
     * Checks whether the current time lies within today's meetings, i.e. the current time plus 5 minutes
     * is not before the earliest start time and the current time is not after the latest end time
     * of the meetings starting today.
     *
     * <p>Only checked while the user state is ALL_MEETINGS_IN_DAY or ALL_MEETINGS_IN_DAY_SET_PROGRESS.
     *
     * @param context application or service context
     * @return true if the current time lies within today's meetings <br/>false otherwise.
     */
    public static boolean isAllMeetingsInDay(Context context) {
        MeetingProfileUserState currentUserMeetingState = MeetingProfileUserState.getCurrentUserMeetingState(context);
        if (currentUserMeetingState != MeetingProfileUserState.ALL_MEETINGS_IN_DAY &&
                currentUserMeetingState != MeetingProfileUserState.ALL_MEETINGS_IN_DAY_SET_PROGRESS) {
            return false;
        }

        // The DAO constructor may not have run yet, so the shared helper is created here before
        // querying.
        if (MeetingDao.dbHelper == null)
            MeetingDao.dbHelper = MeetingDbHelper.getInstance(context);

        // Bounds are local midnight and 23:59:59 today. Only meetings starting in that range
        // count, though their end may pass midnight. The end bound keeps the current milliseconds.
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        long fromTime = cal.getTimeInMillis();

        String dayStart = "" + fromTime;

        Calendar todayEndCal = Calendar.getInstance();
        todayEndCal.set(Calendar.HOUR_OF_DAY, 23);
        todayEndCal.set(Calendar.MINUTE, 59);
        todayEndCal.set(Calendar.SECOND, 59);

        fromTime = todayEndCal.getTimeInMillis();

        String dayEnd = "" + fromTime;

        String minStartTime = "SELECT MIN ( start_time ) FROM MEETINGS_PROFILE WHERE start_time >= " + dayStart + " AND start_time <= " + dayEnd;
        String maxEndTime = "SELECT MAX ( end_time ) FROM MEETINGS_PROFILE WHERE start_time >= " + dayStart + " AND start_time <= " + dayEnd;
        SQLiteDatabase db = MeetingDao.dbHelper.getReadableDatabase();

        /*
         * Cursors for minimum start time and maximum end time for all these intervals.
         */
        Cursor c_minStartTime = db.rawQuery(minStartTime, null);
        String startTime = "";
        // MIN and MAX always return one row. With no matching meeting the value is NULL, so
        // startTime or endTime becomes null and the method returns false.
        if (c_minStartTime.moveToFirst()) {
            startTime = c_minStartTime.getString(0);
        }
        c_minStartTime.close();

        Cursor c_endStartTime = db.rawQuery(maxEndTime, null);
        String endTime = "";
        if (c_endStartTime.moveToFirst()) {
            endTime = c_endStartTime.getString(0);
        }
        c_endStartTime.close();

        // Adding five minutes opens the window five minutes before the earliest start. The plain
        // current time is compared with the latest end.
        cal = Calendar.getInstance();
        cal.add(Calendar.MINUTE, 5);
        long currentTime = cal.getTimeInMillis();

        cal = Calendar.getInstance();
        long currentTime2 = cal.getTimeInMillis();

        // Stored times are parsed here, so a non-numeric value throws NumberFormatException.
        return startTime != null && endTime != null &&
                !startTime.isEmpty() && !endTime.isEmpty() &&
                (currentTime >= Long.valueOf(startTime) && currentTime2 <= Long.valueOf(endTime));
    }
}
