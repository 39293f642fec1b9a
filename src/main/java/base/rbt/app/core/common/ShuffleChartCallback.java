package base.rbt.app.core.common;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.DynamicChartItemDTO;

/**
 * Hands the dynamic chart named by the shuffle chart's first item on to callback.
 */
public class ShuffleChartCallback implements ResultCallback<DynamicChartItemDTO> {
    private final ResultCallback callback;

    public ShuffleChartCallback(ResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSuccess(DynamicChartItemDTO chart) {
        this.callback.onSuccess(chart);
    }

    @Override
    public void onFailure(String message) {
        this.callback.onFailure(message);
    }
}
