/*
 * Asks for the app utility data before a purchase is confirmed. send builds an AppUtilityRequest
 * around an inner Callback2 and calls finish on it. A success goes to callback unchanged. An error
 * becomes display text before it reaches onFailure. The tone, plan and params fields are kept on
 * the instance, alongside the connector and caller source.
 */
package app.request;

import java.util.Map;

import app.api.AppUtilityRequest;
import app.callback.Callback2;
import app.image.circle.AppUtils;
import app.net.callback.ResultCallback;
import network.ApiClient;

import com.vallevel.baseline.http.api_action.dtos.AppUtilityDTO;
import com.vallevel.baseline.http.api_action.dtos.PricingSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.application.RbtConnector;

/**
 * The check made before a purchase is confirmed: it fetches the app utility (network type and
 * the like) for the purchase of a tone on a plan, and hands it to the callback, which decides
 * whether the user is asked to confirm.
 */
public class ConfirmationRequest implements ApiClient.Request {

    public final RbtConnector connector;
    public final String callerSource;
    public final RingBackToneDTO ringBackTone;
    public final PricingSubscriptionDTO subscription;
    public final PricingIndividualDTO individual;
    public final Map<String, String> params;
    public final ResultCallback callback;

    public ConfirmationRequest(RbtConnector connector, String callerSource, RingBackToneDTO ringBackTone,
                               PricingSubscriptionDTO subscription, PricingIndividualDTO individual,
                               Map<String, String> params, ResultCallback callback) {
        this.connector = connector;
        this.callerSource = callerSource;
        this.ringBackTone = ringBackTone;
        this.subscription = subscription;
        this.individual = individual;
        this.params = params;
        this.callback = callback;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void send(String baseUrl) {
        // callback is told only through this inner Callback2, so it hears once per outcome that
        // the request reports.
        new AppUtilityRequest(new Callback2<AppUtilityDTO>() {
            @Override
            public void onSuccess(AppUtilityDTO utility) {
                // The AppUtilityDTO is passed unchanged, so the decision to ask for confirmation
                // stays with the receiver.
                callback.onSuccess(utility);
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                // The connector's context is used when there is a connector. With none, the
                // application instance's context is used instead, so the error text can still be
                // resolved.
                callback.onFailure(AppUtils.getErrorText(connector != null ? connector.context
                        : BaselineApplication.instance.getApplicationContext(), errorResponse));
            }
        }).finish();
    }
}
