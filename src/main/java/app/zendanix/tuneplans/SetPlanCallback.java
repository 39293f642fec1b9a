/*
 * Handles the result of setting or unsetting a plan on the name-tune plans sheet. When unset is
 * true, it clears isTuneSet and goes on to the extras check and purchase, with
 * PurchaseComboSuccessCallback taking that result. Otherwise it hides progress, shows the unset
 * success snack bar and calls the listener's bind, which ends the flow. Failures go to
 * TuneStepFragment.showFailure, and nothing runs once the sheet is detached.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;

import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.du.R;

import java.util.List;

public class SetPlanCallback implements ResultCallback<List<String>> {

    public final SetNameTunePlansBottomSheet fragment;
    public final boolean unset;

    public SetPlanCallback(SetNameTunePlansBottomSheet fragment, boolean unset) {
        this.fragment = fragment;
        this.unset = unset;
    }

    @Override
    public void onSuccess(List<String> data) {
        if (!fragment.isAdded()) return;
        if(unset) {
            fragment.isTuneSet = false;
            fragment.checkExtrasAndPurchase(new PurchaseComboSuccessCallback(this));
        } else {
            fragment.showProgress(false);
            fragment.showSecondSnackBar(AppSnackBar.Type.SUCCESS, fragment.getString(R.string.unset_success_message));
            fragment.listener.bind(fragment, fragment.ringBackTone);
        }
    }

    @Override
    public void onFailure(String message) {
        if (!fragment.isAdded()) return;
        TuneStepFragment.showFailure(fragment, message);
    }
}
