/*
 * Reacts to a dialog shown by the pre-buy screen, reaching the activity through the handler's
 * outer reference. Showing the dialog releases the screen's audio helper. Closing it through
 * either result overload clears loadedForService, and if the user acted on the dialog the screen
 * also goes back.
 */
package app.activity.callbacks;

import android.content.DialogInterface;

import app.ui.DialogCallback;

import com.vallevel.rbt.baseline.activities.PreBuyActivity;

/**
 * Dialog callback used by {@link PreBuyActivity}.
 */
public class PreBuyDialogCallback implements DialogCallback {

    public final PreBuyActivity.DialogHandler activityHolder;

    public PreBuyDialogCallback(PreBuyActivity.DialogHandler activityHolder) {
        this.activityHolder = activityHolder;
    }

    @Override
    public void onResult(DialogInterface dialog, boolean byAction, String entity, Object extra) {
        PreBuyActivity activity = activityHolder.outer;
        // loadedForService is cleared on every close, with or without an action, before any back
        // navigation.
        activity.loadedForService = false;

        if (byAction) {
            // A close without an action leaves the screen open.
            activity.onBackPressed();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        activityHolder.outer.getAudioHelper().release();
    }

    @Override
    public void onResult(DialogInterface dialog, boolean byAction, String entity) {
        PreBuyActivity activity = activityHolder.outer;
        activity.loadedForService = false;

        if (byAction) {
            activity.onBackPressed();
        }
    }
}
