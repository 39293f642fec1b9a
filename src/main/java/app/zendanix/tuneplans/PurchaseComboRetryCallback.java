/*
 * Passes a combo purchase result on the name-tune plans sheet to TuneStepFragment's static
 * handlers: the response on success, the message on failure. Nothing runs once the sheet is
 * detached.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboResponseDTO;

public class PurchaseComboRetryCallback implements ResultCallback<PurchaseComboResponseDTO> {

    public final SetNameTunePlansBottomSheet fragment;

    public PurchaseComboRetryCallback(SetNameTunePlansBottomSheet fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(PurchaseComboResponseDTO data) {
        if (!fragment.isAdded()) return;
        TuneStepFragment.handlePurchaseResponse(fragment, data);
    }

    @Override
    public void onFailure(String message) {
        if (!fragment.isAdded()) return;
        TuneStepFragment.showFailure(fragment, message);
    }
}
