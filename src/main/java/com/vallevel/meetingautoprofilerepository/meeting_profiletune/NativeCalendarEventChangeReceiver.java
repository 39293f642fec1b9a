/*
 * Queues a type 2 MeetingSyncJob in the background for every broadcast it receives, so stored
 * meetings are compared again with the calendar.
 */
package com.vallevel.meetingautoprofilerepository.meeting_profiletune;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.meeting.sync.MeetingSdkInitializer;

public class NativeCalendarEventChangeReceiver
  extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent)
  {
    MeetingSdkInitializer.getJobManager((Application)context.getApplicationContext()).addJobInBackground(new MeetingSyncJob(2));
  }
}
