/*
 * Continues checkExtrasAndPurchase after the connector checks availability for several upgrade
 * pricings. Loaded pricings are shown in a dialog, and the answer goes to
 * ExtrasSelectionItemListener. The stored callback is passed through so it receives the final
 * purchase result.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;
import app.dialog.DialogHelper;

import app.tones.sdk.client.helper.PricingListener;

import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;
import com.vallevel.rbt.baseline.dialog.custom.GiftnNormalPlanConfirmDialog;

import java.util.List;

public class ExtrasSelectionListener implements PricingListener {

	public final ConsentHost host;
	public final ResultCallback callback;
	public final List<PricingIndividualDTO> extras;

	public ExtrasSelectionListener(ConsentHost host, ResultCallback callback, List<PricingIndividualDTO> pricingList) {
		this.host = host;
		this.callback = callback;
		this.extras = pricingList;
	}

	@Override
	public void onPricingLoaded(List<PricingIndividualDTO> pricingIndividualDTOS) {
		DialogHelper.showPricingDialog(host.getHostActivity(),
				pricingIndividualDTOS, new ExtrasSelectionItemListener(this));
	}

	@Override
	public void onPricingUpdated(List<PricingIndividualDTO> pricingIndividualDTOS) {
		// This path skips the dialog and records the first pricing of the list given at
		// construction, not the list received here, before buying with the NORMAL plan.
		host.subscriptionSelected = true;
		host.sendSubscriptionChoice(extras.get(0).getCatalogSubscriptionId(), true);
		host.requestPurchase(GiftnNormalPlanConfirmDialog.PLAN.NORMAL, callback);
	}
}
