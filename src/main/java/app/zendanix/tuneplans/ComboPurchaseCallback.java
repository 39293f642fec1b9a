package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboResponseDTO;

/**
 * Sends the combo purchase result to the fragment's shared purchase handlers. The result is
 * dropped if the fragment has been detached by the time it arrives.
 */
public class ComboPurchaseCallback implements ResultCallback<PurchaseComboResponseDTO> {

    public final CallerTunePlansFragment fragment;

    public ComboPurchaseCallback(CallerTunePlansFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(PurchaseComboResponseDTO result) {
        if (fragment.isAdded()) {
            fragment.handlePurchaseResponse(result);
        }
    }

    @Override
    public void onFailure(String message) {
        if (fragment.isAdded()) {
            fragment.handlePurchaseFailure(message);
        }
    }
}
