/*
 * Builds a paged chart-content request from its public fields and delivers the result to up to two
 * optional callbacks. buildRequest turns the fields into query parameters and stores a Retrofit
 * call, and finish enqueues a clone of it. buildRequest must therefore run before finish, after
 * the fields are set. On success the tone list goes to chartListCallback and the whole chart to
 * chartCallback. Error bodies go through handleErrorBody, which on an expired-token code fetches a
 * fresh value and runs buildRequest then finish again, bounded by retryCount.
 */
package api.request.base;

import android.text.TextUtils;

import app.client.ApiRequests;
import app.callback.Callback2;
import app.crypto2.EncryptedValue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.errormodule.ApiKey;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Get Chart Content API Class
 *
 */
public class ChartRequest extends AbstractApiRequest {

    /** The Constant LOG. */
    public static final EncryptedValue LOG = new EncryptedValue(ChartRequest.class.getSimpleName());

    public String chartId;
    public int offset;
    /**
     * Zero, the default, makes buildRequest ask for 20 items.
     */
    public int maxCount;
    /**
     * When null, buildRequest sends the RINGBACK mode value.
     */
    public APIRequestParameters.EMode mode;

    /**
     * Built by buildRequest; finish never executes this instance directly, only clones of it.
     */
    public Call<ChartItemDTO> call;

    public Callback2<List<RingBackToneDTO>> chartListCallback;
    public Callback2<ChartItemDTO> chartCallback;
    /**
     * Zero leaves the imageWidth parameter out of the request.
     */
    public int imageWidth = 0;
    public String userLanguage;
    public List<String> chartLanguages;
    public boolean showContents;
    /**
     * Counts sends, including the first. handleErrorBody refreshes only while this is below 3, so
     * a chart is sent at most three times: after the third send it is 3 and the expiry error is
     * reported.
     */
    public int retryCount = 0;

    /**
     * Instantiates a new gets the chart content request.
     *
     * @param chartId  the chart id
     * @param callback the callback
     */
    public ChartRequest(String chartId, Callback2<ChartItemDTO> callback) {
        this.chartId = chartId;
        this.chartCallback = callback;
    }

    @Override
    public void cancel() {
        // Exceptions from cancelling are printed and swallowed, so cancel never throws.
        try {
            if (call != null)
                call.cancel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Executes the chart content request asynchronously.
     */
    @Override
    public void finish() {
        // Incremented before sending, so handleErrorBody sees the count including the attempt
        // whose error it is handling.
        retryCount++;
        String requestDescription = "getChartContentRequest, URL = " + call.request().url();
        // A Retrofit Call can be executed only once, so a clone is enqueued, which lets finish run
        // again on the same built call.
        call.clone().enqueue(new retrofit2.Callback<ChartItemDTO>() {
            
            @Override
            public void onResponse(Call<ChartItemDTO> call, Response<ChartItemDTO> response) {
                // Either callback may be null; each non-null one is told independently, list
                // first.
                if (response.isSuccessful()) {
                    ChartItemDTO chartItemDTO = response.body();
                    List<RingBackToneDTO> ringBackToneList = chartItemDTO.getRingBackToneDTOS();
                    if (chartListCallback != null) {
                        chartListCallback.onSuccess(ringBackToneList);
                    }
                    if (chartCallback != null) {
                        chartCallback.onSuccess(chartItemDTO);
                    }
                } else {
                    try {
                        // For a non-2xx reply the raw error body is read and parsed; if reading it
                        // fails, both callbacks get the IOException instead.
                        handleErrorBody(response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (chartListCallback != null) {
                            chartListCallback.onError(toErrorResponse(e));
                        }
                        if (chartCallback != null) {
                            chartCallback.onError(toErrorResponse(e));
                        }
                    }
                }
                
            }
            
            @Override
            public void onFailure(Call<ChartItemDTO> call, Throwable t) {
                // Transport failures, such as no connection or cancellation, skip error-body
                // parsing and go straight to the callbacks.
                if (chartListCallback != null) {
                    chartListCallback.onError(toErrorResponse(t));
                }
                if (chartCallback != null) {
                    chartCallback.onError(toErrorResponse(t));
                }
            }
        });
    }

    public void buildRequest() {
        IHttpBaseAPIService service = createService();
        String apiName = buildUrl();

        String chartId = this.chartId;

        Map<String, String> params = new HashMap<>();
        params.put("offset", String.valueOf(offset));
        // Example: offset 0 and maxCount 0 send offset=0 and max=20; maxCount 50 sends max=50.
        params.put("max", String.valueOf(maxCount == 0 ? 20 : maxCount));
        if (this.mode != null) {
            params.put("mode", mode.value());
        } else {
            params.put("mode", APIRequestParameters.EMode.RINGBACK.value());
        }

        if (imageWidth != 0) {
            params.put("imageWidth", String.valueOf(imageWidth));
        }
        if (userLanguage != null) {
            params.put("userLanguage", userLanguage);
        }
        // Joins the languages with commas, e.g. ["en","hi"] becomes "en,hi"; a list holding only
        // an empty string joins to "" and the parameter is omitted.
        if(chartLanguages != null && !chartLanguages.isEmpty()) {
            StringBuilder chartLangs = new StringBuilder();
            for (int i = 0; i < chartLanguages.size(); i++) {
                if (i == 0) {
                    chartLangs.append(chartLanguages.get(i));
                } else {
                    chartLangs.append(",").append(chartLanguages.get(i));
                }
            }
            if(TextUtils.isEmpty(chartLangs) == false)
                params.put("chartLanguages", chartLangs.toString());
        }

        params.put("showContents", String.valueOf(showContents));
        // Replaces any earlier call, so a retry after a token refresh picks up the current field
        // values.
        call = service.getChartContent(apiName, chartId, params);
    }

    public void handleErrorBody(String errorString) {
        try {
            // A body that is not valid JSON throws, and an empty one parses to null so the next
            // line throws. Both cases end in the catch below as a generic error.
            ErrorResponse error = new Gson().fromJson(errorString, new TypeToken<ErrorResponse>(){}.getType());
            error.setApiKey(ApiKey.GET_CHARTS_API);
            if (error.getCode() == ErrorCode.authentication_token_expired) {
                Callback2<String> callback = new Callback2<String>() {
                    @Override
                    public void onSuccess(String token) {
                        // After a successful refresh the call is rebuilt before sending again.
                        buildRequest();
                        finish();
                    }
                    
                    @Override
                    public void onError(ErrorResponse refreshError) {
                        // the original token-expired error is reported
                        if (chartListCallback != null) {
                            chartListCallback.onError(error);
                        }
                        if (chartCallback != null) {
                            chartCallback.onError(error);
                        }
                    }
                };
                // With retryCount 1 or 2 a refresh is attempted; at 3 the original error goes
                // straight to the callbacks through the same onError path.
                if (retryCount < 3) {
                    ApiRequests.fetchString(callback);
                } else {
                    callback.onError(error);
                }
            } else {
                if (chartListCallback != null) {
                    chartListCallback.onError(error);
                }
                if (chartCallback != null) {
                    chartCallback.onError(error);
                }
            }
        } catch (Exception e) {
            // Parse or setup failures are reported to both callbacks as a converted error, never
            // rethrown.
            if (chartListCallback != null) {
                chartListCallback.onError(toErrorResponse(e));
            }
            if (chartCallback != null) {
                chartCallback.onError(toErrorResponse(e));
            }
        }
    }
}
