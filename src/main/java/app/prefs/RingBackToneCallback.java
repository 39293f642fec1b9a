package app.prefs;

import app.callback.CallbackWithMessage;
import app.image.circle.AppUtils;
import app.net.callback.FullCallback;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.rbt.baseline.application.RbtConnector;

/**
 * Hands a fetched tone on to callback; a server message becomes a warning and errors become
 * display text using the connector's appContext.
 */
public class RingBackToneCallback implements CallbackWithMessage<RingBackToneDTO> {
    private final FullCallback callback;

    private final RbtConnector connector;

    public RingBackToneCallback(RbtConnector connector, FullCallback callback) {
        this.connector = connector;
        this.callback = callback;
    }

    @Override
    public void onSuccess(RingBackToneDTO tone) {
        this.callback.onSuccess(tone);
    }

    @Override
    public void onMessage(String message) {
        this.callback.onWarning(message);
    }

    @Override
    public void onError(ErrorResponse errorResponse) {
        this.callback.onFailure(AppUtils.getErrorText(this.connector.appContext, errorResponse));
    }
}
