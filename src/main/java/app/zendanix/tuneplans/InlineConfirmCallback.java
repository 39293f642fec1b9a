/*
 * Answers the purchase confirmation dialog for a plan purchase made through PlanPurchaseCallback,
 * whose fields supply the purchase arguments. Cancel reports an inline cancel and hides progress.
 * Continue shows progress, reports an inline yes, stores the saved utility data on the connector
 * and purchases for a parent.
 */
package app.zendanix.tuneplans;

import app.ui.confirmation.PurchaseConfirmDialog;

import com.vallevel.baseline.http.api_action.dtos.AppUtilityDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;

import java.util.Map;

public class InlineConfirmCallback implements PurchaseConfirmDialog.PurchaseConfirmListener {

    public final PlanPurchaseCallback handler;
    public final AppUtilityDTO utility;

    public InlineConfirmCallback(PlanPurchaseCallback handler, AppUtilityDTO utility) {
        this.handler = handler;
        this.utility = utility;
    }

    @Override
    public void onCancel() {
        if (!handler.fragment.isAdded()) return;
        CallerTunePlansFragment.reportOnlineResult(handler.fragment,"inline", "cancel");
        handler.fragment.showProgress(false);
    }

    @Override
    public void onContinue() {
        if (!handler.fragment.isAdded()) return;
        handler.fragment.showProgress(true);
        handler.fragment.reportResult("inline", "yes");
        BaselineApplication.instance.getConnector().appUtility = utility;
        // The parent reference id is read from the plan selected at the moment the user continues,
        // not when the dialog opened.
        BaselineApplication.instance.getConnector().purchaseRingbackForParent(
                handler.ringBackTone,
                handler.subscription,
                handler.pricing,
                handler.planMap,
                (Map) null,
                handler.fragment.planView.getSelectedPlan().getParentRefId(),
                handler.callback
        );
    }
}
