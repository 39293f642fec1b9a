/*
 * Answers the purchase confirmation dialog for GiftAcceptCallback's fragment. Cancel clears its
 * loading state. Continue sets loading, stores the saved utility data on the connector and fetches
 * the subscription. Both return early once the fragment is detached.
 */
package app.zendanix.tuneplans;

import app.ui.confirmation.PurchaseConfirmDialog;

import com.vallevel.baseline.http.api_action.dtos.AppUtilityDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;

public class InlineYesCallback implements PurchaseConfirmDialog.PurchaseConfirmListener {

    public final GiftAcceptCallback handler;
    public final AppUtilityDTO utility;

    public InlineYesCallback(GiftAcceptCallback handler, AppUtilityDTO utility) {
        this.handler = handler;
        this.utility = utility;
    }

    @Override
    public void onCancel() {
        if (!handler.fragment.isAdded()) return;
        handler.fragment.setLoading(false);
    }

    @Override
    public void onContinue() {
        if (!handler.fragment.isAdded()) return;
        handler.fragment.setLoading(true);
        BaselineApplication.instance.getConnector().appUtility = utility;
        handler.fragment.fetchSubscription();
    }
}
