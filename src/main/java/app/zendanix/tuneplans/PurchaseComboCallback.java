/*
 * Handles the combo purchase started by UnsetPlanCallback after a tune is unset, acting on that
 * callback's host screen. Success passes the response to the host's combo handler. Failure shows
 * the error and hides, then refreshes the state, set button and add-more badge. Both return early
 * once the host is detached.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboResponseDTO;

public class PurchaseComboCallback implements ResultCallback<PurchaseComboResponseDTO> {

    public final UnsetPlanCallback fragment;

    public PurchaseComboCallback(UnsetPlanCallback fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(PurchaseComboResponseDTO data) {
        if (!fragment.fragment.isAdded()) return;
        ConsentHost.handleComboResponse(fragment.fragment, data);
    }

    @Override
    public void onFailure(String message) {
        if (!fragment.fragment.isAdded()) return;
        ConsentHost.showErrorAndHide(fragment.fragment, message);
        fragment.fragment.refreshState();
        fragment.fragment.updateSetButton();
        fragment.fragment.updateAddMoreBadge();
    }
}
