package com.vallevel.rbt.baseline.notification.fcm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.prefs.AppPreferences;
import stub.server.RbtServer;

/** J62: a new FCM token is synced with the notification server, which answers with the device's user id. */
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
        Robolectric.buildService(AppFirebaseMessagingService.class).create().get().onNewToken("fcm-token-1");

        for (int i = 0; i < 100 && AppPreferences.getInstance().prefs.getLong("app_sync_user_id", 0L) == 0L; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("user id from the server", AppPreferences.getInstance().prefs.getLong("app_sync_user_id", 0L) > 0L);
    }
}
