/*
 * Finishes an app utility request tied to a purchase. On success it stores the returned
 * AppUtilityDTO on the connector, logs a purchase start event with the response's network type and
 * the purchase details captured at construction, and forwards the DTO. On error it converts the
 * ErrorResponse to text for onFailure. The purchase details are carried only to be passed to the
 * tracker.
 */
package app.prefs;

import app.analytics.DefaultAnalyticsTracker;
import app.callback.Callback2;
import app.net.callback.ResultCallback;
import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.dtos.AppUtilityDTO;
import com.vallevel.baseline.http.api_action.dtos.PricingSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.rbt.baseline.application.RbtConnector;

import java.util.Map;

public class PricingCallback implements Callback2 {

    public final RbtConnector connector;
    public final String name;
    /**
     * name, payload, subscription, individual and params are held unchanged and given to
     * trackPurchaseStart; params is a raw Map.
     */
    public final Object payload;
    public final PricingSubscriptionDTO subscription;
    public final PricingIndividualDTO individual;
    public final Map params;
    public final ResultCallback listener;

    public PricingCallback(final RbtConnector connector, final String name, final Object payload, final PricingSubscriptionDTO subscription, final PricingIndividualDTO individual, final Map params, final ResultCallback listener) {
        this.connector = connector;
        this.name = name;
        this.payload = payload;
        this.subscription = subscription;
        this.individual = individual;
        this.params = params;
        this.listener = listener;
    }

    @Override
    public void onSuccess(final Object o) {
        final AppUtilityDTO appUtilityDTO = (AppUtilityDTO)o;
        // Stored on the connector before tracking and before the listener runs, so code the
        // listener triggers can already read the new appUtility.
        this.connector.appUtility = appUtilityDTO;
        // The network type comes from this fresh response, not from an earlier stored appUtility.
        DefaultAnalyticsTracker.getInstance().trackPurchaseStart(this.name, appUtilityDTO.getNetworkType(), this.payload, this.subscription, this.individual, this.params);
        this.listener.onSuccess(appUtilityDTO);
    }

    @Override
    public void onError(final ErrorResponse errorResponse) {
        // No tracking event is sent on the error path.
        final String text = AppUtils.getErrorText(this.connector.appContext, errorResponse);
        this.listener.onFailure(text);
    }
}
