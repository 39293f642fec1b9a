/*
 * Intercepts OneSignal pushes and, for those whose additional data holds a non-empty Extra string,
 * parses it with Gson into a OneSignalNotificationDTO and builds the notification itself.
 * onNotificationProcessing gates on the app preference and the Extra key; showNotification parses
 * the payload and copies values into the instance fields through applyNotificationData; an
 * extender lambda later reads those fields to set title, text, images and buttons. Returning true
 * tells OneSignal to skip its own display, false lets its default notification appear.
 */
package com.vallevel.rbt.baseline.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import app.prefs.AppPreferences;
import app.deeplink.intent.DeepLinkIntents;
import app.image.circle.AppState;
import app.image.circle.AppUtils;

import com.google.gson.Gson;
import com.onesignal.NotificationExtenderService;
import com.onesignal.OSNotificationDisplayedResult;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;

import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.du.R;

import androidx.core.app.NotificationCompat;

import org.json.JSONObject;

/**
 * OneSignal notification extender service
 */
public class OneSignalNotificationExtenderService extends NotificationExtenderService
{
    /**
     * Key in additionalData whose string value is the JSON for OneSignalNotificationDTO.
     */
    private static final String EXTRA = "Extra";

    /**
     * bigImageBitmap and iconBitmap are reset for each notification that carries the app's data.
     */
    public Bitmap bigImageBitmap;
    public Bitmap iconBitmap;

    public String button1IconUrl;
    public String button1Text;
    public String button2IconUrl;
    public String button2Text;

    public String notificationTitle;

    public String notificationText;

    public String iconUrl;

    public String bigImageUrl;

    /**
     * Three outcomes: a disabled preference returns true so nothing shows, a payload without Extra
     * returns false so OneSignal shows its default, and otherwise showNotification decides,
     * returning false when Extra fails to parse.
     */
    @Override
    public boolean onNotificationProcessing(OSNotificationReceivedResult event)
    {
        AppState.ensureInstance();

        if (!AppPreferences.getInstance().isEnabled())
        {
            // True with nothing displayed suppresses the push entirely while the preference is
            // off.
            return true;
        }

        boolean doNotDisplay = true;
        OSNotificationPayload notification = event.payload;

        if (notification != null)
        {
            JSONObject notificationJSONData = notification.additionalData;

            // only notifications carrying extra data are displayed by this service
            if ((notificationJSONData != null) && !TextUtils.isEmpty(notificationJSONData.optString(EXTRA)))
            {
                AppState.ensureInstance();
                doNotDisplay = false;
            }

            if (!doNotDisplay)
            {
                return showNotification(notification);
            }
        }

        return false;
    }

    /**
     * Returns null instead of throwing on malformed JSON, and Gson also yields null for empty
     * input, so callers must null-check.
     */
    public static OneSignalNotificationDTO parseNotificationDto(String responseString)
    {
        OneSignalNotificationDTO notificationDTO;
        try
        {
            Gson gson = new Gson();
             notificationDTO = gson.fromJson(responseString, OneSignalNotificationDTO.class);
        }
        catch (Exception e)
        {
            notificationDTO = null;
        }
        return notificationDTO;
    }

    /*
    * This method is used to update instance variables with the values from server
    */
    public void applyNotificationData(OneSignalNotificationDTO data, String title, String bodyText)
    {
        notificationTitle = data.getTitle();
        notificationText = data.getDescription();
        String contentId = data.getContentId();
        bigImageUrl = data.getBigImage();
        iconUrl = data.icon;
        button1Text = data.getButton1Text();
        button2Text = data.getButton2Text();

        // some safety measurements when reading from API
        if (TextUtils.isEmpty(notificationTitle) || TextUtils.isEmpty(notificationText))
        {
            notificationTitle = title;
            notificationText = bodyText;
        }

        if (!TextUtils.isEmpty(bigImageUrl))
        {
            // Images load here, before display, and are reset to null when no URL is given so an
            // image from an earlier notification held in these fields is not shown again.
            bigImageBitmap = AppUtils.loadBitmap(BaselineApplication.instance, bigImageUrl);
        }
        else
        {
            bigImageBitmap = null;
        }

        if (!TextUtils.isEmpty(iconUrl))
        {
            iconBitmap = AppUtils.loadBitmap(BaselineApplication.instance, iconUrl);
        }
        else
        {
            iconBitmap = null;
        }

        if (!TextUtils.isEmpty(button1IconUrl))
        {
            AppUtils.loadBitmap(BaselineApplication.instance, button1IconUrl);
        }

        if (!TextUtils.isEmpty(button2IconUrl))
        {
            AppUtils.loadBitmap(BaselineApplication.instance, button2IconUrl);
        }

        if (TextUtils.isEmpty(button1Text))
        {
            // Empty button texts in the fields fall back to string resources.
            button1Text = getResources().getString(R.string.notification_first_button_text);
        }

        if (TextUtils.isEmpty(button2Text))
        {
            button2Text = getResources().getString(R.string.notification_second_button_text);
        }
    }

