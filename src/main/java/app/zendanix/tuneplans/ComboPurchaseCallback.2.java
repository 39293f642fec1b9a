package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboResponseDTO;

/**
 * Callback for {@link CallerTunePlansFragment2#purchaseCombo} after an unset.
 */
public class ComboPurchaseCallback implements ResultCallback {

    /**
     * Only owner.fragment is used. It is the fragment whose unset led to this purchase.
     */
    public final UnsetRingtoneCallback owner;

    public ComboPurchaseCallback(UnsetRingtoneCallback owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object data) {
        PurchaseComboResponseDTO response = (PurchaseComboResponseDTO) data;
        // A result for a detached fragment is dropped.
        if (!owner.fragment.isAdded()) {
            return;
        }
        CallerTunePlansFragment2.handlePurchaseResponse(owner.fragment, response);
    }

    @Override
    public void onFailure(String message) {
        if (!owner.fragment.isAdded()) {
            return;
        }
        CallerTunePlansFragment2.handlePurchaseFailure(owner.fragment, message);
        // After the shared failure handling, the screen, submit button and add-more badge are
        // redrawn. PurchaseComboCallback5 does not do this.
        owner.fragment.setupScreen();
        owner.fragment.updateSubmitButton();
        owner.fragment.updateAddMoreBadge();
    }
}
