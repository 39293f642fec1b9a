/*
 * Builds a category search call from the public fields, which the caller sets before buildCall.
 * Zero or null fields get defaults or are left out, as the comments below show.
 */
package api.request.base;

import app.callback.Callback2;

import com.vallevel.baseline.http.api_action.dtos.search.CategorySearchResultDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategorySearchRequest extends CatalogRequest<CategorySearchResultDTO> {

    public String query;
    public int offset;
    public int maxCount;
    public int imageWidth;
    public int resultSetSize;
    public List<String> language;
    public APIRequestParameters.SearchCategoryType searchCategoryType;

    public CategorySearchRequest(Callback2<CategorySearchResultDTO> callback) {
        super(callback);
    }

    @Override
    public void buildCall() {
        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        // A maxCount of 0 asks for 20 results.
        params.put("max", String.valueOf(maxCount == 0 ? 20 : maxCount));
        if (query != null) {
            params.put("query", query);
        }
        // With no category type set, all categories are searched.
        params.put("category", (searchCategoryType != null ? searchCategoryType
                : APIRequestParameters.SearchCategoryType.ALL).value());
        // Zero means unset for both resultSetSize and imageWidth, so neither is sent then.
        if (resultSetSize != 0) {
            params.put("resultSetSize", String.valueOf(resultSetSize));
        }
        if (imageWidth != 0) {
            params.put("imageWidth", String.valueOf(imageWidth));
        }
        // Always sent, and a null language list is sent as an empty value.
        params.put("language", join(language));
        call = createService().getCategorySearch(buildUrl(), params);
    }
}
