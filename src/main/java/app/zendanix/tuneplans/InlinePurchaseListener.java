/*
 * Answers the inline purchase confirmation dialog for a PurchaseCallback owner. Cancel logs the
 * choice and hides progress. Continue shows progress, logs the choice, stores the app utility on
 * the shared connector and starts the purchase again with the details the owner saved.
 */
package app.zendanix.tuneplans;

import app.ui.confirmation.PurchaseConfirmDialog;

import com.vallevel.baseline.http.api_action.dtos.AppUtilityDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;

public class InlinePurchaseListener implements PurchaseConfirmDialog.PurchaseConfirmListener {
    public final PurchaseCallback owner;
    public final AppUtilityDTO appUtility;

    public InlinePurchaseListener(PurchaseCallback owner, AppUtilityDTO appUtility) {
        this.owner = owner;
        this.appUtility = appUtility;
    }

    @Override
    public void onCancel() {
        // Both answers do nothing once the owner's sheet has been detached.
        if (owner.parentSheet.isAdded()) {
            owner.parentSheet.logSelectionEvent("inline", "cancel");
            owner.parentSheet.showProgress(false);
        }
    }

    @Override
    public void onContinue() {
        if (owner.parentSheet.isAdded()) {
            owner.parentSheet.showProgress(true);
            owner.parentSheet.logSelectionEvent("inline", "yes");
            // The app utility is placed on the connector before purchase is called, so it is
            // already set when that call runs.
            BaselineApplication.instance.getConnector().appUtility = appUtility;
            owner.parentSheet.purchase(owner.ringBackTone, owner.subscription, owner.individualPricing, owner.callerSource, owner.serviceId);
        }
    }
}
