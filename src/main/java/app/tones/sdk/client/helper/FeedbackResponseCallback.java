/*
 * Adapts a feedback callback to a string callback: success drops the response DTO and passes the
 * literal SUCCESS, while errors go to the delegate unchanged.
 */
package app.tones.sdk.client.helper;

import app.callback.Callback2;

import com.vallevel.baseline.http.api_action.dtos.FeedBackResponseDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;

public final class FeedbackResponseCallback implements Callback2<FeedBackResponseDTO> {

    public final Callback2<String> delegate;

    public FeedbackResponseCallback(Callback2<String> delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onSuccess(FeedBackResponseDTO response) {
        delegate.onSuccess("SUCCESS");
    }

    @Override
    public void onError(ErrorResponse errorResponse) {
        delegate.onError(errorResponse);
    }
}
