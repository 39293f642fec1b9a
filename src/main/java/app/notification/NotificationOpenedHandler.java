/*
 * Handles taps on OneSignal notifications: the notification's "Extra" JSON string is parsed into a
 * deep-link DTO, and the matching activity is started from the application instance.
 */
package app.notification;

import android.content.Intent;

import app.deeplink.intent.DeepLinkIntents;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.notification.OneSignalNotificationDTO;
import com.vallevel.rbt.baseline.notification.OneSignalNotificationExtenderService;

import org.json.JSONObject;

public class NotificationOpenedHandler implements OneSignal.NotificationOpenedHandler {

    // opens the deep link carried in the notification's "Extra" data
    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        JSONObject dataBlock =
                result.notification.payload.additionalData;
        if (dataBlock != null) {
            // optString returns an empty string for a missing key, so the empty check also covers
            // notifications that carry no Extra.
            String sExtra = dataBlock.optString("Extra");
            if (sExtra != null && !sExtra.isEmpty()) {
                OneSignalNotificationDTO onesignalDto = OneSignalNotificationExtenderService
                        .parseNotificationDto(sExtra);
                // The OneSignal Android notification id goes into the intent together with the
                // parsed DTO.
                Intent intent = DeepLinkIntents.notificationIntent(result.notification.androidNotificationId,
                        BaselineApplication.instance, onesignalDto);
                BaselineApplication.instance.startActivity(intent);
            }
        }
    }

}
