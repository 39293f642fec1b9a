/*
 * Passes a purchase-combo response or a failure message to the static handlers of
 * CallerTunePlansFragment2, but only while that fragment is still added.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboResponseDTO;

/**
 * Purchase-combo callback that hands the result to the fragment's response handlers.
 */
public class PurchaseComboCallback5 implements ResultCallback {

    public final CallerTunePlansFragment2 fragment;

    public PurchaseComboCallback5(CallerTunePlansFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object data) {
        PurchaseComboResponseDTO response = (PurchaseComboResponseDTO) data;
        // The payload is cast to the response type first. A result that arrives after the fragment
        // has detached is then ignored.
        if (!fragment.isAdded()) {
            return;
        }
        CallerTunePlansFragment2.handlePurchaseResponse(fragment, response);
    }

    @Override
    public void onFailure(String message) {
        if (!fragment.isAdded()) {
            return;
        }
        CallerTunePlansFragment2.handlePurchaseFailure(fragment, message);
    }
}
