/*
 * Handles an unset result for a ConsentHost screen. When setting is true, it clears subscribed and
 * continues to the extras check and purchase for the stored plan, with PurchaseComboCallback
 * taking that result. Otherwise it hides progress, shows the unset success snack bar and calls
 * bind on the host's ringBackToneCallback. Failures go to ConsentHost.showErrorAndHide, and
 * nothing runs once the host is detached.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;

import com.vallevel.rbt.baseline.dialog.custom.GiftnNormalPlanConfirmDialog;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.du.R;

import java.util.List;

public class UnsetPlanCallback implements ResultCallback<List<String>> {

    public final ConsentHost fragment;
    public final boolean setting;
    public final GiftnNormalPlanConfirmDialog.PLAN plan;

    public UnsetPlanCallback(ConsentHost fragment, boolean setting, GiftnNormalPlanConfirmDialog.PLAN plan) {
        this.fragment = fragment;
        this.setting = setting;
        this.plan = plan;
    }

    @Override
    public void onSuccess(List<String> data) {
        if (!fragment.isAdded()) return;
        if(setting) {
            fragment.subscribed = false;
            fragment.checkExtrasAndPurchase(plan, new PurchaseComboCallback(this));
        } else {
            fragment.showProgress(false);
            fragment.showSecondSnackBar(AppSnackBar.Type.SUCCESS, fragment.getString(R.string.unset_success_message));
            fragment.ringBackToneCallback.bind(fragment, fragment.ringBackTone);
        }
    }

    @Override
    public void onFailure(String message) {
        if (!fragment.isAdded()) return;
        ConsentHost.showErrorAndHide(fragment, message);
    }
}
