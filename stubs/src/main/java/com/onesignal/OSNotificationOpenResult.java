// Stand-in for com.onesignal.OSNotificationOpenResult (OneSignal 3): what
// OneSignal.NotificationOpenedHandler gets when a notification is tapped.
package com.onesignal;

public class OSNotificationOpenResult {

    public OSNotification notification;
}
