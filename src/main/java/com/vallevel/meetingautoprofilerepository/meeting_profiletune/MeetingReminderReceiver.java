/*
 * Handles a reminder alarm for one meeting. onReceive looks up the meeting named by the
 * "meeting_intent_extra" string. If no other meeting is marked as processing in MeetingPrefs, it
 * posts processReminder to a Handler; otherwise it sets the same reminder again one minute later.
 * processReminder acts only while the meeting has not ended. It then branches on the user's
 * meeting-profile state. Both methods share the static meetingRepository, which onReceive must
 * assign before processReminder runs.
 */
package com.vallevel.meetingautoprofilerepository.meeting_profiletune;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import app.meeting.reminder.AlarmScheduler;
import app.meeting.reminder.MeetingReminders;
import app.model2.StringHolder;
import app.meeting.prefs.MeetingPrefs;
import app.meeting.sync.MeetingScheduler;
import app.meeting.sync.MeetingSdkInitializer;

import com.vallevel.meetingautoprofilerepository.meeting_profiletune.model.MeetingProfileUserState;
import com.vallevel.meetingautoprofilerepository.meeting_profiletune.model.MeetingsModel;

import java.util.Calendar;

public class MeetingReminderReceiver extends BroadcastReceiver
{
  /**
   * Overwritten by every broadcast, then used to build the repository below.
   */
  public static Context lastContext;
  public StringHolder logger = new StringHolder(MeetingReminderReceiver.class.getSimpleName());
  /**
   * Static and shared; processReminder dereferences it without a null check, so it depends on
   * onReceive having assigned it in the same process first.
   */
  public static MeetingScheduler meetingRepository;
  
  /**
   * Runs on the Handler after onReceive returns. It does nothing once the meeting's end time has
   * passed, or when reminders are temporarily disabled.
   */
  public final void processReminder(Context context, MeetingsModel meeting)
  {
    Long endTime = Long.valueOf(meeting.getEndTime());
    // Example: for a meeting ending at 10:30, an alarm delivered at 10:31 falls through every
    // branch and does nothing.
    if (Calendar.getInstance().getTimeInMillis() < endTime)
    {
      MeetingProfileUserState userState = MeetingProfileUserState.getCurrentUserMeetingState(context);
      if (userState == MeetingProfileUserState.ALL_MEETINGS_IN_DAY)
      {
        // Set before handing off, so while it is true, onReceive defers any other reminder by a
        // minute. This branch clears it directly only when the repository reports the meeting as
        // not scheduled.
        MeetingPrefs.getInstance(context).putBoolean("MEETING_SET_PROCESSING", true);
        if (meetingRepository.isScheduled(context, meeting)) {
          MeetingReminders.handleMeeting(context, meeting);
        } else {
          MeetingReminders.clearProcessingFlag(context);
        }
      }
      else if (userState == MeetingProfileUserState.ALL_MEETINGS_IN_DAY_DISABLED_TEMPORARY)
      {
        // Meeting reminders are temporarily disabled; nothing to do.
      }
      else if (userState == MeetingProfileUserState.NO_SELECTION_MADE)
      {
        new StringBuilder("onReceive: NO_SELECTION_MADE - ").append(meeting.getEventTitle()).toString();
        // If the component was never stored, both names default to a single space.
        String packageName = MeetingPrefs.getInstance(context).prefs.getString("PACKAGE_NAME", " ");
        String className = MeetingPrefs.getInstance(context).prefs.getString("CLASS_NAME", " ");
        Intent intent = new Intent();
        intent.setAction("meeting");
        // Flag value 32 is Intent.FLAG_INCLUDE_STOPPED_PACKAGES, so the broadcast also reaches a
        // target app that is in the stopped state.
        intent.addFlags(32);
        intent.setComponent(new ComponentName(packageName, className));
        context.sendBroadcast(intent);
      }
    }
  }
  
  @Override
  public void onReceive(final Context context, Intent intent)
  {
    lastContext = context;
    new StringBuilder("on receive reminder").append(context.getApplicationContext()).toString();
    // A fresh repository is built on every broadcast and replaces the previous static one.
    meetingRepository = new MeetingScheduler(lastContext);
    meetingRepository.updateLastTriggeredTime(context);
    String meetingExtra = intent.getStringExtra("meeting_intent_extra");
    // Initialization runs before the lookup, so findMeeting has the SDK ready.
    MeetingSdkInitializer.initialize();
    final MeetingsModel meeting = meetingRepository.findMeeting(context, meetingExtra);
    // An unknown or missing extra yields null, and then no processing and no retry happen.
    if (meeting != null)
    {
      if (!MeetingPrefs.getInstance(context).getBoolean("MEETING_SET_PROCESSING", false))
      {
        new StringBuilder("onReceive: meeting process started ").append(meeting.getEventTitle()).toString();
        // The no-argument Handler binds to the looper of the thread running onReceive, so
        // processReminder runs on a later turn of that looper.
        new Handler().post(new Runnable()
        {
          @Override
          public void run()
          {
            processReminder(context, meeting);
          }
        });
      }
      else
      {
        // Another meeting is being processed; try again in a minute.
        new StringBuilder("onReceive: meeting rescheduled ").append(meeting.getEventTitle()).toString();
        new StringBuilder("rescheduleMeetingReminders: meeting - ").append(meeting.getIntanceId()).append(" - ").append(meeting.getEventTitle()).toString();
        PendingIntent reminderIntent = MeetingReminders.buildReminderIntent(context, meeting);
        Calendar calendar = Calendar.getInstance();
        // Field 12 is Calendar.MINUTE. The PendingIntent is rebuilt for the same meeting, so the
        // retry targets this receiver again. Example: a deferral at 10:00:30 fires again at about
        // 10:01:30.
        calendar.add(12, 1);
        AlarmScheduler.scheduleAlarm(context, reminderIntent, calendar.getTimeInMillis());
      }
    }
  }
}
