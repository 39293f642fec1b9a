/*
 * Shows a blocking progress dialog while a share link is built for the pre-buy screen. onStart
 * creates the dialog on first use, stores it on the activity, and shows it if it is hidden. Link
 * creation or an error then dismisses it. A created link is shared as text with the short link and
 * the tracking payload, and an error appears in a failure snack bar.
 */
package app.activity.callbacks;

import android.app.Dialog;
import android.content.Context;

import app.deeplink.intent.ShareLinkBuilder;
import app.dialog.DialogHelper;

import com.google.firebase.dynamiclinks.ShortDynamicLink;

import com.vallevel.rbt.baseline.activities.PreBuyActivity;
import com.vallevel.rbt.baseline.widget.AppSnackBar;

/**
 * Share callback used by prebuy items when generating a share link.
 */
public class PreBuyProgressCallback implements ShareLinkBuilder.ShareCallback {

    public final PreBuyActivity activity;

    public PreBuyProgressCallback(PreBuyActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart() {
        // The dialog is kept on the activity and reused, so repeated shares do not create a new
        // one each time.
        if (activity.dialog == null) {
            activity.dialog = DialogHelper.createBlockingDialog((Context) activity);
        }

        // Checking isShowing avoids calling show again on a dialog that is already on screen when
        // onStart fires a second time.
        if (!activity.dialog.isShowing()) {
            activity.dialog.show();
        }
    }

    @Override
    public void onLinkCreated(ShortDynamicLink callback, Object trackingPayload) {
        Dialog dialog = activity.dialog;

        if (dialog != null && dialog.isShowing()) {
            activity.dialog.dismiss();
        }

        // The tracking payload is passed through unchanged to the share text helper.
        ShareLinkBuilder.shareTextWithLink(activity.getContext(), callback.getShortLink(), trackingPayload);
    }

    @Override
    public void onError(String errorMessage) {
        Dialog dialog = activity.dialog;

        if (dialog != null && dialog.isShowing()) {
            activity.dialog.dismiss();
        }

        activity.showSnackBar(AppSnackBar.Type.FAILURE, errorMessage);
    }
}
