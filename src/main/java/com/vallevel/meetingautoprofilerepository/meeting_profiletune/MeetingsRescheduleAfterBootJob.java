/*
 * Job that sets reminders again for stored meetings after a reboot, which
 * MeetingSyncRequestReceiver posts on boot completion. It reads every MEETINGS_PROFILE row whose
 * start time is still in the future and passes them to createMeetingReminders. Meetings that have
 * already started are not reloaded.
 */
package com.vallevel.meetingautoprofilerepository.meeting_profiletune;

import android.content.Context;
import android.database.Cursor;

import app.meeting.reminder.MeetingReminders;
import app.meeting.db.MeetingDao;
import app.meeting.db.MeetingDbHelper;

import com.birbit.android.jobqueue.Params;
import com.birbit.android.jobqueue.RetryConstraint;

import com.birbit.android.jobqueue.Job;
import com.vallevel.meetingautoprofilerepository.meeting_profiletune.model.MeetingsModel;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MeetingsRescheduleAfterBootJob
  extends Job
{
  public static final int PRIORITY = 1;
  
  public MeetingsRescheduleAfterBootJob()
  {
    // Params(1) gives the job priority 1, matching PRIORITY.
    super(new Params(1));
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
    Context applicationContext = getApplicationContext();
    // The shared DAO instance is created only if no earlier code set it.
    if (MeetingDao.instance == null) {
      MeetingDao.instance = new MeetingDao(applicationContext);
    }
    Context dbContext = getApplicationContext();
    long now = Calendar.getInstance().getTimeInMillis();
    List<MeetingsModel> upcomingMeetings = new ArrayList<>();
    if (MeetingDao.dbHelper == null) {
      MeetingDao.dbHelper = MeetingDbHelper.getInstance(dbContext);
    }
    // The current millisecond time is concatenated into the selection, so only rows whose
    // start_time is later are returned. Example: at 1,700,000,000,000 a meeting starting at
    // 1,699,999,999,000 is skipped.
    Cursor cursor = MeetingDao.dbHelper.getReadableDatabase().query("MEETINGS_PROFILE", null, "start_time > " + now, null, null, null, null);
    try
    {
      if (cursor.moveToFirst()) {
        do {
          upcomingMeetings.add(MeetingDao.cursorToMeeting(cursor));
        } while (cursor.moveToNext());
      }
    }
    finally
    {
      cursor.close();
    }
    // With no future meetings, an empty list is passed.
    MeetingReminders.createMeetingReminders(getApplicationContext(), upcomingMeetings);
  }
}
