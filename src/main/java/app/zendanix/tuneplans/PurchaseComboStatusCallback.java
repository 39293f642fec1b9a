/*
 * Passes a combo purchase result for the given host to ConsentHost's static handlers: the response
 * to the combo handler, a failure message to showErrorAndHide. Nothing runs once the host is
 * detached.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboResponseDTO;

public class PurchaseComboStatusCallback implements ResultCallback<PurchaseComboResponseDTO> {

    public final ConsentHost fragment;

    public PurchaseComboStatusCallback(ConsentHost fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(PurchaseComboResponseDTO data) {
        if (!fragment.isAdded()) return;
        ConsentHost.handleComboResponse(fragment, data);
    }

    @Override
    public void onFailure(String message) {
        if (!fragment.isAdded()) return;
        ConsentHost.showErrorAndHide(fragment, message);
    }
}
