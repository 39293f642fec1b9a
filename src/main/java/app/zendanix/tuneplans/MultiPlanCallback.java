/*
 * Continues a purchase after the connector checks availability for several individual pricings.
 * When pricing loads, a pricing dialog lets the user choose, and PlanSelectionCallback handles
 * that choice. When pricing is reported as updated instead, the first offered pricing is reported
 * and the purchase goes ahead without a dialog.
 */
package app.zendanix.tuneplans;

import app.tones.sdk.client.helper.PricingListener;

import app.dialog.DialogHelper;
import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;

import java.util.List;

/**
 * Class to handle the pricing check when several plans
 * are available at set/manage
 */
public class MultiPlanCallback implements PricingListener {
    public final CallerTunePlansFragment fragment;
    public final ResultCallback callback;
    public final List extras;

    public MultiPlanCallback(CallerTunePlansFragment fragment, ResultCallback pcCallback, List pricingIndividualDTOS) {
        this.fragment = fragment;
        this.callback = pcCallback;
        this.extras = pricingIndividualDTOS;
    }

    @Override
    public void onPricingLoaded(List<PricingIndividualDTO> pricingIndividualDTOList) {
        DialogHelper.showPricingDialog(fragment.getAttachedContext(), pricingIndividualDTOList, new PlanSelectionCallback(this));
    }

    @Override
    public void onPricingUpdated(List<PricingIndividualDTO> pricingIndividualDTOs) {
        // startPurchase builds this callback only with more than one pricing, so get(0) is in
        // range; individualPricing is not set on this path.
        fragment.individualSelected = true;
        fragment.submitSelection(((PricingIndividualDTO) (extras.get(0))).getCatalogSubscriptionId(), true);
        fragment.submitPurchase(callback);
    }
}
