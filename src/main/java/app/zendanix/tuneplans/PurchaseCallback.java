/*
 * Continues a purchase from ProfileTunePlansFragment once the app utility response arrives. It
 * stores that response, along with the chosen tone, pricing, source and service id, on the
 * connector and records the network type on the fragment. It then either buys straight away or
 * asks the user first through a selection dialog, whose listener gets this callback and the
 * response.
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
import com.vallevel.rbt.baseline.widget.AppSnackBar;

import java.util.Map;

public class PurchaseCallback implements ResultCallback {
    public final ProfileTunePlansFragment parentSheet;
    public final RingBackToneDTO ringBackTone;
    public final PricingSubscriptionDTO subscription;
    public final PricingIndividualDTO individualPricing;
    public final String callerSource;
    public final String serviceId;
    public final Map params;

    public PurchaseCallback(ProfileTunePlansFragment owner, RingBackToneDTO selectedTone,
                            PricingSubscriptionDTO subscription, PricingIndividualDTO individual,
                            String callerSource, String serviceId, Map params) {
        this.parentSheet = owner;
        this.ringBackTone = selectedTone;
        this.subscription = subscription;
        this.individualPricing = individual;
        this.callerSource = callerSource;
        this.serviceId = serviceId;
        this.params = params;
    }

    @Override
    public void onSuccess(Object response) {
        AppUtilityDTO utilityResponse = (AppUtilityDTO) response;
        if (this.parentSheet.isAdded()) {
            BaselineApplication.instance.getConnector().appUtility = utilityResponse;
            BaselineApplication.instance.getConnector().setPurchaseDetails(this.ringBackTone, this.subscription, this.individualPricing, null, this.callerSource, this.serviceId);

            // The network type picks the confirmation type: "opt_network" in any letter case, e.g.
            // "OPT_NETWORK", uses the opt type, and any other value uses the non-opt type.
            this.parentSheet.sourceTag = utilityResponse.getNetworkType();
            APIRequestParameters.ConfirmationType confirmation = this.parentSheet.sourceTag.equalsIgnoreCase("opt_network") ? BaselineApplication.instance.getConnector().getOptConfirmationType() : BaselineApplication.instance.getConnector().getNonOptConfirmationType();
            // Buys without asking when the fragment cannot subscribe or the chosen type needs no
            // confirmation for the requested subscription; progress is left on for the purchase.
            if (!this.parentSheet.canSubscribe || !this.parentSheet.isConfirmationRequired(confirmation, this.parentSheet.subscriptionRequested)) {
                this.parentSheet.purchase(this.ringBackTone, this.subscription, this.individualPricing, this.callerSource, this.serviceId);
                return;
            }

            // Otherwise progress is hidden while the user makes a choice in the dialog.
            this.parentSheet.showProgress(false);
            DialogHelper.showSelectionDialog(this.parentSheet.getHostActivity(), this.parentSheet.planDescription, new InlinePurchaseListener(this, utilityResponse));
        }
    }

    @Override
    public void onFailure(String message) {
        if (!this.parentSheet.isAdded()) return;

        // Failures hide progress and show the message, but only while the fragment is attached.
        this.parentSheet.showProgress(false);
        this.parentSheet.showSecondSnackBar(AppSnackBar.Type.FAILURE, message);
    }
}
