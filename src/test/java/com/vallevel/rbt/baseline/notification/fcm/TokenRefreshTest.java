/*
 * Runs two service callbacks against an RbtServer, which is started only if no earlier class has
 * already set "rbt.server". A new FCM token must end up as a non-zero "app_sync_user_id" in the
 * app preferences, the value the server answers with. A data message flagged wzrk_pn must be shown
 * as a notification whose tap opens SplashActivity.
 */
package com.vallevel.rbt.baseline.notification.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.google.firebase.messaging.RemoteMessage;
import com.vallevel.rbt.baseline.activities.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.AppPreferences;
import stub.server.RbtServer;

/** A new FCM token is synced with the notification server, which answers with the device's user id; a CleverTap push is shown. */
@RunWith(RobolectricTestRunner.class)
public class TokenRefreshTest {

    @BeforeClass
    public static void server() throws java.io.IOException {
        if (System.getProperty("rbt.server") == null) {
            System.setProperty("rbt.server", RbtServer.start(0).url());
        }
    }

    @Test
    public void newTokenIsSyncedWithServer() throws Exception {
        // The token sync runs asynchronously, so its result is polled for below.
        Robolectric.buildService(AppFirebaseMessagingService.class).create().get().onNewToken("fcm-token-1");

        // Zero is the default and means the server's user id has not been stored yet. The loop
        // runs the main looper and sleeps 50 ms per turn, giving up after 100 turns, about 5
        // seconds of waiting.
        for (int i = 0; i < 100 && AppPreferences.getInstance().prefs.getLong("app_sync_user_id", 0L) == 0L; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("user id from the server", AppPreferences.getInstance().prefs.getLong("app_sync_user_id", 0L) > 0L);
    }

    @Test
    public void cleverTapPushIsShownAndItsTapOpensTheApp() {
        // "wzrk_pn" marks the message as a CleverTap push. The assertion below shows that "nt"
        // becomes the notification title.
        RemoteMessage message = new RemoteMessage.Builder("sender@fcm.googleapis.com")
                .addData("wzrk_pn", "true").addData("nt", "New this week").addData("nm", "Hear the new charts").build();
        Robolectric.buildService(AppFirebaseMessagingService.class).create().get().onMessageReceived(message);

        // No looper idling is needed here, so the notification must be posted during
        // onMessageReceived itself.
        StatusBarNotification[] shown = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class).getActiveNotifications();
        assertEquals(1, shown.length);
        assertEquals("New this week", shown[0].getNotification().extras.getString(Notification.EXTRA_TITLE));
        Intent opens = shadowOf(shown[0].getNotification().contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
    }
}
