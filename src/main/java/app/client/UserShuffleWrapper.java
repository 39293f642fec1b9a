/*
 * Does not report a shuffle update response at once. It first runs a single-string request and
 * keeps the response in a UserShuffleCallback, so the delegate receives it only after that request
 * succeeds. Errors go straight to the delegate.
 */
package app.client;

import app.callback.Callback2;

import com.vallevel.baseline.http.api_action.dtos.UpdateUserDefinedShuffleResponseDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;

public final class UserShuffleWrapper implements Callback2<UpdateUserDefinedShuffleResponseDTO> {
    public final Callback2 delegate;

    public UserShuffleWrapper(Callback2 delegate) {
        this.delegate = delegate;
    }

    public void onSuccess(UpdateUserDefinedShuffleResponseDTO response) {
        ApiRequests.requestQueue.createSingleStringRequest(new UserShuffleCallback(this, response)).finish();
    }

    public void onError(ErrorResponse error) {
        this.delegate.onError(error);
    }
}
