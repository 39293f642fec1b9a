/*
 * Wraps share-link creation in a blocking progress dialog. onStart shows the dialog, creating it
 * the first time. onLinkCreated or onError then dismisses it and either shares the short link as
 * text or shows a failure snackbar. The dialog is stored on the fragment, so later starts reuse
 * the same instance.
 */
package app.ui.home;

import android.content.Context;

import com.google.firebase.dynamiclinks.ShortDynamicLink;
import app.deeplink.intent.ShareLinkBuilder;
import app.dialog.DialogHelper;

import com.vallevel.rbt.baseline.widget.AppSnackBar;

public class DialogRequestCallback implements ShareLinkBuilder.ShareCallback {

    public final ActivityRbtFragment fragment;

    public DialogRequestCallback(ActivityRbtFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStart() {
        if (fragment.progressDialog == null) {
            fragment.progressDialog = DialogHelper.createBlockingDialog((Context) fragment.getHostActivity());
        }
        if (!fragment.progressDialog.isShowing()) {
            fragment.progressDialog.show();
        }
    }

    @Override
    public void onLinkCreated(final ShortDynamicLink link, final Object identifier) {
        // The link can arrive after the fragment is detached, so dismissing and sharing are
        // skipped once it is no longer added.
        if (!fragment.isAdded()) {
            return;
        }
        if (fragment.progressDialog != null) {
            if (fragment.progressDialog.isShowing()) {
                fragment.progressDialog.dismiss();
            }
        }

        ShareLinkBuilder.shareTextWithLink(fragment.getAttachedContext(), link.getShortLink(), identifier);
    }

    @Override
    public void onError(final String errorMessage) {
        if (!fragment.isAdded()) {
            return;
        }
        if (fragment.progressDialog != null) {
            if (fragment.progressDialog.isShowing()) {
                fragment.progressDialog.dismiss();
            }
        }
        fragment.showSecondSnackBar(AppSnackBar.Type.FAILURE, errorMessage);
    }
}
