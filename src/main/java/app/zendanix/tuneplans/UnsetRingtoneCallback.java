/*
 * Handles the result of an unset request on CallerTunePlansFragment2 and does nothing once the
 * fragment has detached. Failures go to the fragment's shared purchase-failure handler, the same
 * one used for purchase-combo errors.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;

import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.du.R;

import java.util.List;

/**
 * Unset result callback: with {@code unsetAll} it follows up with a purchase-combo
 * call, otherwise it shows the success message and reports back to the listener.
 */
public class UnsetRingtoneCallback implements ResultCallback {

    public final boolean unsetAll;
    public final CallerTunePlansFragment2 fragment;

    public UnsetRingtoneCallback(CallerTunePlansFragment2 fragment, boolean unsetAll) {
        this.fragment = fragment;
        this.unsetAll = unsetAll;
    }

    @Override
    public void onSuccess(Object data) {
        List<?> cleared = (List<?>) data;
        if (!fragment.isAdded()) {
            return;
        }

        if (unsetAll) {
            // subscribed is cleared before the combo call, and the progress indicator is not
            // hidden on this path. The follow-up result goes to a ComboPurchaseCallback built
            // around this callback.
            fragment.subscribed = false;
            fragment.purchaseCombo(new ComboPurchaseCallback(this));
        } else {
            fragment.showProgress(false);
            fragment.showSecondSnackBar(AppSnackBar.Type.SUCCESS,
                    fragment.getString(R.string.unset_success_message));
            // After the success message, the originally requested tone is reported to the result
            // listener through bind.
            fragment.resultListener.bind(fragment, fragment.requestedRingBackTone);
        }
    }

    @Override
    public void onFailure(String message) {
        if (!fragment.isAdded()) {
            return;
        }
        CallerTunePlansFragment2.handlePurchaseFailure(fragment, message);
    }
}
