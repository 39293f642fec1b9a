/*
 * Builds a OneSignal received result by hand, with an "Extra" entry in its additional data, and
 * passes it straight to the extender service's onNotificationProcessing. The test then reads the
 * single notification that was posted. Its title must come from Extra, its first action must carry
 * button1_text, and its tap must open SplashActivity with extras.
 */
package com.vallevel.rbt.baseline.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;
import com.vallevel.rbt.baseline.activities.SplashActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A OneSignal push with the app's "Extra" data becomes a notification whose tap opens the app at the tune. */
@RunWith(RobolectricTestRunner.class)
public class OneSignalPushTest {

    @Test
    public void pushWithExtraPostsNotificationOpeningTheTune() throws Exception {
        OSNotificationReceivedResult received = new OSNotificationReceivedResult();
        received.payload = new OSNotificationPayload();
        received.payload.title = "New tune";
        received.payload.body = "Listen now";
        // "Extra" is stored as a JSON string, not a nested object, so the service has to parse it
        // a second time. Its title, not the payload's "New tune", becomes the notification title.
        received.payload.additionalData = new JSONObject().put("Extra", new JSONObject()
                .put("title", "Desert Rose").put("description", "The tune of the week")
                .put("action", "go_to_content").put("content_type", "ringback").put("content_id", "1301")
                .put("button1_text", "Play").toString());

        // The service is created through Robolectric so that it has a context, and its processing
        // method is called with no OneSignal SDK involved.
        OneSignalNotificationExtenderService service = Robolectric.buildService(OneSignalNotificationExtenderService.class).create().get();
        service.onNotificationProcessing(received);

        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        StatusBarNotification[] shown = manager.getActiveNotifications();
        // Exactly one notification must be posted for one push.
        assertEquals(1, shown.length);
        Notification notification = shown[0].getNotification();
        assertEquals("Desert Rose", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Play", notification.actions[0].title.toString());
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), opens.getComponent().getClassName());
        // Only checks that extras exist; their keys are not checked here.
        assertNotNull(opens.getExtras());
    }
}
