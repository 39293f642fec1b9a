/*
 * Applies the user's choice from the pricing dialog opened by MultiPlanCallback. A confirmed
 * pricing becomes the fragment's individual pricing, is reported to analytics, and is bought with
 * the original purchase callback. Cancelling reports a declined selection with no subscription id.
 */
package app.zendanix.tuneplans;

import app.ui.confirmation.ShuffleUpgradeDialog;

import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;

/**
 * Callback to handle selection of a plan from the pricing dialog
 */
public class PlanSelectionCallback implements ShuffleUpgradeDialog.ShuffleUpgradeListener {
    public final MultiPlanCallback multiPlanCallback;

    public PlanSelectionCallback(MultiPlanCallback multiPlanCallback) {
        this.multiPlanCallback = multiPlanCallback;
    }

    @Override
    public void onConfirm(PricingIndividualDTO pricingIndividualDTO) {
        CallerTunePlansFragment fragment = multiPlanCallback.fragment;
        fragment.individualSelected = true;
        // Set before submitPurchase, so this choice is kept instead of the plan view's pricing
        // when no plans are listed.
        fragment.individualPricing = pricingIndividualDTO;
        fragment.submitSelection(pricingIndividualDTO.getCatalogSubscriptionId(), true);
        multiPlanCallback.fragment.submitPurchase(multiPlanCallback.callback);
    }

    @Override
    public void onCancel() {
        CallerTunePlansFragment.reportSelection(multiPlanCallback.fragment, null, false);
    }
}
