/*
 * Relays a purchase result to the CallerTunePlansFragment held by an UnsetSubscriptionCallback.
 * Success goes to handlePurchaseResponse, and only while the fragment is attached. Failure goes to
 * handlePurchaseFailure, after which the sheet is rebuilt and the set button and contact count are
 * refreshed.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboResponseDTO;

public class PurchaseResultCallback implements ResultCallback {
    public final UnsetSubscriptionCallback holder;

    public PurchaseResultCallback(UnsetSubscriptionCallback holder) {
        this.holder = holder;
    }

    @Override
    public void onSuccess(Object response) {
        PurchaseComboResponseDTO dto = (PurchaseComboResponseDTO) response;
        if(holder.fragment.isAdded()) {
            CallerTunePlansFragment.handlePurchaseResponse(holder.fragment, dto);
        }
    }

    @Override
    public void onFailure(String message) {
        if(!holder.fragment.isAdded())
            return;
        CallerTunePlansFragment.handlePurchaseFailure(holder.fragment, message);
        holder.fragment.setupSheet();
        holder.fragment.updateSetButton();
        holder.fragment.updateContactCount();
    }
}
