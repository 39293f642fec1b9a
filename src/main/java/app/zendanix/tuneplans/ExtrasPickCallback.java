/*
 * Acts on the user's choice in the upgrade pricing dialog, working through the bottom sheet and
 * result callback held by the ExtrasSelectionCallback that created it. Confirming buys the picked
 * plan, and cancelling only records an event with no offer.
 */
package app.zendanix.tuneplans;

import app.ui.confirmation.ShuffleUpgradeDialog;

import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;

/**
 * Handles the user's choice in the plan upgrade dialog.
 */
public class ExtrasPickCallback implements ShuffleUpgradeDialog.ShuffleUpgradeListener {

  public final ExtrasSelectionCallback selectionCallback;

  public ExtrasPickCallback(ExtrasSelectionCallback selectionCallback) {
    this.selectionCallback = selectionCallback;
  }

  @Override
  public void onConfirm(PricingIndividualDTO pricingIndividualDTOs) {

    // These are set before loadPurchaseCombo runs because it keeps this individualPricing, and the
    // purchase step later passes needsConfirmation to shouldConfirm.
    selectionCallback.fragment.needsConfirmation = true;
    selectionCallback.fragment.individualPricing = pricingIndividualDTOs;
    selectionCallback.fragment.sendEvent(pricingIndividualDTOs.getCatalogSubscriptionId(), true);
    selectionCallback.fragment.loadPurchaseCombo(selectionCallback.callback);
  }

  @Override
  public void onCancel() {
    SetNameTunePlansBottomSheet.notifyEvent(
       selectionCallback.fragment, null, false);
  }
}
