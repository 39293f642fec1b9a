package app.meeting.reminder;

import android.app.Application;

import app.meeting.sync.MeetingSdkInitializer;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;

/**
 * Runs the meeting job queue's scheduled jobs; all other behaviour comes from the superclass.
 */
public class MeetingReminderBase extends FrameworkJobSchedulerService {

    @Override
    protected JobManager getJobManager() {
        return MeetingSdkInitializer.getJobManager((Application) getApplicationContext());
    }
}
