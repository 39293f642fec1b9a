/*
 * Keeps meeting data in step with the device calendar on API 26 and later. scheduleCalendarJob
 * registers this service to run when calendar provider content changes. When it runs, onStartJob
 * queues a MeetingSyncJob on the meeting job manager and then schedules itself again.
 * Re-scheduling is needed because a content-URI trigger fires the job only once per schedule.
 */
package com.vallevel.meetingautoprofilerepository.meeting_profiletune;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.provider.CalendarContract;

import app.meeting.sync.MeetingSdkInitializer;

@TargetApi(26)
public class NativeMeetingsJob extends JobService {


    @Override
    public boolean onStartJob(JobParameters params) {
        try {
            // The sync work goes to the job manager. If this call throws, the catch below also
            // skips the reschedule on the next line.
            MeetingSdkInitializer.getJobManager(getApplication()).addJobInBackground(new MeetingSyncJob(2));
            scheduleCalendarJob(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returning false tells JobScheduler that no work continues on another thread, so the job
        // ends when this method returns.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the system not to retry a job that was stopped early.
        return false;
    }

    public static void scheduleCalendarJob(Context context) {
        ComponentName serviceName = new ComponentName(context, NativeMeetingsJob.class);
        // Every call uses the fixed job id 2. Scheduling again with the same id replaces the
        // pending job, so repeated calls keep a single registration.
        JobInfo.Builder builder = new JobInfo.Builder(2, serviceName);
        Uri calendars = Uri.parse("content://com.android.calendar/");

        // With FLAG_NOTIFY_FOR_DESCENDANTS, a change to any URI under the calendar content root
        // fires the job. The second trigger uses flag 0, so it matches only its exact URI.
        JobInfo.TriggerContentUri calendarProviderTrigger =
                new JobInfo.TriggerContentUri(CalendarContract.CONTENT_URI,
                        JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS);

        JobInfo.TriggerContentUri calendarsTrigger =
                new JobInfo.TriggerContentUri(calendars, 0);

        builder.addTriggerContentUri(calendarProviderTrigger);
        builder.addTriggerContentUri(calendarsTrigger);
        JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        scheduler.schedule(builder.build());
    }
}
