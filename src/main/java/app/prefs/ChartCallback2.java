/*
 * Adapts a ResultCallback to a connector's dynamic chart listener. A success result is cast to
 * DynamicChartItemDTO and forwarded, and a failure message is passed through unchanged.
 */
package app.prefs;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.DynamicChartItemDTO;
import com.vallevel.rbt.baseline.application.RbtConnector;

public class ChartCallback2 implements ResultCallback {

    public final RbtConnector.DynamicChartListener connectorListener;

    public ChartCallback2(final RbtConnector.DynamicChartListener connectorListener) {
        this.connectorListener = connectorListener;
    }

    @Override
    public void onSuccess(final Object o) {
        // The cast throws ClassCastException if any other type arrives; a null result passes
        // through as null.
        final DynamicChartItemDTO dynamicChartItemDTO = (DynamicChartItemDTO)o;
        this.connectorListener.listener.onSuccess(dynamicChartItemDTO);
    }

    @Override
    public void onFailure(final String s) {
        this.connectorListener.listener.onFailure(s);
    }
}
