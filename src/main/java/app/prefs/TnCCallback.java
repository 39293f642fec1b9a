/*
 * Turns the result of a terms and conditions request into ResultCallback calls. A success value is
 * cast to TnCDTO and passed on, and an ErrorResponse becomes text from AppUtils.getErrorText,
 * using the connector's app context, which is sent to onFailure.
 */
package app.prefs;

import app.callback.Callback2;
import app.net.callback.ResultCallback;
import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.dtos.TnCDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.rbt.baseline.application.RbtConnector;

public class TnCCallback implements Callback2 {

    public final RbtConnector connector;
    public final ResultCallback listener;

    public TnCCallback(RbtConnector connector, ResultCallback listener) {
        this.connector = connector;
        this.listener = listener;
    }

    @Override
    public void onSuccess(final Object o) {
        // Throws ClassCastException if the result is not a TnCDTO.
        final TnCDTO tnCDTO = (TnCDTO)o;
        listener.onSuccess(tnCDTO);
    }

    @Override
    public void onError(final ErrorResponse errorResponse) {
        final String text = AppUtils.getErrorText(connector.appContext, errorResponse);
        listener.onFailure(text);
    }
}
