/*
 * Chains two requests: when the first succeeds, its string result is ignored and a copy content
 * request built from the stored query parameters is queued. The delegate then receives that second
 * request's outcome. An error from the first request goes straight to the delegate, so the second
 * request is never sent.
 */
package app.tones.sdk.client.helper;

import app.client.ApiRequests;
import app.callback.Callback2;

import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.api_action.storeapis.TallaVelQueryParams;

/**
 * On success, enqueues the digital star request with the given query parameters.
 */
public final class TallaVelCallback implements Callback2<String> {

    public final Callback2 delegate;
    public final TallaVelQueryParams tallaVelQueryParams;

    public TallaVelCallback(Callback2 delegate,
                               TallaVelQueryParams tallaVelQueryParams) {
        this.delegate = delegate;
        this.tallaVelQueryParams = tallaVelQueryParams;
    }

    @Override
    public void onSuccess(String response) {
        ApiRequests.getInstance();
        ApiRequests.requestQueue
                .createTallaVelCopyContent(delegate, tallaVelQueryParams)
                .finish();

    }

    @Override
    public void onError(ErrorResponse errorResponse) {
        delegate.onError(errorResponse);
    }
}
