package com.vallevel.meetingautoprofilerepository.meeting_profiletune;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.meeting.reminder.AlarmScheduler;
import app.meeting.prefs.MeetingPrefs;
import app.meeting.sync.MeetingSdkInitializer;

import java.util.Calendar;

public class MeetingSyncRequestReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    // After a reboot the alarms are gone: the stored meetings' reminders are set again,
    // and the daily sync below is armed again.
    if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
      MeetingSdkInitializer.getJobManager((Application)context.getApplicationContext()).addJobInBackground(new MeetingsRescheduleAfterBootJob());
      // Only a daily sync that was running before the reboot is armed again.
      if (MeetingPrefs.getInstance(context).prefs.getLong("next_calendar_sync_time", 0) == 0) {
        return;
      }
    } else {
      // Posts a full sync of type 3.
      MeetingSdkInitializer.getJobManager((Application)context.getApplicationContext()).addJobInBackground(new MeetingSyncJob(3));
    }
    // Re-arms this receiver for the next day.
    // With the fixed request code 8095, each run reuses the same pending intent.
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 8095, new Intent(context, MeetingSyncRequestReceiver.class), PendingIntent.FLAG_UPDATE_CURRENT);
    // Next sync runs at the start of tomorrow.
    Calendar nextSync = Calendar.getInstance();
    nextSync.set(11, 0);
    nextSync.set(12, 0);
    nextSync.add(6, 1);
    AlarmScheduler.scheduleAlarm(context, pendingIntent, nextSync.getTimeInMillis());
    MeetingPrefs meetingPrefs = MeetingPrefs.getInstance(context);
    long nextSyncTime = nextSync.getTimeInMillis();
    // Stored so the type 2 diff sync knows where its query window ends.
    meetingPrefs.prefs.edit().putLong("next_calendar_sync_time", nextSyncTime).apply();
  }
}
