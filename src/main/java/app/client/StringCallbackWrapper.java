/*
 * Passes success and error straight to the wrapped callback unchanged; each method throws
 * NullPointerException if the delegate is null.
 */
package app.client;

import app.callback.Callback2;

import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;

public final class StringCallbackWrapper implements Callback2<String> {
    public final Callback2<String> delegate;

    public StringCallbackWrapper(Callback2<String> callback) {
        super();
        this.delegate = callback;
    }

    public void onSuccess(String s) {
        this.delegate.onSuccess(s);
    }

    public void onError(ErrorResponse errorResponse) {
        this.delegate.onError(errorResponse);
    }
}
