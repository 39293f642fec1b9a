/*
 * The last step after a shuffle update. When the follow-up string request succeeds, it discards
 * that string and hands the shuffle response saved at construction to the wrapper's delegate. An
 * error from the follow-up request goes to the same delegate.
 */
package app.client;

import app.callback.Callback2;

import com.vallevel.baseline.http.api_action.dtos.UpdateUserDefinedShuffleResponseDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;

public class UserShuffleCallback implements Callback2<String> {
    public final UserShuffleWrapper owner;
    public final UpdateUserDefinedShuffleResponseDTO response;

    public UserShuffleCallback(UserShuffleWrapper userShuffleWrapper, UpdateUserDefinedShuffleResponseDTO updateUserDefinedShuffleResponseDTO) {
        super();
        this.owner = userShuffleWrapper;
        this.response = updateUserDefinedShuffleResponseDTO;
    }

    @Override
    public void onSuccess(String s) {
        this.owner.delegate.onSuccess(response);
    }

    @Override
    public void onError(ErrorResponse errorResponse) {
    this.owner.delegate.onError(errorResponse); }
}
