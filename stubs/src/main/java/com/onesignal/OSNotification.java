// Stand-in for com.onesignal.OSNotification (OneSignal 3): a shown notification.
package com.onesignal;

public class OSNotification {

    public int androidNotificationId;
    public OSNotificationPayload payload;
}
