package com.vallevel.calldetectionmodule.services;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import app.velbevia.TallaVelManager;
import app.util.date.DateText;
import app.tallavel.prefs.PrefsStore;

/**
 * Job service for API 26 and up that enables the call-state receiver when the job runs and
 * disables it when the job is stopped.
 */
@TargetApi(Build.VERSION_CODES.O)
public class VelbeViaJobScheduler extends JobService {

    public static final DateText logger = new DateText(VelbeViaJobScheduler.class.getSimpleName());
    public static Context serviceContext;
    public ComponentName receiverComponent;
    public TallaVelCopyCallStateReceiver callStateReceiver;

    public VelbeViaJobScheduler() {
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // Static so onStopJob can reach it; it is reassigned on every job start.
        serviceContext = VelbeViaJobScheduler.this;

        receiverComponent = new ComponentName(VelbeViaJobScheduler.this, TallaVelCopyCallStateReceiver.class);
        callStateReceiver = new TallaVelCopyCallStateReceiver();

        String methodName = logger.text;
        try {

            // Only on API 21 is the receiver registered at runtime; every other level enables the
            // manifest component instead.
            if (Build.VERSION.SDK_INT == 21) {
                callStateReceiver = new TallaVelCopyCallStateReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);// listen to phone state changes
                intentFilter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);// listen to outgoing calls
                serviceContext.registerReceiver(callStateReceiver, intentFilter);
            } else {
                if (serviceContext != null && serviceContext.getPackageManager() != null)
                    serviceContext.getPackageManager().setComponentEnabledSetting(
                            receiverComponent,
                            PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                            PackageManager.DONT_KILL_APP);
            }

            if (serviceContext != null && serviceContext.getPackageManager() != null) {
                int receiverState = serviceContext.getPackageManager().getComponentEnabledSetting(receiverComponent);
                // 2 and 1 are PackageManager's disabled and enabled states.
                if (receiverState == 2) {  // DISABLED
                    String methodName2 = logger.text;
                } else if (receiverState == 1) { // ENABLED
                    String methodName2 = logger.text;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        boolean enabledFlag = false;
        PrefsStore prefsStore = PrefsStore.getInstance(VelbeViaJobScheduler.this);
        // The flag is stored as a long, and only exactly 1 counts as on. A missing key reads as 0.
        if (prefsStore.prefs.getLong("is_digital_star_enabled", 0) == 1) {
            enabledFlag = true;
        }

        // The next job is scheduled only while the feature is on, so switching it off ends the
        // chain.
        if (enabledFlag) {
            TallaVelManager.scheduleVelbeViaJob();
        }
        // false tells the system the work is finished and needs no more execution time.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        //disable call detection receiver
        if (TallaVelCopyCallStateReceiver.listener != null) {
            // The telephony listener is detached before the static reference is cleared, so the
            // next broadcast builds a fresh one.
            TelephonyManager telephony = (TelephonyManager) serviceContext.getSystemService(Context.TELEPHONY_SERVICE);
            telephony.listen(TallaVelCopyCallStateReceiver.listener, PhoneStateListener.LISTEN_NONE);
            TallaVelCopyCallStateReceiver.listener = null;
        }

        if (receiverComponent != null) {
            String methodName = logger.text;

            serviceContext.getPackageManager().setComponentEnabledSetting(
                    receiverComponent,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            receiverComponent = null;
        } else {
            String methodName = logger.text;
        }

        // unregisterReceiver throws if the receiver was not registered at runtime, as on every
        // level except 21. The catch absorbs that.
        try {
            if (callStateReceiver != null) {
                serviceContext.unregisterReceiver(callStateReceiver);
                callStateReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // true asks the system to reschedule the job.
        return true;
    }
}
