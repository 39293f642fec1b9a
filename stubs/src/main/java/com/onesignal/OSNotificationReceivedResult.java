// Stand-in for com.onesignal.OSNotificationReceivedResult (OneSignal 3): a notification handed to
// NotificationExtenderService.onNotificationProcessing.
package com.onesignal;

public class OSNotificationReceivedResult {

    public OSNotificationPayload payload;
}
