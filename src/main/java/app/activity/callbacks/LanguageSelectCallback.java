/*
 * Handles the result of the select-language request from the language screen. Success closes the
 * screen's dialog, reports completion to the analytics tracker and moves on to the discover
 * screen. Failure closes the progress dialog and, while the activity is still alive, offers a
 * retry or exit choice that the activity's own confirmDialogListener handles.
 */
package app.activity.callbacks;

import app.analytics.DefaultAnalyticsTracker;
import app.dialog.DialogHelper;
import app.net.callback.ResultCallback;

import com.vallevel.rbt.baseline.activities.AppLanguageActivity;
import com.vallevel.rbt.baseline.activities.DiscoverActivity;
import com.vallevel.rbt.du.R;

/**
 * Result callback for Select Language action
 */
public class LanguageSelectCallback implements ResultCallback {

    public final AppLanguageActivity activity;

    public LanguageSelectCallback(AppLanguageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object language) {
        String selected = (String) language;
        AppLanguageActivity.getDialog(activity).dismiss();

        DefaultAnalyticsTracker.getInstance().onDone();
        activity.launchActivityChecked(DiscoverActivity.class, null, true, true);
    }

    @Override
    public void onFailure(String error) {
        activity.progressDialog.dismiss();

        // A dialog cannot be shown on a finished activity, so this guards against the request
        // failing after the user has left the screen.
        if (activity.isActivityAlive()) {
            DialogHelper.showConfirmDialog(activity, null, error,
                    activity.getString(R.string.retry),
                    activity.getString(R.string.exit),
                    false, false, activity.confirmDialogListener);
        }
    }
}
