/*
 * Builds the call for the items of the chart chartId, which goes to the service as its own
 * argument apart from the query map. The other fields become query parameters and are set by the
 * caller before buildCall.
 */
package api.request.base;

import app.callback.Callback2;

import com.vallevel.baseline.http.api_action.dtos.DynamicChartItemDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicChartItemRequest extends CatalogRequest<DynamicChartItemDTO> {

    public String chartId;
    public int offset;
    public int maxCount;
    public int imageWidth;
    public int dynamicContentSize;
    public boolean showDynamicContent;
    public APIRequestParameters.EMode type;
    public String displayLanguage;
    public List<String> chartLanguages;

    public DynamicChartItemRequest(String chartId, Callback2<DynamicChartItemDTO> callback) {
        super(callback);
        this.chartId = chartId;
    }

    @Override
    public void buildCall() {
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        // A maxCount of 0 asks for 20 items.
        params.put("max", String.valueOf(maxCount == 0 ? 20 : maxCount));
        // Mode defaults to RINGBACK when type is null.
        params.put("mode", (type != null ? type : APIRequestParameters.EMode.RINGBACK).value());
        // Both dynamic-content values are sent even when they are 0 or false.
        params.put("dynamicContentSize", String.valueOf(dynamicContentSize));
        params.put("showDynamicContent", String.valueOf(showDynamicContent));
        if (imageWidth != 0) {
            params.put("imageWidth", String.valueOf(imageWidth));
        }
        if (displayLanguage != null) {
            params.put("userLanguage", displayLanguage);
        }
        // Unlike the category search, a null or empty language list sends no chartLanguages
        // parameter at all.
        if (chartLanguages != null && !chartLanguages.isEmpty()) {
            params.put("chartLanguages", join(chartLanguages));
        }
        call = createService().getDynamicChartItem(buildUrl(), chartId, params);
    }
}
