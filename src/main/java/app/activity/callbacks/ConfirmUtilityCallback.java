/*
 * Receives the answer from the purchase confirmation dialog that UtilityCallback opens, keeping
 * that callback and the fetched utility response until the user chooses.
 */
package app.activity.callbacks;

import app.ui.confirmation.PurchaseConfirmDialog;

import com.vallevel.baseline.http.api_action.dtos.AppUtilityDTO;
import com.vallevel.rbt.baseline.activities.MyAccountActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;

public class ConfirmUtilityCallback implements PurchaseConfirmDialog.PurchaseConfirmListener {
    public final UtilityCallback parent;
    public final AppUtilityDTO utility;
    
    public ConfirmUtilityCallback(UtilityCallback parent, AppUtilityDTO utility) {
        this.parent = parent;
        this.utility = utility;
    }
    
    @Override
    public void onCancel() {
        MyAccountActivity.trackSubscriptionEvent(
                parent.activity, "inline", "cancel");
        // UtilityCallback already hid progress before opening the dialog, so on cancel the
        // indicator stays hidden.
        parent.activity.showProgress(false);
    }
    
    @Override
    public void onContinue() {
        parent.activity.showProgress(true);
        parent.activity.trackPaymentEvent("inline", "yes");
        // The utility goes onto the shared connector before the consent check starts, so it is in
        // place for that step.
        BaselineApplication.instance.getConnector().appUtility = utility;
        parent.activity.checkThirdPartyConsent();
    }
}
