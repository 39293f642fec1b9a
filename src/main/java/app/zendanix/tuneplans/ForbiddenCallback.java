/*
 * Listens to a single-button info dialog and, when the user presses OK, hides the progress
 * indicator on the plans sheet.
 */
package app.zendanix.tuneplans;

import app.ui.confirmation.SingleButtonInfoDialog;

public class ForbiddenCallback implements SingleButtonInfoDialog.SingleButtonInfoListener {

    public final SetNameTunePlansBottomSheet fragment;

    public ForbiddenCallback(SetNameTunePlansBottomSheet fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onOk() {
        fragment.showProgress(false);
    }
}
