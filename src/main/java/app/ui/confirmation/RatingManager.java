/*
 * Decides whether to show the rating prompt and applies the user's answer. showIfEligible checks a
 * feature flag, then stored preference flags, and shows a non-cancelable RatingDialog only while
 * the stored session flag is unset. Each answer rewrites the three answer flags so only the chosen
 * one is true, then tells the RatingFlowListener that the flow is complete. Rate now also opens
 * the app's store page.
 */
package app.ui.confirmation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import app.tone.client.core.config.AppFeatureConfig;
import app.prefs.AppPreferences;
import app.util.StringStore;

import java.util.Date;

public class RatingManager {
    public Context context;
    public RatingFlowListener listener;

    public RatingManager(Context context, RatingFlowListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void showIfEligible() {
        boolean shouldShowDialog = AppFeatureConfig.isShowRatingDialogFeature2();
        if (!shouldShowDialog) {
            listener.onFlowComplete();
            return;
        }
        boolean isRated = AppPreferences.getInstance().preferences.getBoolean("app_rating_is_rated", false);
        boolean isRemindMeLater = AppPreferences.getInstance().preferences.getBoolean("app_rating_is_remind_me_later", false);
        boolean isNoThanks = AppPreferences.getInstance().preferences.getBoolean("app_rating_is_no_thanks", false);
        boolean isShownAlreadyInSession = AppPreferences.getInstance().preferences.getBoolean("app_rating_shown_in_session", false);
        // A past rating or refusal ends the flow at once, without a dialog.
        if (isRated
                || isNoThanks) {
            listener.onFlowComplete();
            return;
        }
        // When the prompt was already shown in this session, this returns without calling
        // onFlowComplete, so the caller gets no completion callback on this path.
        if (isShownAlreadyInSession) return;
        // The flag is set before the dialog is built, so a second call made while the dialog is
        // open returns early.
        AppPreferences.getInstance().setShownInSession(true);
        RatingDialog.RatingListener ratingListener = new RatingDialog.RatingListener() {
            @Override
            public void onRateNow() {
                // Each answer writes all three flags, so only the chosen one stays true.
                // RatingDialog has also just stored the chosen flag itself.
                AppPreferences.getInstance().setRated(true);
                AppPreferences.getInstance().setRemindMeLater(false);
                AppPreferences.getInstance().setNoThanks(false);
                listener.onFlowComplete();
                // The market scheme targets an installed store app. If no activity handles it, the
                // catch falls back to the store's web address with the same package name.
                String url = "market://details?id=" + context.getPackageName();
                Uri uri = Uri.parse(url);
                final Intent i = new Intent(Intent.ACTION_VIEW, uri);
                i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                // The launch is posted, so it runs on a later pass of the message loop after
                // onFlowComplete has returned.
                new Handler().post(() -> {
                    try {
                        context.startActivity(i);
                    } catch (ActivityNotFoundException anfe) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(StringStore.newBuilder("http://play.google.com/store/apps/details?id=").append(context.getPackageName()).toString())));
                    }
                });
            }

            @Override
            public void onRemindLater() {
                AppPreferences.getInstance().setRated(false);
                AppPreferences.getInstance().setRemindMeLater(true);
                AppPreferences.getInstance().setNoThanks(false);
                listener.onFlowComplete();
            }

            @Override
            public void onNoThanks() {
                AppPreferences.getInstance().setRated(false);
                AppPreferences.getInstance().setRemindMeLater(false);
                AppPreferences.getInstance().setNoThanks(true);
                // Records the refusal time in milliseconds; new Date(...).getTime() gives the same
                // value as System.currentTimeMillis().
                AppPreferences.getInstance().setRatingPromptTime(new Date(System.currentTimeMillis()).getTime());
                listener.onFlowComplete();
            }
        };
        // A null context stops here after the session flag has already been set, so no dialog
        // shows and no callback fires.
        if (context == null) return;
        RatingDialog ratingDialog = new RatingDialog(context, ratingListener);
        ratingDialog.setCancelable(false);
        ratingDialog.show();
    }

    public interface RatingFlowListener {
        void onFlowComplete();
    }
}
