/*
 * Runs a search for ringback name-tune chart items and passes the parsed result or an error to a
 * Callback2. Callers set query, offset, max and languages, call recreateCall to build the Retrofit
 * call, then call finish to send it. finish sends a clone, so the stored call can be sent again.
 * An error reply is parsed as an ErrorResponse, and an expired-token code leads to a token fetch,
 * recreateCall and another finish, limited by retryCount.
 */
package api.request.base;

import app.callback.Callback2;
import app.client.ApiRequests;
import app.crypto2.EncryptedValue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.EMode;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class ChartSearchRequest extends AbstractApiRequest {

    public static final EncryptedValue log = new EncryptedValue(ChartSearchRequest.class.getSimpleName());

    public int retryCount = 0;

    public String query;
    public Integer offset;
    public Integer max;
    public List<String> languages;
    public Callback2<ChartItemDTO> callback;

    public Call<ChartItemDTO> call;

    /**
     * Holds the clone that finish last sent. The stored call itself is never enqueued here, so
     * cancel must also cancel this clone to stop the running request.
     */
    private Call<ChartItemDTO> inFlight;

    public ChartSearchRequest(Callback2<ChartItemDTO> callback) {
        super();
        this.callback = callback;
    }


    @Override
    public void cancel() {
        if (this.call != null) {
            try {
                this.call.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.inFlight != null) {
            try {
                this.inFlight.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void finish() {
        // The count goes up before sending, so handleErrorResponse sees the attempt in progress.
        // The first send makes it 1, and a refresh happens only while it is under 3, which allows
        // at most three sends.
        retryCount++;
        // recreateCall must run first, or call is null here. A Retrofit call can be executed only
        // once, so cloning gives each send a fresh call.
        inFlight = call.clone();
        inFlight.enqueue(new retrofit2.Callback<ChartItemDTO>() {
            @Override
            public void onFailure(Call<ChartItemDTO> call, Throwable t) {
                // Failures caused by cancel are not reported to the callback.
                if (callback != null && !call.isCanceled()) {
                    callback.onError(toErrorResponse(t));
                }
            }

            @Override
            public void onResponse(Call<ChartItemDTO> call, Response<ChartItemDTO> response) {

                String tag = log.value;
                if (response.isSuccessful()) {
                    ChartItemDTO result = response.body();
                    callback.onSuccess(result);
                } else {
                    try {
                        // Reading the error body can throw IOException, which is then reported as
                        // an error.
                        handleErrorResponse(response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onError(toErrorResponse(e));
                    }
                }
            }
        });
    }

    public void recreateCall() {
        IHttpBaseAPIService apiService = createService();
        String defaultUrl = buildUrl();

        Map<String, String> params = new HashMap<>();
        // When max is zero the parameter falls back to 20.
        params.put("max", String.valueOf(((max != 0) ? max : 20)));
        if (query != null) params.put("query", query);
        params.put("itemType", EMode.RINGBACK.value());
        params.put("itemSubtype", APIRequestParameters.EModeSubType.RINGBACK_NAMETUNE.value());
        if (offset != null) {
            params.put("offset", String.valueOf(offset));
        }
        // Writes the max key again, replacing the value put above with max as given.
        if (max != null) {
            params.put("max", String.valueOf(max));
        }

        // languages joined with commas
        StringBuilder languagesList = new StringBuilder();

        // For example, languages en and fr give "en,fr". A null or empty list leaves the string
        // empty, and the language key is still sent.
        if (languages != null && languages.size() > 0) {
            for (int i = 0; i < languages.size(); i++) {
                if (i == 0) {
                    languagesList.append(languages.get(i));
                } else {
                    languagesList.append("," + languages.get(i));
                }
            }
        }

        params.put("language", languagesList.toString());

        call = apiService.getSearchResults(defaultUrl, params);
    }

    public void handleErrorResponse(String errorBody) {
        try {
            Gson gson = new Gson();

            ErrorResponse errorResponse = gson.fromJson(errorBody, new TypeToken<ErrorResponse>() {
            }.getType());
            // Only the expired-token code is retried; every other code goes straight to the
            // callback.
            if (errorResponse.getCode() == ErrorCode.authentication_token_expired) {
                // refresh the expired token, then rebuild the call and run it again
                Callback2 tokencallback = new Callback2() {
                    @Override
                    public void onSuccess(Object token) {
                        recreateCall();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse response) {
                        if (callback != null) {
                            // Reports the original expired-token error, not the error from the
                            // refresh.
                            callback.onError(errorResponse);
                        }
                    }
                };
                if (retryCount < 3) {
                    ApiRequests.fetchString(tokencallback);
                } else if (callback != null) {
                    callback.onError(errorResponse);
                }
            } else {
                callback.onError(errorResponse);
            }
        } catch (Exception e) {
            callback.onError(toErrorResponse(e));
        }
    }
}
