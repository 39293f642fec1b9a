/*
 * Turns automatic profile detection on and off, with a split at API level 26. On 26 and newer it
 * uses a JobScheduler job that runs AutoDetectJobService; older devices use a started
 * AutoDetectService and three manifest receivers. All state lives in static fields, and
 * scheduleDetectionJob reads the static context, so the constructor or disableAutoDetect must set
 * it first. Both public operations catch every exception, so callers get no signal when a step
 * fails.
 */
package app.autodetect2;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import app.autodetect.prefs.PrefsStore;

import com.vallevel.autoprofiledetection.AutoDetectJobService;
import com.vallevel.autoprofiledetection.AutoDetectService;
import com.vallevel.autoprofiledetection.LowBatteryReceiver;
import com.vallevel.autoprofiledetection.RoamingReceiver;
import com.vallevel.autoprofiledetection.SilentProfileReceiver;

public class AutoDetectScheduler extends AutoDetectApp {
    public static Context context;

    public static Intent intent;

    public static JobScheduler jobScheduler;

    /**
     * Only sets the shared static context; the instance adds no state of its own.
     */
    public AutoDetectScheduler(Context context2) {
        context = context2;
    }

    public static void disableAutoDetect(Context context) {
        try {
            AutoDetectScheduler.context = context;
            if(Build.VERSION.SDK_INT >= 26) {
                // On 26 and newer, the disabled flag is saved through PrefsStore before the job
                // service is stopped.
                PrefsStore.getInstance(context).putBoolean("is_auto_detect_enabled", false);
                context.stopService(new Intent(context, AutoDetectJobService.class));
            } else {
                Intent intent1 = new Intent(context, AutoDetectService.class);
                context.stopService(intent1);
                ComponentName lowBatteryReceiver = new ComponentName(context, LowBatteryReceiver.class);
                // 2 is COMPONENT_ENABLED_STATE_DISABLED and 1 is DONT_KILL_APP, so each receiver
                // stops getting broadcasts and the app process is not killed.
                context.getPackageManager().setComponentEnabledSetting(lowBatteryReceiver, 2, 1);
                ComponentName silentReceiver = new ComponentName(context, SilentProfileReceiver.class);
                context.getPackageManager().setComponentEnabledSetting(silentReceiver, 2, 1);
                ComponentName roamingReceiver = new ComponentName(context, RoamingReceiver.class);
                context.getPackageManager().setComponentEnabledSetting(roamingReceiver, 2, 1);
            }
        }catch(Exception e) {
        }
    }

    /**
     * Creates an AutoDetectApp and runs its onCreate, which registers it on the default EventBus,
     * once: later calls find profileBus set and leave the one subscriber, so each profile event
     * reaches the listener once.
     */
    public static void startAutoDetectLegacy() {
        if (profileBus == null)
            new AutoDetectApp().onCreate();
    }
    /**
     * Turns on all three static detection flags of AutoDetectJobService, then schedules the job.
     * If the static context is null, the failure happens inside the try and no job is scheduled.
     */
    public static void scheduleDetectionJob() {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                new AutoDetectJobService();
                AutoDetectJobService.roamingEnabled = true;
                AutoDetectJobService.silentEnabled = true;
                AutoDetectJobService.lowBatteryEnabled = true;
                ComponentName componentName = new ComponentName(context, AutoDetectJobService.class);
                // The job id is fixed at 8888, so scheduling again replaces a pending job with
                // that id instead of adding a second one.
                JobInfo.Builder builder = new JobInfo.Builder(8888, componentName);
                jobScheduler = context.getSystemService(JobScheduler.class);
                // No constraints are set: the job becomes eligible after 5 seconds and must run by
                // 10 seconds.
                builder.setMinimumLatency(5000L);
                builder.setOverrideDeadline(10000L);
                jobScheduler.schedule(builder.build());
            }
        }catch(Exception e) {
        }
    }
}
