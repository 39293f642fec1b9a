/*
 * Receives pricing availability results for the upgrade extras, which the bottom sheet's
 * checkExtrasAndPurchase requests when it has more than one extra. A loaded list opens the pricing
 * dialog, with an ExtrasPickCallback for the choice. An updated list skips the dialog and buys
 * straight away.
 */
package app.zendanix.tuneplans;

import app.tones.sdk.client.helper.PricingListener;
import app.net.callback.ResultCallback;
import app.dialog.DialogHelper;

import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;

import java.util.List;

/**
 * Handles the individual pricing options loaded for a plan upgrade.
 */
public class ExtrasSelectionCallback implements PricingListener {

  public final SetNameTunePlansBottomSheet fragment;
  public final ResultCallback callback;
  public final List extras;

  public ExtrasSelectionCallback(SetNameTunePlansBottomSheet listener,
     ResultCallback callback,
     List extras) {
    this.fragment = listener;
    this.callback = callback;
    this.extras = extras;
  }

  @Override
  public void onPricingLoaded(List<PricingIndividualDTO> pricingIndividualDTOS) {
    DialogHelper.showPricingDialog(fragment.getHostActivity(), pricingIndividualDTOS,
       new ExtrasPickCallback(this));
  }

  @Override
  public void onPricingUpdated(List<PricingIndividualDTO> pricingIndividualDTOS) {
    fragment.needsConfirmation = true;
    // This reads the extras stored at construction, not the list passed in, so the first stored
    // extra decides the reported offer id.
    fragment.sendEvent(
       ((PricingIndividualDTO) extras.get(0)).getCatalogSubscriptionId(), true);
    fragment.loadPurchaseCombo(callback);
  }
}
