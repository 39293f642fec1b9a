/*
 * Handles a reply for ProfileFragment. On success it shows the unsubscribe view with the
 * fragment's listener, or hides it, according to the connector's canUnsubscribe(). It then stops
 * the progress indicator and opens an action dialog with the unsubscribe confirmation message and
 * an UnsubscribeConfirmListener. On failure it stops the progress and shows a failure snackbar.
 */
package app.ui.home;

import android.view.View;

import app.dialog.DialogHelper;
import app.net.callback.ResultCallback;

import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.du.R;

public class UnsubscribeCallback implements ResultCallback {

    public final ProfileFragment owner;

    public UnsubscribeCallback(ProfileFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object result) {
        Boolean canUnsubscribe = (Boolean) result;

        if (BaselineApplication.instance.getConnector().canUnsubscribe()) {
            // The view listener is attached only on the branch that makes the view visible.
            owner.unsubscribeView.setListener(owner.viewListener);
            owner.unsubscribeView.setVisibility(View.VISIBLE);
        } else {
            owner.unsubscribeView.setVisibility(View.GONE);
        }
        owner.showProgress(false);

        DialogHelper.showActionDialog(
                owner.getHostActivity(),
                owner.getString(R.string.unsubscribe_confirm_message),
                new UnsubscribeConfirmListener(this)
        );
    }

    @Override
    public void onFailure(String message) {
        owner.showProgress(false);
        owner.showSecondSnackBar(AppSnackBar.Type.FAILURE, message);
    }
}
