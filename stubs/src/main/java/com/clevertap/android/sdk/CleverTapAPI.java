// Stand-in for com.clevertap.android.sdk.CleverTapAPI (CleverTap analytics and push, an outside
// service; not served). It initialises and records nothing: profiles, events and push tokens go
// nowhere. A CleverTap push handed to createNotification is shown as a plain notification, and
// the install's CleverTap id is made here and kept in the app's preferences.
package com.clevertap.android.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.Map;
import java.util.UUID;

/**
 * getDefaultInstance here always builds an instance, unlike CleverTap, which gives null when the
 * manifest lacks account credentials, and no call in this class reaches a network.
 */
public class CleverTapAPI {

    private static CleverTapAPI defaultInstance;

    private final SharedPreferences prefs;

    private CleverTapAPI(Context context) {
        prefs = context.getSharedPreferences("clevertap_stand_in", Context.MODE_PRIVATE);
    }

    public static synchronized CleverTapAPI getDefaultInstance(Context context) {
        if (defaultInstance == null) {
            defaultInstance = new CleverTapAPI(context.getApplicationContext());
        }
        return defaultInstance;
    }

    public static NotificationInfo getNotificationInfo(Bundle extras) {
        if (extras == null) {
            return new NotificationInfo(false, false);
        }
        boolean fromCleverTap = extras.containsKey("wzrk_pn");
        return new NotificationInfo(fromCleverTap, fromCleverTap && extras.containsKey("nm"));
    }

    public static void createNotificationChannel(Context context, String channelId, CharSequence channelName,
                                                 String channelDescription, int importance, boolean showBadge) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationChannel channel = new NotificationChannel(channelId, channelName, importance);
        channel.setDescription(channelDescription);
        channel.setShowBadge(showBadge);
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }

    public static void createNotification(Context context, Bundle extras) {
        if (!getNotificationInfo(extras).shouldRender) {
            return;
        }
        String title = extras.getString("nt");
        if (TextUtils.isEmpty(title)) {
            title = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        }
        Intent intent;
        String deepLink = extras.getString("wzrk_dl");
        if (!TextUtils.isEmpty(deepLink)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
        } else {
            intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        }
        int id = (int) System.currentTimeMillis();
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? new Notification.Builder(context, extras.getString("wzrk_cid", ""))
                : new Notification.Builder(context);
        builder.setContentTitle(title)
                .setContentText(extras.getString("nm"))
                .setSmallIcon(context.getApplicationInfo().icon)
                .setAutoCancel(true);
        if (intent != null) {
            intent.putExtras(extras);
            builder.setContentIntent(PendingIntent.getActivity(context, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(id, builder.build());
    }

    /**
     * The id made for this install on first use, kept across launches.
     */
    public synchronized String getCleverTapID() {
        String id = prefs.getString("device_id", null);
        if (id == null) {
            id = "__" + UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public void pushNotificationClickedEvent(Bundle extras) {
    }

    public void pushProfile(Map<String, Object> profile) {
    }

    public void onUserLogin(Map<String, Object> profile) {
    }

    public void pushFcmRegistrationId(String fcmId, boolean register) {
    }

    public void pushEvent(String eventName, Map<String, Object> eventActions) {
    }

    public void flush() {
    }
}
