/*
 * On success it discards the string and sends a text request whose result goes to the wrapped
 * callback. An error is passed to that callback unchanged, and no further request is made.
 */
package app.client;

import app.callback.Callback2;

import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;

public final class ChainedCallbackForward implements Callback2<String> {
    public final Callback2<String> delegate;

    public ChainedCallbackForward(Callback2<String> callback) {
        super();
        this.delegate = callback;
    }

    public void onSuccess(String s) {
        ApiRequests.requestQueue.createTextRequest(this.delegate).finish();
    }

    public void onError(ErrorResponse errorResponse) {
        this.delegate.onError(errorResponse);
    }
}
