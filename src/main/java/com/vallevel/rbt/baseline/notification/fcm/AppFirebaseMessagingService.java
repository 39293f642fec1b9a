/*
 * Handles Firebase Cloud Messaging callbacks. An incoming data message is copied into a Bundle
 * and, when CleverTap recognises it as its own, CleverTap shows it as a system notification. A
 * refreshed registration token is saved to preferences and starts a server sync. Messages are
 * dropped early when CleverTap analytics is off in the feature config or push is disabled in
 * preferences. The other overrides only call the superclass.
 */
package com.vallevel.rbt.baseline.notification.fcm;

import android.app.NotificationManager;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;

import app.analytics.DefaultAnalyticsTracker;
import app.tone.client.core.config.AppFeatureConfig;
import app.prefs.AppPreferences;
import app.image.circle.AppState;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.du.R;

import java.util.Map;

/**
 * Receive and push CleverTap push notification.
 */

public class AppFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
    }

    /**
     * Only call cleverTap to display notification.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // The feature flag is checked before preferences are read, so with CleverTap disabled
        // nothing is logged or displayed.
        if (!AppFeatureConfig.isCleverTapAnalyticsEnabled())
        {
            return;
        }

        getApplicationContext();
        if (AppPreferences.getInstance().isPushEnabled()) {
            try {
                // Notification-only messages have an empty data map and are skipped, so only data
                // payloads reach CleverTap.
                if (remoteMessage.getData().size() > 0) {
                    Bundle extras = new Bundle();

                    // CleverTap reads a Bundle of string extras, so each data key/value pair is
                    // copied over as a string.
                    for (Map.Entry<String, String> entry : remoteMessage.getData().entrySet()) {
                        extras.putString(entry.getKey(), entry.getValue());
                    }

                    // If the push message is CleverTap notification, create and display notification. Otherwise, ignore.
                    if (CleverTapAPI.getNotificationInfo(extras).fromCleverTap) {
                        extras.toString();
                        AppState.log();

                        // Create notification channel
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            String id = getString(R.string.default_notification_channel_id);
                            CleverTapAPI.createNotificationChannel(getApplicationContext(), id, id, id, NotificationManager.IMPORTANCE_MAX, true);
                        }

                        CleverTapAPI.createNotification(getApplicationContext(), extras);
                    }
                }
            }
            catch (Throwable t) {
                t.getMessage();
                AppState.log();
            }
        }
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onNewToken(String s) {
        super.onNewToken(s);

        // The token is stored under "firebase_token"; apply() writes it asynchronously.
        SharedPreferences.Editor editor = AppPreferences.getInstance().preferences.edit();
        editor.putString("firebase_token", s);
        editor.apply();
        DefaultAnalyticsTracker.getInstance().onDone();
        // Both sync flags are cleared before the sync is requested. The sync gets a null callback,
        // so its result is not observed here.
        AppPreferences.getInstance().setZendaNixSynced(false);
        AppPreferences.getInstance().setSyncRequired(false);
        BaselineApplication.instance.getConnector().syncServerData(null);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }
}
