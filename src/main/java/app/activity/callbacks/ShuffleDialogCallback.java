/*
 * Handles a dialog on the dynamic shuffle chart screen through the handler's outer reference.
 * Showing the dialog clears the screen's contentId. Both result overloads pass the positive flag
 * and the entered text to showResultAndGoHome, and the four-argument form ignores its extra
 * payload.
 */
package app.activity.callbacks;

import android.content.DialogInterface;

import app.ui.DialogCallback;

import com.vallevel.rbt.baseline.activities.DynamicShuffleChartActivity;

/**
 * {@link DialogCallback} used inside {@link DynamicShuffleChartActivity}.
 */
public class ShuffleDialogCallback implements DialogCallback {

    public final DynamicShuffleChartActivity.DialogHandler activityHolder;

    public ShuffleDialogCallback(DynamicShuffleChartActivity.DialogHandler activityHolder) {
        this.activityHolder = activityHolder;
    }

    @Override
    public void onResult(DialogInterface dialog, boolean positive, String entered, Object payload) {
        DynamicShuffleChartActivity.showResultAndGoHome(activityHolder.outer, positive, entered);
    }

    @Override
    public void onShow(DialogInterface dialog) {
        // contentId is null from the moment the dialog appears, before the user answers.
        activityHolder.outer.contentId = null;
    }

    @Override
    public void onResult(DialogInterface dialog, boolean positive, String entered) {
        DynamicShuffleChartActivity.showResultAndGoHome(activityHolder.outer, positive, entered);
    }
}
