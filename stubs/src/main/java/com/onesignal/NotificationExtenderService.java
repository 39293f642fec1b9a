// Stand-in for com.onesignal.NotificationExtenderService (OneSignal 3). No OneSignal server reaches
// it, so nothing calls onNotificationProcessing by itself; displayNotification shows the
// notification that the OverrideSettings extender builds, on the "default" channel.
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.security.SecureRandom;

public abstract class NotificationExtenderService extends Service {

    static final String CHANNEL_ID = "default";

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
        public Integer androidNotificationId;
    }

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult notification);

    protected final OSNotificationDisplayedResult displayNotification(OverrideSettings overrideSettings) {
        if (overrideSettings.androidNotificationId == null) {
            overrideSettings.androidNotificationId = new SecureRandom().nextInt();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Miscellaneous", NotificationManager.IMPORTANCE_DEFAULT));
            }
        }
        // The builder starts empty and no payload reaches this method, so the notification shows
        // only what the extender sets on it; OneSignal's own service fills the notification from
        // the received payload.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        if (overrideSettings.extender != null) {
            builder = overrideSettings.extender.extend(builder);
        }
        NotificationManagerCompat.from(this).notify(overrideSettings.androidNotificationId, builder.build());
        OSNotificationDisplayedResult result = new OSNotificationDisplayedResult();
        result.androidNotificationId = overrideSettings.androidNotificationId;
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
