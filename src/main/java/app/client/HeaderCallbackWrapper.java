/*
 * Forwards a HeaderResponseDTO success and any error unchanged to the wrapped callback. It adds no
 * behaviour of its own, so the delegate receives exactly what the request reports.
 */
package app.client;

import app.callback.Callback2;

import com.vallevel.baseline.http.api_action.dtos.HeaderResponseDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;

public final class HeaderCallbackWrapper implements Callback2<HeaderResponseDTO> {
    public final Callback2<HeaderResponseDTO> delegate;

    public HeaderCallbackWrapper(Callback2<HeaderResponseDTO> callback) {
        super();
        this.delegate = callback;
    }

    public void onSuccess(HeaderResponseDTO headerResponseDTO) {
        this.delegate.onSuccess(headerResponseDTO);
    }

    public void onError(ErrorResponse errorResponse) {
        this.delegate.onError(errorResponse);
    }
}
