package com.vallevel.rbt.baseline.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.notification.ProfileNotifier;

/**
 * Handles the cancel action of an auto-profile notification: removes the notification whose id
 * is in "KEY:EXTRA_NOTIFICATION_ID".
 */
public class NotificationCancelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // 0 is the default for a missing extra, so it means no notification to cancel.
        int notificationId = intent.getIntExtra("KEY:EXTRA_NOTIFICATION_ID", 0);
        if (notificationId != 0) {
            ProfileNotifier.cancel(context, notificationId);
        }
    }
}
