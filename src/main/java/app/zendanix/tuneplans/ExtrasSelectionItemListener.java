/*
 * Receives the user's answer from the upgrade dialog that ExtrasSelectionListener opens, and
 * applies it to that listener's ConsentHost. Confirming stores the chosen pricing, marks the
 * upgrade as selected, records it and reruns requestPurchase with the NORMAL plan and the original
 * callback. Cancelling only records a declined upgrade.
 */
package app.zendanix.tuneplans;

import app.ui.confirmation.ShuffleUpgradeDialog;

import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;
import com.vallevel.rbt.baseline.dialog.custom.GiftnNormalPlanConfirmDialog;

public class ExtrasSelectionItemListener implements ShuffleUpgradeDialog.ShuffleUpgradeListener {

	public final ExtrasSelectionListener listener;

	public ExtrasSelectionItemListener(ExtrasSelectionListener selectionListener) {
		this.listener = selectionListener;
	}

	@Override
	public void onConfirm(PricingIndividualDTO dto) {
		listener.host.subscriptionSelected = true;
		listener.host.pricingIndividual = dto;
		listener.host.sendSubscriptionChoice(dto.getCatalogSubscriptionId(), true);
		listener.host.requestPurchase(GiftnNormalPlanConfirmDialog.PLAN.NORMAL, listener.callback);
	}

	@Override
	public void onCancel() {
		listener.host.sendSubscriptionChoice(null, false);
	}
}
