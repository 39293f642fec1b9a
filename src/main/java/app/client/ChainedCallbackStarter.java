/*
 * The first link of a three-step chain. Success starts a single-string request handled by a
 * ChainedCallback, which then runs a text request, and only that final result reaches the
 * delegate. An error at any step goes to the delegate.
 */
package app.client;

import app.callback.Callback2;

import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;

public final class ChainedCallbackStarter implements Callback2<String> {
    public final Callback2<String> delegate;

    public ChainedCallbackStarter(Callback2<String> callback) {
        super();
        this.delegate = callback;
    }

    public void onSuccess(String s) {
        String tag = ApiRequests.logTag.value;
        ApiRequests.requestQueue.createSingleStringRequest(new ChainedCallback(this)).finish();
    }

    public void onError(ErrorResponse errorResponse) {
        this.delegate.onError(errorResponse);
    }
}
