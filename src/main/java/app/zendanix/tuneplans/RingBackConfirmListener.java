/*
 * Holds every argument of a ring-back purchase while PurchaseConfirmDialog waits for an answer.
 * Cancel sends a consent cancel event and hides progress. Continue shows progress, logs the
 * choice, puts utility on the shared connector and calls purchaseRingbackForParent, and callback
 * receives the outcome.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;
import app.ui.confirmation.PurchaseConfirmDialog;

import com.vallevel.baseline.http.api_action.dtos.AppUtilityDTO;
import com.vallevel.baseline.http.api_action.dtos.PricingSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;

import java.util.Map;

public class RingBackConfirmListener implements PurchaseConfirmDialog.PurchaseConfirmListener {
    public final SetNameTunePlansBottomSheet fragment;
    public final AppUtilityDTO utility;
    public final RingBackToneDTO ringBackTone;
    public final PricingSubscriptionDTO subscription;
    public final PricingIndividualDTO individual;
    public final Map paramsMap;
    public final Map extraParams;
    public final ResultCallback callback;

    public RingBackConfirmListener(SetNameTunePlansBottomSheet fragment,
                                   AppUtilityDTO utility, RingBackToneDTO ringBackTone,
                                   PricingSubscriptionDTO subscription,
                                   PricingIndividualDTO individual, Map paramsMap,
                                   Map extraParams,
                                   ResultCallback callback) {
        this.fragment = fragment;
        this.utility = utility;
        this.ringBackTone = ringBackTone;
        this.subscription = subscription;
        this.individual = individual;
        this.paramsMap = paramsMap;
        this.extraParams = extraParams;
        this.callback = callback;
    }

    @Override
    public void onCancel() {
        // The user can answer after the sheet has been detached; in that case nothing is logged or
        // changed.
        if (!this.fragment.isAdded())
            return;
        SetNameTunePlansBottomSheet.sendConsentEvent(this.fragment, "inline", "cancel");
        this.fragment.showProgress(false);

    }


    @Override
    public void onContinue() {
        if (!this.fragment.isAdded())
            return;
        this.fragment.showProgress(true);
        this.fragment.sendEventWithPlan("inline", "yes");
        // utility reaches the connector through its shared field rather than as an argument, and
        // it is assigned before the purchase call starts.
        BaselineApplication.instance.getConnector().appUtility = this.utility;
        // The parent reference id is read from planView when Continue is pressed, not when the
        // listener is built, so a plan changed while the dialog was open is the one used.
        BaselineApplication.instance.
                getConnector().
                purchaseRingbackForParent(this.ringBackTone, this.subscription, this.individual, this.paramsMap, this.extraParams, this.fragment.planView.getSelectedPlan().getParentRefId(), this.callback);
    }
}
