/*
 * Adapts Callback2 results to a ResultCallback. Success casts the result to a chart, and errors
 * are turned into text before they are passed on.
 */
package base.rbt.app.core.common;

import app.callback.Callback2;
import app.image.circle.AppUtils;
import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.rbt.baseline.application.RbtConnector;
import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;

/**
 * Hands a loaded store chart on to callback. Errors become display text using the connector's appContext.
 */
public class StoreChartCallback implements Callback2 {
    private final ResultCallback callback;

    private final RbtConnector connector;

    public StoreChartCallback(RbtConnector connector, ResultCallback callback) {
        this.connector = connector;
        this.callback = callback;
    }

    /**
     * The error text is built from the connector's appContext, so the connector must have that
     * context set before any error arrives.
     */
    @Override
    public void onError(ErrorResponse errorResponse) {
        this.callback.onFailure(AppUtils.getErrorText(this.connector.appContext, errorResponse));
    }

    /**
     * The result is cast to ChartItemDTO, so a result of any other non-null type throws
     * ClassCastException here instead of reaching callback.
     */
    @Override
    public void onSuccess(Object result) {
        this.callback.onSuccess((ChartItemDTO) result);
    }
}
