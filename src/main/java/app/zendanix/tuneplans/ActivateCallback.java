/*
 * Handles the app utility response that comes before a ring-back purchase on the plans screen. On
 * success it stores the data on the shared connector, calls autoPurchaseRingback, records the
 * network type as the selected mode, and picks the opt or non-opt confirmation type from that
 * mode. When a confirmation is needed, a selection dialog opens and InlineCancelCallback later
 * finishes the purchase from this object's fields. Otherwise purchaseRingback runs at once. Both
 * methods return early once the fragment is detached.
 */
package app.zendanix.tuneplans;

import app.dialog.DialogHelper;
import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.AppUtilityDTO;
import com.vallevel.baseline.http.api_action.dtos.PricingSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import com.vallevel.rbt.baseline.application.BaselineApplication;

import java.util.Map;

public class ActivateCallback implements ResultCallback<AppUtilityDTO> {

    public final CallerTunePlansFragment fragment;
    public final RingBackToneDTO ringBackTone;
    public final PricingSubscriptionDTO subscription;
    public final PricingIndividualDTO pricing;
    /**
     * Raw request parameters, passed as the same reference to autoPurchaseRingback and to both
     * purchaseRingback calls.
     */
    public final Map params;
    /**
     * Receives the purchaseRingback outcome, whether the purchase starts directly or through the
     * dialog.
     */
    public final ResultCallback callback;

    public ActivateCallback(CallerTunePlansFragment fragment,
                     RingBackToneDTO ringBackTone,
                     PricingSubscriptionDTO subscription,
                     PricingIndividualDTO pricing,
                     Map params,
                     ResultCallback callback) {
        this.fragment = fragment;
        this.ringBackTone = ringBackTone;
        this.subscription = subscription;
        this.pricing = pricing;
        this.params = params;
        this.callback = callback;
    }


    @Override
    public void onSuccess(AppUtilityDTO data) {
        // A late response must not touch a fragment that has left its activity.
        if (!fragment.isAdded()) return;
        BaselineApplication.instance.getConnector().appUtility = data;
        BaselineApplication.instance.getConnector().autoPurchaseRingback(ringBackTone, subscription, pricing, params);
        // The network type from the response becomes the mode that the next check compares,
        // ignoring case, with opt_network.
        CallerTunePlansFragment.setSelectedMode(fragment, data.getNetworkType());
        APIRequestParameters.ConfirmationType type;
        if (CallerTunePlansFragment.getSelectedMode(fragment).equalsIgnoreCase("opt_network")) {
            type = BaselineApplication.instance.getConnector().getOptConfirmationType();
        } else {
            type = BaselineApplication.instance.getConnector().getNonOptConfirmationType();
        }
        // Ask the user to confirm first when the confirmation type requires it
        if (CallerTunePlansFragment.allowsConfirmation(fragment, type, CallerTunePlansFragment.isIndividualSelected(fragment))) {
            fragment.showProgress(false);
            // Progress is hidden while the dialog waits; this callback and the data are handed
            // over so the purchase can resume on continue.
            DialogHelper.showSelectionDialog(fragment.getHostActivity(), fragment.planFooterText, new InlineCancelCallback(this, data));
        } else {
            // No confirmation is needed, so the purchase starts immediately with null as its fifth
            // argument.
            BaselineApplication.instance.getConnector().purchaseRingback(
                    ringBackTone,
                    subscription,
                    pricing,
                    params,
                    null,
                    callback
            );
        }
    }

    @Override
    public void onFailure(String message) {
        if (!fragment.isAdded()) return;
        CallerTunePlansFragment.handlePurchaseFailure(fragment, message);
    }
}
