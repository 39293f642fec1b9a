/*
 * Fetches pricing availability for an optional udpId from the catalog server and hands the list of
 * AvailabilityDTO to a Callback2. It relies on AbstractApiRequest for the shared Retrofit service,
 * the catalog URL and the error mapping. The constructor builds the call, finish() enqueues it,
 * and handleErrorBody() turns non-2xx bodies into ErrorResponse objects tagged with the pricing
 * API key. An expired authentication token triggers a token refresh, a rebuilt call and a resend,
 * limited by retryCount.
 */
package api.request;

import app.client.ApiRequests;
import app.callback.Callback2;
import api.request.base.AbstractApiRequest;
import api.request.base.RequestParams;
import app.image.circle.AppUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.AvailabilityDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.ListOfAvailabilityDTO;
import com.vallevel.baseline.http.api_action.errormodule.ApiKey;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PricingAvailabilityRequest extends AbstractApiRequest {

    public Call call;
    public Callback2<List<AvailabilityDTO>> callback;
    public String udpId;
    public RequestParams params;
    public int retryCount = 0;

    /**
     * Fields are set before buildCall() because it reads udpId and params to form the query.
     */
    public PricingAvailabilityRequest(String udpId, Callback2<List<AvailabilityDTO>> callback, RequestParams params) {
        this.callback = callback;
        this.udpId = udpId;
        this.params = params;
        buildCall();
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
        // Counts sends, so it is 1 after the first. handleErrorBody allows a token refresh only
        // while it is below 3, so at most three sends occur.
        retryCount++;
        call.enqueue(new Callback<ListOfAvailabilityDTO>() {

            @Override
            public void onResponse(Call<ListOfAvailabilityDTO> call, Response<ListOfAvailabilityDTO> response) {
                if (response.isSuccessful()) {
                    ListOfAvailabilityDTO dto = response.body();
                    // Only the inner list from the wrapper DTO reaches the callback.
                    List<AvailabilityDTO> availabilities = dto.getAvailabilityDTOS();
                    callback.onSuccess(availabilities);

                } else {
                    try {
                        String responseBody = response.errorBody().string();
                        handleErrorBody(responseBody);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onError(toErrorResponse(e));
                    }
                }
            }

            @Override
            public void onFailure(Call<ListOfAvailabilityDTO> call, Throwable t) {
                // Here t is typed Throwable, so the Throwable overload runs: an IOException maps
                // to NO_CONNECTION_ERROR and anything else to GENERAL_ERROR.
                if (callback != null) {
                    callback.onError(toErrorResponse(t));
                }
            }


        });
    }

    public void buildCall() {
        IHttpBaseAPIService service = createService();
        String url = buildUrl();
        // Each parameter is added only when its value is present, so absent values are left out of
        // the query. For example, with no user info and no params the map holds at most udpId.
        Map<String, String> requestParameters = new HashMap<>();
        if (udpId != null) {
            requestParameters.put("udpId", udpId);
        }
        // userId is taken from AppUtils.getUserInfo() only when both it and its id are non-null.
        if ((AppUtils.getUserInfo() != null) && (AppUtils.getUserInfo().getId() != null)) {
            requestParameters.put("userId", AppUtils.getUserInfo().getId());
        }
        if (params != null && params.displayLanguage != null) {
            requestParameters.put("displayLanguage", params.displayLanguage);
        }
        this.call = service.getPricingUdpDetailPlaylist(url, requestParameters);
    }

    public void handleErrorBody(String responseBody) {
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ErrorResponse>() {
            }.getType();
            final ErrorResponse errorResponse = gson.fromJson(responseBody, type);
            // Every parsed error is tagged with ApiKey.PRICING_API before dispatch, including the
            // expired-token error passed on after a failed or exhausted refresh.
            errorResponse.setApiKey(ApiKey.PRICING_API);

            if (errorResponse.getCode() == ErrorCode.authentication_token_expired) {
                // Refresh auth token
                Callback2 authTokenCallback = new Callback2<String>() {
                    @Override
                    public void onSuccess(String responseData) {
                        // The executed call cannot be enqueued again, so it is rebuilt. Rebuilding
                        // also re-reads the user info and params for the query.
                        buildCall();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse refreshError) {
                        if (callback != null) {
                            callback.onError(errorResponse);
                        }
                    }
                };
                if (retryCount < 3)
                    ApiRequests.fetchString(authTokenCallback);
                else
                    callback.onError(errorResponse);
                return;
            }

            callback.onError(errorResponse);
        } catch (Exception ex) {
            // Parse or dispatch failures become GENERAL_ERROR with the exception's message.
            callback.onError(toErrorResponse(ex));
        }
    }
}
