/*
 * Answers the purchase confirmation dialog opened by ActivateCallback, taking the tone,
 * subscription, pricing, parameters and result callback from it. Cancel reports an inline cancel
 * and hides progress. Continue shows progress, reports an inline yes, stores the saved utility
 * data on the connector and starts the purchase. Both return early once the plans fragment is
 * detached.
 */
package app.zendanix.tuneplans;

import app.ui.confirmation.PurchaseConfirmDialog;

import com.vallevel.baseline.http.api_action.dtos.AppUtilityDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;

public class InlineCancelCallback implements PurchaseConfirmDialog.PurchaseConfirmListener {

    /**
     * Holds the ActivateCallback, so fragment.fragment below is the plans screen.
     */
    public final ActivateCallback fragment;
    public final AppUtilityDTO utility;

    public InlineCancelCallback(ActivateCallback fragment, AppUtilityDTO utility) {
        this.fragment = fragment;
        this.utility = utility;
    }

    @Override
    public void onCancel() {
        if (!fragment.fragment.isAdded()) return;
        CallerTunePlansFragment.reportOnlineResult(fragment.fragment,"inline", "cancel");
        fragment.fragment.showProgress(false);
    }

    @Override
    public void onContinue() {
        if (!fragment.fragment.isAdded()) return;
        fragment.fragment.showProgress(true);
        fragment.fragment.reportResult("inline", "yes");
        BaselineApplication.instance.getConnector().appUtility = utility;

        BaselineApplication.instance.getConnector().purchaseRingback(
                fragment.ringBackTone,
                fragment.subscription,
                fragment.pricing,
                fragment.params,
                null,
                fragment.callback
        );
    }
}
