/*
 * Logs in through the scripted start, then sets a sticky battery level of 80 percent and starts
 * AutoDetectJobService so that it registers its battery receiver. It clears the in-memory
 * AutoDetectApp listener and then drops the battery to 10 percent. The profile then has to travel
 * by broadcast to AutoDetectNotificationReceiver, which posts notification 104. Sending that
 * notification's last action must remove it.
 */
package com.vallevel.rbt.baseline.reciever;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.autodetect2.AutoDetectApp;
import host.Start;
import stub.server.RbtServer;

import com.vallevel.autoprofiledetection.AutoDetectJobService;

/**
 * With the app's process gone, a low battery reaches the
 * receiver the job registered, the profile goes by broadcast to AutoDetectNotificationReceiver, which
 * posts the low-battery notification; its Cancel action removes it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileNotificationCancelTest {

    @BeforeClass
    public static void server() throws java.io.IOException {
        if (System.getProperty("rbt.server") == null) {
            System.setProperty("rbt.server", RbtServer.start(0).url());
        }
    }

    @Test
    public void cancelActionRemovesLowBatteryNotification() throws Exception {
        new Start().run("allow;tap:tv_language_selection;tap:view;tap:tv_login;"
                + "type:et_mobile_bottom_sheet_registration=0501234567;otp:et_otp_bottom_sheet_registration;wait:3000");
        Application app = RuntimeEnvironment.getApplication();
        // Level/scale 80/100 is a normal level, set before the job starts so the job sees it
        // first. The broadcast is sticky so that a receiver registered later still gets it.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80).putExtra("scale", 100));
        // The job is started directly with no JobParameters.
        Robolectric.buildService(AutoDetectJobService.class).create().get().onStartJob(null);
        // The listener set by the app's start lives in memory only; a new process has none.
        AutoDetectApp.listener = null;
        // 10/100 is 10 percent. This change has to reach the receiver the job registered.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 10).putExtra("scale", 100));

        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // Polls for notification 104 for up to 100 turns of idling plus a 50 ms sleep.
        for (int i = 0; i < 100 && shadowOf(manager).getNotification(104) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Notification posted = shadowOf(manager).getNotification(104);
        assertNotNull("low-battery notification", posted);

        // Cancel is taken to be the last action on the notification.
        Notification.Action cancel = posted.actions[posted.actions.length - 1];
        cancel.actionIntent.send();
        // Idling runs the broadcast the action's PendingIntent delivered before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("notification cancelled", shadowOf(manager).getNotification(104));
    }
}
