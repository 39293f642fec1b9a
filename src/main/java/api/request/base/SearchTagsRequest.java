/*
 * Fetches the list of search tags through getSearchTags and passes the tags to one callback.
 * createCall builds the query from an optional comma-joined language list, plus extra parameters
 * read from the app configuration's search-tag settings. The constructor calls createCall, and
 * finish clones, stores and enqueues the call. Error bodies are parsed by handleError; an
 * expired-token code triggers ApiRequests.fetchString and, if that succeeds, createCall and finish
 * again, with retryCount capping the repeats.
 */
package api.request.base;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.APIConfigDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.AppConfigDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.AppConfigDataManipulator;
import com.vallevel.baseline.http.api_action.dtos.search.SearchTagItemDTO;
import com.vallevel.baseline.http.api_action.dtos.search.TagResponseDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.client.ApiRequests;
import app.callback.Callback2;
import app.crypto2.EncryptedValue;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// |---------------------------------------------------------------------------
// Search tags List Request
// |--------------------------------------------------------------------------

public class SearchTagsRequest extends AbstractApiRequest {
	
	public static final EncryptedValue logger = new EncryptedValue(SearchTagsRequest.class.getSimpleName());
	
    // Variables
    public Call<TagResponseDTO> call;
	public Callback2<List<SearchTagItemDTO>> callback;
    public int retryCount = 0;
    /**
     * Language codes are sent as one comma-separated value; a null or empty list leaves the
     * language key out.
     */
    public List<String> languages;
   
    // Constructor
    public SearchTagsRequest(Callback2<List<SearchTagItemDTO>> callback, List<String> languages) {
    	this.callback = callback;
    	this.languages = languages;
        createCall();
    }

    public void createCall() {

        IHttpBaseAPIService service = createService();
        String url = buildUrl();

        // get parameters
        Map<String, String> parameters = new HashMap<>();

        StringBuilder stringBuilder = new StringBuilder();
        // extract data and add to parameter map
        if (languages != null && !languages.isEmpty()){

            // Joins with commas and no trailing separator: ["en", "fr"] becomes "en,fr", and a
            // single entry is sent as it is.
            for (int i = 0; i < languages.size(); i++) {
                if (i == 0) {
                    stringBuilder.append(languages.get(i));
                    continue;
                }

                stringBuilder.append(',').append(languages.get(i));
            }
            parameters.put("language", stringBuilder.toString());
        }


		// Each level of the config chain can be missing; any null stops the walk, and the request
		// goes with the language list only.
		if (AppConfigDataManipulator.getAppConfigParentDTO() != null) {

            AppConfigDTO appConfigDTO = AppConfigDataManipulator.getAppConfigParentDTO().getAppConfigDTO();

			if (appConfigDTO != null) {

                APIConfigDTO apiConfigDTO = appConfigDTO.getApiConfigDTO();

				if (apiConfigDTO != null) {

					Object tempMapObject =  apiConfigDTO.getSearchTagAPIConfigDTO();

					if (tempMapObject != null) {

                        // The search-tag config is untyped, and Gson deserializes JSON objects
                        // into LinkedTreeMap, hence the cast; it assumes the values are strings.
                        LinkedTreeMap<String, String> configData = (LinkedTreeMap<String, String>) tempMapObject;

                        String additionalParams = configData.get("additional_request_parameters");

                        String additionalParamsBaseLine2 = configData.get("additional_request_parameters_baseline2");

                        if (appConfigDTO.getApiConfigDTO() != null && appConfigDTO.getApiConfigDTO().getSearchTagAPIConfigDTO() != null) {
                            // Entries from additional_request_parameters are added after the
                            // language list, so a key there such as language replaces the joined
                            // value.
                            Map<String, String> additionalParamsMap = parseQuery(additionalParams);
                            // extract data and add to parameter map
                            if (additionalParamsMap != null) {
                                for (String key : additionalParamsMap.keySet()) {
                                    parameters.put(key, additionalParamsMap.get(key));
                                }
                            }

                            // The baseline2 entries go in last, so on a duplicate key they win
                            // over additional_request_parameters.
                            if (additionalParamsBaseLine2 != null) {
                                Map<String, String> additionalParamsBaseLine2Map = parseQuery(additionalParamsBaseLine2);

                                // extract data and add to parameter map

                                if (additionalParamsBaseLine2Map != null) {
                                    for (String key : additionalParamsBaseLine2Map.keySet()) {
                                        parameters.put(key, additionalParamsBaseLine2Map.get(key));
                                    }
                                }
                            }

                        }
                    }
                }
			}
        }
      
        // Replaces the previous call, so a retry sends the rebuilt parameters.
        call = service.getSearchTags(url, parameters);
    }

	@Override
	public void cancel() {
		if (call != null) {
            try {
                call.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
    	}
	}

	@Override
	public void finish() {
		retryCount++;	

        // Clone, then store: a Retrofit Call runs only once, and keeping the clone lets cancel
        // reach the request in flight.
        call = call.clone();
        call.enqueue(new Callback<TagResponseDTO>() {
            @Override
            public void onResponse(Call<TagResponseDTO> call, Response<TagResponseDTO> response) {
            	String value = logger.value;
                if (response.isSuccessful()) {
                	TagResponseDTO body = response.body();
                    // getTags is passed on as it comes, so it may be null or empty.
                    callback.onSuccess(body.getTags());
                } else {
                    try {
                    	handleError(response.errorBody().string());
					} catch (IOException e) {
						e.printStackTrace();
						callback.onError(toErrorResponse(e));
					}
                }
            }
            @Override
            public void onFailure(Call<TagResponseDTO> call, Throwable t) {
            	// Cancelled requests end without an error callback.
            	if (callback != null && !call.isCanceled()) callback.onError(toErrorResponse(t));
            }
        });
	}
	
	/*
	 * Covert response to error response
	*/
	public void handleError(String response) {

        try {
            Type responseType = new TypeToken<ErrorResponse>(){}.getType();
            Gson gson = new Gson();
            final ErrorResponse errorResponse = gson.fromJson(response, responseType);
            // Only expired-token errors are retried; any other code is passed to the callback.
            if (errorResponse.getCode() == ErrorCode.authentication_token_expired) {
                Callback2<String> mCallback = new Callback2<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // createCall comes before finish, so languages and config are read again
                        // before the request is resent.
                        createCall();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse error) {
                        if (callback != null) callback.onError(errorResponse);
                    }
                };

                // token expired: fetch again and retry, at most 3 attempts
                if (retryCount < 3) {
                    // Trace: the sends leave retryCount at 1, 2 and then 3, so a third expiry
                    // fails the check and goes to the callback.
                    ApiRequests.fetchString(mCallback);
                } else if (callback != null) {
                    callback.onError(errorResponse);
                }

            } else {
                callback.onError(errorResponse);
            }
        } catch (Exception e) {
            // Gson yields null for an empty body, so getCode throws; that case and any parse
            // failure are reported here as converted exceptions.
            callback.onError(toErrorResponse(e));
        }
    }

}
