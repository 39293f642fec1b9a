/*
 * Handles the result of unsetting the current subscription for CallerTunePlansFragment.
 * isSetAction chooses what follows a success: either start a purchase, or finish with a success
 * snack bar and hand the tune back through the fragment's callback. Both outcomes are ignored once
 * the fragment is detached.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.du.R;

import java.util.List;

public class UnsetSubscriptionCallback implements ResultCallback<List<String>> {

    public final CallerTunePlansFragment fragment;
    public final boolean isSetAction;

    public UnsetSubscriptionCallback(CallerTunePlansFragment fragment, boolean isSetAction) {
        this.fragment = fragment;
        this.isSetAction = isSetAction;
    }

    @Override
    public void onSuccess(List<String> result) {
        if (fragment.isAdded()) {
            if (isSetAction) {
                // The unset succeeded, so the fragment's active flag is cleared before the
                // purchase starts.
                fragment.isRbtActive = false;
                fragment.startPurchase(new PurchaseResultCallback(this));
            } else {
                fragment.showProgress(false);
                fragment.showSecondSnackBar(AppSnackBar.Type.SUCCESS, fragment.getString(R.string.unset_success_message));
                // Passes the unset tune to the fragment's Binder, which ends the flow.
                fragment.callback.bind(fragment, fragment.ringBackTone);
            }
        }
    }

    @Override
    public void onFailure(String message) {
        if (fragment.isAdded()) {
            // In both modes, failures go through the same handler that purchase failures use.
            CallerTunePlansFragment.handlePurchaseFailure(fragment, message);
        }
    }
}
