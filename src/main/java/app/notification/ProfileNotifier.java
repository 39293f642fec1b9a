/*
 * Builds and posts an Android notification for a MeetingProfileRecord. create() resolves a chart
 * id for the record's profile, from the app config when one is loaded and otherwise from the
 * stored auto-tune profile through fetchChartId. It puts that id into a deep-link DTO and wraps it
 * in a content/enable PendingIntent plus a cancel broadcast, then returns an instance holding the
 * context, the finished builder and the record. show() must come after create(). It registers the
 * channel and posts under the record's profileId, which cancel() takes to remove the notification.
 */
package app.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import app.autodetect.repo.AutoTuneRepository;
import app.deeplink.intent.DeepLinkIntents;
import b.h.k.a.meetingprofile.MeetingProfileRecord;
import app.image.circle.AppUtils;

import com.google.gson.internal.LinkedTreeMap;
import com.vallevel.autoprofiledetection.AutoDetectConstants$PROFILE_TUNES;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.AppConfigDataManipulator;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.notification.OneSignalNotificationDTO;
import com.vallevel.rbt.baseline.reciever.NotificationCancelReceiver;
import com.vallevel.rbt.du.R;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class ProfileNotifier {

    /**
     * Set by the constructor and read by show() when posting; all three are public and can be
     * replaced.
     */
    public Context context;
    public NotificationCompat.Builder builder;
    public MeetingProfileRecord config;

    public ProfileNotifier(Context context,
                           NotificationCompat.Builder builder, MeetingProfileRecord config) {
        this.context = context;
        this.builder = builder;
        this.config = config;
    }

    /**
     * Returns null when either argument is null, so callers check before show(). Profile ids not
     * handled below leave chartId null, so the DTO gets no content id.
     */
    public static ProfileNotifier create(Context context, MeetingProfileRecord config) {
        if (context == null || config == null)
            return null;

        String chartId = null;
        // Every profile sends the same action and content type; only the content id differs by
        // profile.
        OneSignalNotificationDTO onesignalDto = new OneSignalNotificationDTO();
        onesignalDto.setAction(OneSignalNotificationDTO.DeepLinkAction.GO_TO_CONTENT.getActionString());
        onesignalDto.setContentType(OneSignalNotificationDTO.OneSignalContentType.PROFILE_TUNE_CHART.getOnesignalContentTypeString());

        // silent profile
        if (config.profileId == 101) {
            // A loaded app config wins over the stored profile even when its chart id is empty.
            // Only the silent branch replaces an empty id with a fixed one; for the others, an
            // empty id leaves the content id unset at the check further down.
            if (AppConfigDataManipulator.getZendaNixAppConfig() != null) {
                chartId = AppConfigDataManipulator
                        .getZendaNixAppConfig()
                        .getSilent()
                        .getChartid();

                if (android.text.TextUtils.isEmpty(chartId)) {
                    chartId = "-102345";
                }
            } else {
                chartId = ProfileNotifier.fetchChartId(context, AutoDetectConstants$PROFILE_TUNES.SILENT.value());
            }
        // roaming profile
        } else if (config.profileId == 102) {
            if (AppConfigDataManipulator.getZendaNixAppConfig() != null) {
                chartId = AppConfigDataManipulator
                        .getZendaNixAppConfig()
                        .getRoaming()
                        .getChartid();
            } else {
                chartId = ProfileNotifier.fetchChartId(context, AutoDetectConstants$PROFILE_TUNES.ROAMING.value());
            }
        // low battery profile
        } else if (config.profileId == 104) {
            if (AppConfigDataManipulator.getZendaNixAppConfig() != null) {
                chartId = AppConfigDataManipulator
                        .getZendaNixAppConfig()
                        .getLowBattery()
                        .getChartid();
            } else {
                chartId = ProfileNotifier.fetchChartId(context, AutoDetectConstants$PROFILE_TUNES.LOWBATTERY.value());
            }
        // meeting profile
        } else if (config.profileId == 105) {
            if (AppConfigDataManipulator.getZendaNixAppConfig() != null) {
                chartId = AppConfigDataManipulator
                        .getZendaNixAppConfig()
                        .getMeeting()
                        .getChartid();
            } else {
                chartId = ProfileNotifier.fetchChartId(context, AutoDetectConstants$PROFILE_TUNES.MEETING.value());
            }

        }

        if (!android.text.TextUtils.isEmpty(chartId))
            onesignalDto.setContentId(chartId);

        // The profile id doubles as the notification id: it goes into the deep-link intent, the
        // cancel extra and notify() in show().
        Intent intent = DeepLinkIntents.notificationIntent(config.profileId, context,
                onesignalDto);
        // Only the meeting profile attaches an action type and its meetingsModel to the intent.
        if (config.profileId == 105) {
            intent.putExtra("MEETING_NOTIFICATION_ACTION_TYPE",
                    2);
            intent.putExtra("MEETING_MODEL_KEY",
                    config.meetingsModel);

            intent.putExtra("key:auto-set", true);
        }
        intent.putExtra("key:auto-set", true);

        // NEW_TASK together with CLEAR_TASK starts the target in a fresh task, replacing the app's
        // existing task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request codes are offset from the profile id so that each profile keeps its own
        // PendingIntent. Profile 105 gets 206 here and 207 for the cancel broadcast.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing intent with the same code.
        PendingIntent pendingIntent = PendingIntent.getActivity(context,
                config.profileId + 101,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The cancel action broadcasts the profile id under KEY:EXTRA_NOTIFICATION_ID, matching
        // the id that show() posts under.
        Intent cancelIntent = new Intent(context, NotificationCancelReceiver.class);
        cancelIntent.putExtra("KEY:EXTRA_NOTIFICATION_ID",
                config.profileId);
        PendingIntent pendingCancel = PendingIntent.getBroadcast(context,
                config.profileId + 102,
                cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // The channel id is config.name. On Android O and later a channel with this id must exist
        // before posting, which show() creates.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context,
                config.name);
        builder.setContentTitle(config.tuneName);
        builder.setTicker(config.tuneName);
        builder.setContentText(config.artistName);

        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.ic_launcher_small);
        builder.setAutoCancel(true);
        // -1 is NotificationCompat.DEFAULT_ALL (sound, vibration and lights), and priority 1 is
        // PRIORITY_HIGH, which takes effect on versions without channels.
        builder.setDefaults(-1);

        builder.setPriority(1);

        // Any exception while loading or styling the image is caught, and the notification keeps
        // its default style.
        if (!android.text.TextUtils.isEmpty(config.imageUrl)) {
            try {
                Bitmap bitmap = AppUtils.loadBitmap(BaselineApplication.instance,
                        config.imageUrl);

                NotificationCompat.BigPictureStyle style = new NotificationCompat.BigPictureStyle();
                style.bigPicture(bitmap);
                style.setSummaryText(config.artistName);
                builder.setStyle(style);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The content tap and the enable button share one PendingIntent; only the button label
        // changes for the meeting profile.
        if (pendingIntent != null && config.profileId == 105) {
            builder.addAction(R.drawable.ic_enable,
                    context.getString(R.string.meeting_notification_set_for_all_meeting_of_the_day_btn_text).toUpperCase(),
                    pendingIntent);
        } else if (pendingIntent != null) {
            builder.addAction(R.drawable.ic_enable,
                    context.getString(R.string.enable).toUpperCase(),
                    pendingIntent);
        }

        if (pendingCancel != null) {
            builder.addAction(R.drawable.ic_disable,
                    context.getString(R.string.cancel).toUpperCase(),
                    pendingCancel);
        }

        return new ProfileNotifier(context, builder, config);
    }

    /**
     * On Android O and later, creates the channel under id config.name, shown as config.tuneCode;
     * creating an existing channel again is allowed. Because the notification id is
     * config.profileId, a later post for the same profile replaces this one.
     */
    public void show() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            // Create the NotificationChannel
            NotificationChannel mChannel = new NotificationChannel(config.name,
                    config.tuneCode,
                    NotificationManager.IMPORTANCE_HIGH);

            NotificationManager mNotificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);

            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(mChannel);
            }
        }
        NotificationManagerCompat.from(context)
                .notify(config.profileId, builder.build());
    }

    /**
     * Removes the untagged notification posted under notifiId, which is the profile id that show()
     * used.
     */
    public static void cancel(Context context, int notifiId) {

        NotificationManagerCompat.from(context)
                .cancel(null, notifiId);

        int sdkVersion = Build.VERSION.SDK_INT;
    }

    /**
     * Reads the stored profile tune and returns its "id" value as a string. It returns null when
     * nothing is stored, when the value is not a Gson LinkedTreeMap, or when the map has no "id"
     * key.
     */
    public static String fetchChartId(Context context, String profileTune) {
        String chartId = null;

        AutoTuneRepository repository = new AutoTuneRepository(context);
        Object tune = repository.getProfile(profileTune);
        if (tune != null && tune instanceof LinkedTreeMap) {
            if (((LinkedTreeMap) tune).containsKey("id")) {
                chartId = ((LinkedTreeMap) tune).get("id").toString();
            }
        }

        return chartId;
    }
}
