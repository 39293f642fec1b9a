package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboResponseDTO;

/**
 * Sends the combo purchase result to the fragment's shared purchase handlers. The result is
 * dropped if the fragment has been detached by the time it arrives.
 * Also the callback for {@link CallerTunePlansFragment2#purchaseCombo} after an unset.
 */
public class ComboPurchaseCallback implements ResultCallback {

    public final CallerTunePlansFragment fragment;

    /**
     * Only owner.fragment is used. It is the fragment whose unset led to this purchase.
     */
    public final UnsetRingtoneCallback owner;

    public ComboPurchaseCallback(CallerTunePlansFragment fragment) {
        this.fragment = fragment;
        this.owner = null;
    }

    public ComboPurchaseCallback(UnsetRingtoneCallback owner) {
        this.owner = owner;
        this.fragment = null;
    }

    @Override
    public void onSuccess(Object data) {
        PurchaseComboResponseDTO response = (PurchaseComboResponseDTO) data;
        if (fragment != null) {
            if (fragment.isAdded()) {
                CallerTunePlansFragment.handlePurchaseResponse(fragment, response);
            }
            return;
        }
        // A result for a detached fragment is dropped.
        if (!owner.fragment.isAdded()) {
            return;
        }
        CallerTunePlansFragment2.handlePurchaseResponse(owner.fragment, response);
    }

    @Override
    public void onFailure(String message) {
        if (fragment != null) {
            if (fragment.isAdded()) {
                CallerTunePlansFragment.handlePurchaseFailure(fragment, message);
            }
            return;
        }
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
