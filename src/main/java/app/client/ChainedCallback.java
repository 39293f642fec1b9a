/*
 * The middle link of a request chain. On success it discards the string and starts a text request
 * that reports straight to the starter's original callback. An error skips the text request and
 * goes to that same callback.
 */
package app.client;

import app.callback.Callback2;

import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;

public class ChainedCallback implements Callback2<String> {
    public final ChainedCallbackStarter owner;

    public ChainedCallback(ChainedCallbackStarter chainedCallbackStarter) {
        super();
        this.owner = chainedCallbackStarter;
    }

    @Override
    public void onSuccess(String s) {
        ApiRequests.requestQueue.createTextRequest(this.owner.delegate).finish();
    }

    @Override
    public void onError(ErrorResponse errorResponse) {
        this.owner.delegate.onError(errorResponse);
    }
}
