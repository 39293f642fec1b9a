/*
 * Reports an asynchronous result of type T, or an ErrorResponse on failure.
 */
package app.callback;

import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;

public interface Callback2<T> {
	void onSuccess(T data);
	void onError(ErrorResponse errorResponse);
}
