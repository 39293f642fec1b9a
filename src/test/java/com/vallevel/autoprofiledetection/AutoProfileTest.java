/*
 * Signs in through host.Start, then runs AutoDetectJobService by hand twice, first with a normal
 * ringer and then a silent one, and checks the notification and the listener call that follow. A
 * shared RbtServer is started only when no rbt.server property is set yet, so test classes in the
 * same process reuse one server. SilentCount is wrapped around AutoDetectApp.listener after the
 * first run, so it counts only what the silent run delivers.
 */
package com.vallevel.autoprofiledetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.autodetect2.AutoDetectApp;
import app.autodetect2.ProfileListener;
import host.Start;
import stub.server.RbtServer;

import com.vallevel.rbt.du.R;

/** After sign-in the app turns auto-profile on; a phone put on silent gets the silent-profile notification. */
@RunWith(RobolectricTestRunner.class)
public class AutoProfileTest {

    /**
     * A step script for Start.run: semicolon-separated actions such as tap, type and otp, ending
     * in wait:3000 so the sign-in can settle.
     */
    static final String SIGN_IN = "allow;tap:tv_language_selection;tap:view;tap:tv_login;"
            + "type:et_mobile_bottom_sheet_registration=0501234567;otp:et_otp_bottom_sheet_registration;wait:3000";

    @BeforeClass
    public static void server() throws java.io.IOException {
        // Only the first class that runs starts the server; later classes find the property
        // already set and share it.
        if (System.getProperty("rbt.server") == null) {
            System.setProperty("rbt.server", RbtServer.start(0).url());
        }
    }

    /** Runs the detection job as JobScheduler does when its latency has passed. */
    static void runJob(int ringerMode) {
        // The ringer mode is set on the service's own AudioManager before onStartJob runs, so the
        // run sees that mode.
        AutoDetectJobService job = Robolectric.buildService(AutoDetectJobService.class).create().get();
        job.getSystemService(AudioManager.class).setRingerMode(ringerMode);
        job.onStartJob(null);
    }

    /** The notification posted under id, waiting for the app's background task that posts it. */
    static Notification notification(int id) throws InterruptedException {
        // Polls up to 100 times, idling the main looper and then sleeping 50 ms each round, so it
        // waits about 5 s before returning null.
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        for (int i = 0; i < 100 && shadowOf(manager).getNotification(id) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void silentRingerPostsSilentProfileNotification() throws Exception {
        new Start().run(SIGN_IN);
        Application app = RuntimeEnvironment.getApplication();
        // The system's battery state, which the job reads on each run.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        // Job id 8888 must already be pending right after sign-in, which shows that the app
        // scheduled detection itself.
        assertNotNull("detection job scheduled", app.getSystemService(JobScheduler.class).getPendingJob(8888));

        // This normal-ringer run happens before the wrapper is installed, so the count below
        // covers only the silent run.
        runJob(AudioManager.RINGER_MODE_NORMAL);
        SilentCount silent = new SilentCount(AutoDetectApp.listener);
        AutoDetectApp.listener = silent;
        runJob(AudioManager.RINGER_MODE_SILENT);

        Notification posted = notification(101);
        assertNotNull("silent-profile notification", posted);
        assertEquals(app.getString(R.string.silent_title), posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("the silent profile reaches the app once", 1, silent.count);
    }

    /** The app's profile listener, counting the silent profiles that reach it. */
    static class SilentCount extends ProfileListener {
        /**
         * The wrapped listener; each override forwards to it, so the app still acts on every
         * profile.
         */
        final ProfileListener app;
        int count;

        SilentCount(ProfileListener app) {
            this.app = app;
        }

        /**
         * Only the silent profile is counted; the other five overrides just forward.
         */
        @Override public void sendSilentProfile() { count++; app.sendSilentProfile(); }
        @Override public void sendGeneralProfile() { app.sendGeneralProfile(); }
        @Override public void sendLowBatteryProfile() { app.sendLowBatteryProfile(); }
        @Override public void sendLowBatteryOkayProfile() { app.sendLowBatteryOkayProfile(); }
        @Override public void sendRoamingOutProfile() { app.sendRoamingOutProfile(); }
        @Override public void sendRoamingProfile() { app.sendRoamingProfile(); }
    }
}
