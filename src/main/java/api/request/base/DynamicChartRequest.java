/*
 * Builds the call for the chart chartId, which is passed apart from the query map. The paging,
 * dynamic-content and language parameters come from the public fields set before buildCall.
 */
package api.request.base;

import app.callback.Callback2;

import com.vallevel.baseline.http.api_action.dtos.DynamicChartsDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicChartRequest extends CatalogRequest<DynamicChartsDTO> {

    public String chartId;
    public int offset;
    public int max;
    public int dynamicContentSize;
    public boolean showDynamicContent;
    public String displayLanguage;
    public List<String> chartLanguages;

    public DynamicChartRequest(String chartId, Callback2<DynamicChartsDTO> callback) {
        super(callback);
        this.chartId = chartId;
    }

    @Override
    public void buildCall() {
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        // A max of 0 asks for 20 entries.
        params.put("max", String.valueOf(max == 0 ? 20 : max));
        // These two are sent even when 0 or false, unlike userLanguage and chartLanguages, which
        // are left out when null or, for the list, empty.
        params.put("dynamicContentSize", String.valueOf(dynamicContentSize));
        params.put("showDynamicContent", String.valueOf(showDynamicContent));
        if (displayLanguage != null) {
            params.put("userLanguage", displayLanguage);
        }
        if (chartLanguages != null && !chartLanguages.isEmpty()) {
            params.put("chartLanguages", join(chartLanguages));
        }
        call = createService().getDynamicChart(buildUrl(), chartId, params);
    }
}
