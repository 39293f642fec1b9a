/*
 * Bridges a Callback2 chart item request to a ResultCallback. A success result is cast to
 * ChartItemDTO and forwarded, while an ErrorResponse is turned into message text using the
 * connector's app context before it is reported as a failure.
 */
package app.prefs;

import app.callback.Callback2;
import app.net.callback.ResultCallback;
import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.rbt.baseline.application.RbtConnector;

public class ChartItemCallback implements Callback2 {

    public final ResultCallback listener;
    /**
     * Held only for its appContext, which the error text lookup needs.
     */
    public final RbtConnector connector;

    public ChartItemCallback(final RbtConnector connector, final ResultCallback listener) {
        this.connector = connector;
        this.listener = listener;
    }

    @Override
    public void onSuccess(final Object o) {
        final ChartItemDTO chartItemDTO = (ChartItemDTO)o;
        this.listener.onSuccess(chartItemDTO);
    }

    @Override
    public void onError(final ErrorResponse errorResponse) {
        // The listener sees only this text, never the ErrorResponse itself.
        final String text = AppUtils.getErrorText(this.connector.appContext, errorResponse);
        this.listener.onFailure(text);
    }
}