    /**
     * The push's own title and body go into the fields first, so they stand when no DTO is parsed;
     * returns true only when Extra parses to a DTO and displayNotification has been called.
     */
    public boolean showNotification(OSNotificationPayload osNotification)
    {
        if (osNotification != null)
        {
            String title = osNotification.title;
            String text = osNotification.body;
            notificationTitle = title;
            notificationText = text;

            JSONObject notificationJSONData = osNotification.additionalData;
            OneSignalNotificationDTO notificationDTO = null;
            if (notificationJSONData != null)
            {
                String notificationData = notificationJSONData.optString(EXTRA);
                if (!TextUtils.isEmpty(notificationData))
                {
                    notificationDTO = parseNotificationDto(notificationData);

                    if (notificationDTO != null)
                    {
                        applyNotificationData(notificationDTO, title, text);
                    }
                }
            }

            if (notificationDTO != null)
            {
                // These locals shadow the fields and hold the DTO's raw texts, so a button appears
                // only when the payload itself names it; the resource defaults set in
                // applyNotificationData do not apply here.
                String button1Text = notificationDTO.getButton1Text();
                String button2Text = notificationDTO.getButton2Text();

                NotificationExtenderService.OverrideSettings setup = new NotificationExtenderService.OverrideSettings();
                final OneSignalNotificationDTO finalNotificationDTO = notificationDTO;
                // The extender reads the instance fields when OneSignal builds the notification,
                // so applyNotificationData must run before displayNotification.
                setup.extender = generator -> {
                    int requestCode = setup.androidNotificationId;
                    Intent intent = DeepLinkIntents.notificationIntent(requestCode, BaselineApplication.instance, finalNotificationDTO);
                    // A request code from the current time keeps this PendingIntent distinct from
                    // earlier ones, so FLAG_UPDATE_CURRENT does not replace the deep-link extras
                    // of notifications still shown; the cast keeps only the low 32 bits.
                    PendingIntent resultPendingIntent = PendingIntent.getActivity(BaselineApplication.instance, (int) System.currentTimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);

                    generator.setContentTitle(notificationTitle);

                    generator.setTicker(notificationTitle);

                    generator.setContentText(notificationText);

                    // Big picture style applies only when a big image loaded; its summary repeats
                    // the text shown when expanded.
                    if (bigImageBitmap != null)
                    {
                        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
                        bigPictureStyle.bigPicture(bigImageBitmap);
                        bigPictureStyle.setSummaryText(notificationText);
                        generator.setStyle(bigPictureStyle);
                    }

                    generator.setSmallIcon(R.drawable.ic_launcher_small);
                    // Without a loaded icon the launcher image is decoded as the large icon, so
                    // each custom notification has one.
                    if (iconBitmap != null)
                    {
                        generator.setLargeIcon(iconBitmap);
                    }
                    else
                    {
                        generator.setLargeIcon(BitmapFactory.decodeResource(BaselineApplication.instance.getResources(), R.drawable.ic_launcher));
                    }

                    // Both buttons and the body tap share one PendingIntent and open the same deep
                    // link; only their icons differ.
                    if (!TextUtils.isEmpty(button1Text))
                    {
                        generator.addAction(R.drawable.ic_not_play, button1Text, resultPendingIntent);
                    }

                    if (!TextUtils.isEmpty(button2Text))
                    {
                        generator.addAction(R.drawable.ic_not_setrbt, button2Text, resultPendingIntent);
                    }

                    generator.setAutoCancel(true);
                    generator.setContentIntent(resultPendingIntent);

                    return generator;
                };

                OSNotificationDisplayedResult displayResult = displayNotification(setup);

                String result = displayResult.androidNotificationId + "  " + displayResult.toString();

                AppState.ensureInstance();

                // True after display so OneSignal does not also show its default version.
                return true;
            }
        }

        return false;
    }
}
