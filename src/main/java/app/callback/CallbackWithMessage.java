/*
 * Like Callback2, but with an extra path for a plain text message.
 */
package app.callback;

import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;

public interface CallbackWithMessage<T> {
    void onSuccess(T object);
    void onMessage(String message);
    void onError(ErrorResponse errorResponse);
}
