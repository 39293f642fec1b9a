/*
 * Sets up the meeting SDK. The constructor runs onCreate on a fresh MeetingApplication to get the
 * default EventBus and subscribe to it, keeps the context and SyncCallback in static fields, and
 * saves the host package and class names in the meeting preferences. scheduleSync decides from the
 * launch count, last sync result and stored sync day whether a sync is due. If it is, it registers
 * a calendar-change job and a broadcast alarm about a second later. The job queue is built lazily
 * by getJobManager and kept in a static field.
 */
package app.meeting.sync;

import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;

import app.meeting.prefs.MeetingPrefs;
import app.meeting.reminder.AlarmScheduler;
import app.meeting.reminder.MeetingReminderBase;

import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.birbit.android.jobqueue.log.CustomLogger;
import com.birbit.android.jobqueue.scheduling.FrameworkJobSchedulerService;
import com.vallevel.meetingautoprofilerepository.meeting_profiletune.MeetingSyncRequestReceiver;
import com.vallevel.meetingautoprofilerepository.meeting_profiletune.NativeMeetingsJob;

import java.util.Calendar;
import java.util.regex.Pattern;

public class MeetingSdkInitializer extends MeetingApplication {

  public static Context appContext;
  public static Application application;
  public static JobManager jobManager;

  public MeetingSdkInitializer(Context context, SyncCallback listener, String pkgName, String className) {
    // The subscribed instance reads the static listener only when an event arrives, so setting the
    // listener after initialize still takes effect.
    initialize();
    appContext = context;
    MeetingApplication.listener = listener;

    // Both names go into the same meeting preferences file, under PACKAGE_NAME and CLASS_NAME.
    SharedPreferences appPrefs = MeetingPrefs.getInstance(context).prefs;
    SharedPreferences.Editor editor = appPrefs.edit();
    editor.putString("PACKAGE_NAME", pkgName);
    editor.apply();

    SharedPreferences classPrefs = MeetingPrefs.getInstance(context).prefs;
    SharedPreferences.Editor editor1 = classPrefs.edit();
    editor1.putString("CLASS_NAME", className);
    editor1.apply();

    MeetingApplication.listener = getListener();
  }

  public static void configureJobQueue(Application application) {
    final Pattern pattern = Pattern.compile("^([A-Za-z]|[0-9]|_|-)+$");
    Configuration.Builder configuration_builder = new Configuration.Builder(application.getApplicationContext());
    // Debug is reported as enabled; d and both e overloads only run String.format on their text,
    // and v does nothing.
    configuration_builder.customLogger(new CustomLogger() {
      @Override
      public boolean isDebugEnabled() {
        return true;
      }

      @Override
      public void d(String text, Object... args) {
        String.format(text, args);
      }

      @Override
      public void e(Throwable t, String text, Object... args) {
        String.format(text, args);
      }

      @Override
      public void e(String text, Object... args) {
        String.format(text, args);
      }

      @Override
      public void v(String text, Object... args) {

      }
    });

    // Between one and three consumers run; a load factor of 3 sets how many waiting jobs per
    // consumer bring in another one, and idle consumers live 12 * 60 * 60 = 43,200 seconds.
    configuration_builder.minConsumerCount(1);
    configuration_builder.maxConsumerCount(3);
    configuration_builder.loadFactor(3);
    configuration_builder.consumerKeepAlive(12 * 60 * 60);
    // Framework job scheduling goes through the MeetingReminderBase service, and the true flag
    // batches scheduler requests.
    configuration_builder.scheduler(FrameworkJobSchedulerService.createSchedulerFor(application.getApplicationContext(), MeetingReminderBase.class), true);
    jobManager = new JobManager(configuration_builder.build());
  }

  public static org.greenrobot.eventbus.EventBus getEventBus() {
    return eventBus;
  }

  public static void initialize() {
    // The new instance sets the static eventBus, becomes AlarmScheduler's context and registers as
    // a subscriber.
    new MeetingApplication().onCreate();
  }

  /**
   * Synchronized so concurrent first callers build a single JobManager; the stored application is
   * set only while it is null.
   */
  public synchronized static JobManager getJobManager(Application application) {
    if (jobManager == null) {
      if (MeetingSdkInitializer.application == null) {
        MeetingSdkInitializer.application = application;
      }
      configureJobQueue(MeetingSdkInitializer.application);
    }
    return jobManager;
  }

  public void scheduleSync(boolean forceSync) {
    long appLaunchCount = MeetingPrefs.getInstance(appContext).prefs.getLong("app_launch_count", 0);
    boolean syncSuccess = MeetingPrefs.getInstance(appContext).getBoolean("IS_MEETING_SYNC_SUCCESS", false);
    int meetingSyncDay = MeetingPrefs.getInstance(appContext).prefs.getInt("MEETING_SYNC_DAY", 0);
    String activityTime =
        "-- Activity -- launch count -- " + appLaunchCount + " Manual Sync  " + forceSync + " - Meeting sync state - " + syncSuccess
            + "StoredSyncDay -- " + meetingSyncDay;
    Calendar cal = Calendar.getInstance();
    int currentSyncDay = cal.get(Calendar.DAY_OF_YEAR);
    // MEETING_SYNC_DAY holds a day of the year, and 0 or any day other than today counts as due,
    // e.g. a stored 120 on day 121 is due while a stored 121 on day 121 is not.
    boolean syncAfterOneDay = meetingSyncDay == 0 || meetingSyncDay != currentSyncDay;
    // start Meeting sync job
    if (appLaunchCount == 0 || appLaunchCount == 1 || forceSync || !syncSuccess || syncAfterOneDay) {
      Intent alarmIntent = new Intent(appContext, MeetingSyncRequestReceiver.class);
      // Request code 8095 with FLAG_UPDATE_CURRENT reuses a matching PendingIntent and replaces
      // its extras.
      PendingIntent alarmSender =
          PendingIntent.getBroadcast(appContext, 8095, alarmIntent,
              PendingIntent.FLAG_UPDATE_CURRENT);
      scheduleJobs(appContext);
      Calendar calendar = Calendar.getInstance();
      // The broadcast fires about 1000 ms from now through AlarmScheduler.
      AlarmScheduler.scheduleAlarm(appContext, alarmSender, calendar.getTimeInMillis() + 1000);
    }
  }

  public void scheduleJobs(Context context) {

    // Only Android O (API 26) and later get the job; earlier versions schedule nothing here.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      Uri systemFolder = Uri.parse("content://com.android.calendar/");
      ComponentName serviceComponent = new ComponentName(context, NativeMeetingsJob.class);
      JobInfo.TriggerContentUri updateEvent =
          new JobInfo.TriggerContentUri(CalendarContract.CONTENT_URI, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS);
      // Job id 1, so scheduling again replaces any pending job with that id.
      JobInfo.Builder builder = new JobInfo.Builder(1, serviceComponent);
      builder.addTriggerContentUri(updateEvent);
      // Flag 0 watches only the root calendar URI itself, while the first trigger also covers
      // every descendant of the calendar content URI.
      JobInfo.TriggerContentUri systemFolderRun = new JobInfo.TriggerContentUri(systemFolder, 0);
      builder.addTriggerContentUri(systemFolderRun);
      JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
      // Together with the override deadline, the job starts between 5 and 10 seconds after
      // scheduling, even if no content change arrives.
      builder.setMinimumLatency(5000); // wait at least
      builder.setOverrideDeadline(10000); // maximum delay
      jobScheduler.schedule(builder.build());
    }
  }
}
