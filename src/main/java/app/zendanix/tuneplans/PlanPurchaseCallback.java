/*
 * Continues a caller-tune plan purchase once app utility data has loaded. It stores the reply on
 * the connector, records the pending purchase with the selected plan's parent reference, and saves
 * the network type as the fragment's selected mode, which then picks the opt or non-opt
 * confirmation type. When CallerTunePlansFragment.allowsConfirmation returns false it buys
 * straight away through purchaseRingbackForParent with the forwarded callback. Otherwise it hides
 * progress and shows a selection dialog with the plan footer text, answered by
 * InlineConfirmCallback. Failures go to handlePurchaseFailure.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;
import app.dialog.DialogHelper;

import com.vallevel.baseline.http.api_action.dtos.AppUtilityDTO;
import com.vallevel.baseline.http.api_action.dtos.PricingSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.ConfirmationType;
import com.vallevel.rbt.baseline.application.BaselineApplication;

import java.util.Map;

public class PlanPurchaseCallback implements ResultCallback {
    public final CallerTunePlansFragment fragment;
    public final RingBackToneDTO ringBackTone;
    public final PricingSubscriptionDTO subscription;
    public final PricingIndividualDTO pricing;
    public final Map planMap;
    /**
     * Forwarded unchanged to purchaseRingbackForParent, so it receives the purchase result on the
     * direct path.
     */
    public final ResultCallback callback;

    public PlanPurchaseCallback(CallerTunePlansFragment fragment, RingBackToneDTO ringBackTone, PricingSubscriptionDTO subscription,
                                PricingIndividualDTO pricing, Map planMap, ResultCallback callback) {
        this.fragment = fragment;
        this.ringBackTone = ringBackTone;
        this.subscription = subscription;
        this.pricing = pricing;
        this.planMap = planMap;
        this.callback = callback;
    }

    @Override
    public void onSuccess(Object response) {
        AppUtilityDTO dto = (AppUtilityDTO) response;
        if(fragment.isAdded()) {
            BaselineApplication.instance.getConnector().appUtility = dto;
            // The pending purchase is recorded before the decision, so it is stored on both the
            // direct and the dialog path.
            BaselineApplication.instance.getConnector().setPendingPurchase(ringBackTone, subscription, pricing, planMap,
                    fragment.planView.getSelectedPlan().getParentRefId());
            // The mode is written and then read back through getSelectedMode, so the comparison
            // uses whatever value the fragment stores.
            CallerTunePlansFragment.setSelectedMode(fragment,dto.getNetworkType());
            ConfirmationType confirmationType= CallerTunePlansFragment.getSelectedMode(fragment).equalsIgnoreCase("opt_network") ?
                    BaselineApplication.instance.getConnector().getOptConfirmationType() :
                    BaselineApplication.instance.getConnector().getNonOptConfirmationType();
            // Whether an individual plan is selected is passed as the proceed flag for the
            // confirmation check.
            if(!CallerTunePlansFragment.allowsConfirmation(fragment, confirmationType,CallerTunePlansFragment.isIndividualSelected(fragment))) {
                BaselineApplication.instance.getConnector().purchaseRingbackForParent(ringBackTone, subscription, pricing, planMap, null,
                        fragment.planView.getSelectedPlan().getParentRefId(), callback);
            } else {
                fragment.showProgress(false);
                DialogHelper.showSelectionDialog(fragment.getHostActivity(), fragment.planFooterText, new InlineConfirmCallback(PlanPurchaseCallback.this, dto));
            }

        }
    }

    @Override
    public void onFailure(String message) {
        if(fragment.isAdded()) {
            CallerTunePlansFragment.handlePurchaseFailure(fragment, message);
        }
    }
}
