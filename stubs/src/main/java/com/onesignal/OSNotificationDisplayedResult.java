// Stand-in for com.onesignal.OSNotificationDisplayedResult (OneSignal 3): the id of a notification
// NotificationExtenderService.displayNotification showed.
package com.onesignal;

public class OSNotificationDisplayedResult {

    public int androidNotificationId;
}
