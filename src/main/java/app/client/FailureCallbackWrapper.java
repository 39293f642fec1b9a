/*
 * Passes success and error straight to the wrapped callback unchanged; each method throws
 * NullPointerException if the delegate is null.
 */
package app.client;

import app.callback.Callback2;

import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;

public final class FailureCallbackWrapper implements Callback2<String> {
    public final Callback2<String> delegate;

    public FailureCallbackWrapper(Callback2<String> delegate) {
        super();
        this.delegate = delegate;
    }

    public void onSuccess(String s) {
        this.delegate.onSuccess(s);
    }

    public void onError(ErrorResponse errorResponse) {
        this.delegate.onError(errorResponse);
    }
}
