/*
 * Holds the arguments of a shuffle purchase until PurchaseConfirmDialog answers. Cancel reports an
 * inline cancel result through ConsentHost.reportCgResult and hides progress. Continue shows
 * progress, records the selection, places utility on the shared connector and calls
 * purchaseShuffle, and callback receives the outcome.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;
import app.ui.confirmation.PurchaseConfirmDialog;

import com.vallevel.baseline.http.api_action.dtos.AppUtilityDTO;
import com.vallevel.baseline.http.api_action.dtos.PricingSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;
import com.vallevel.baseline.http.api_action.dtos.udp.UdpAssetDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;

import java.util.Map;

public class ShufflePurchaseConfirmListener implements PurchaseConfirmDialog.PurchaseConfirmListener {
    public final ConsentHost fragment;
    public final AppUtilityDTO utility;
    public final PricingSubscriptionDTO subscription;
    public final PricingIndividualDTO individual;
    public final Map paramsMap;
    public final Map extraParams;
    public final UdpAssetDTO udpAsset;
    public final String subscriptionId;
    public final ResultCallback callback;

    /**
     * paramsMap and extraParams are raw Maps passed through to purchaseShuffle unchanged.
     */
    public ShufflePurchaseConfirmListener(ConsentHost fragment,
                                          AppUtilityDTO utility,
                                          PricingSubscriptionDTO subscription,
                                          PricingIndividualDTO individual,
                                          Map paramsMap, Map extraParams,
                                          UdpAssetDTO udpAsset,
                                          String subscriptionId, ResultCallback callback) {

        this.fragment = fragment;
        this.utility = utility;
        this.subscription = subscription;
        this.individual = individual;
        this.paramsMap = paramsMap;
        this.extraParams = extraParams;
        this.udpAsset = udpAsset;
        this.subscriptionId = subscriptionId;
        this.callback = callback;

    }

    @Override
    public void onCancel() {
        // These steps run whatever the host's attached state, since neither handler checks
        // isAdded.
        ConsentHost.reportCgResult(this.fragment, "inline", "cancel");
        this.fragment.showProgress(false);
    }

    @Override
    public void onContinue() {
        this.fragment.showProgress(true);
        this.fragment.recordSelection("inline", "yes");
        // utility is handed over through the connector's shared field and is set before the
        // purchase call.
        BaselineApplication.instance.getConnector().appUtility = this.utility;
        // The tone is read from the host when Continue is pressed, while the plan, maps, udpAsset
        // and subscriptionId are the values captured at construction.
        BaselineApplication.instance.
                getConnector().purchaseShuffle(this.fragment
                .ringBackTone, this.subscription, this.individual, this.paramsMap, this.extraParams,
                this.udpAsset, this.subscriptionId, this.callback);

    }
}
