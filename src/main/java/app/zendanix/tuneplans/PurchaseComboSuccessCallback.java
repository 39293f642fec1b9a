/*
 * Handles the combo purchase started by SetPlanCallback, acting on that callback's sheet. Success
 * hands the response to TuneStepFragment. Failure shows the message there, then rebuilds the
 * views, the set button state and the add-more badge. Both return early once the sheet is
 * detached.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboResponseDTO;

public class PurchaseComboSuccessCallback implements ResultCallback<PurchaseComboResponseDTO> {

    public final SetPlanCallback fragment;

    public PurchaseComboSuccessCallback(SetPlanCallback fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(PurchaseComboResponseDTO data) {
        if (!fragment.fragment.isAdded()) return;
        TuneStepFragment.handlePurchaseResponse(fragment.fragment, data);
    }

    @Override
    public void onFailure(String message) {
        if (!fragment.fragment.isAdded()) return;
        TuneStepFragment.showFailure(fragment.fragment, message);
        fragment.fragment.setUpViews();
        fragment.fragment.updateSetButtonState();
        fragment.fragment.updateAddMoreBadge();
    }
}
