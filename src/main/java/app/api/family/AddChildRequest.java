/*
 * Sends an add-child request carrying an msisdn to the family service and reports the reply or an
 * ErrorResponse to the listener. The constructor builds the Retrofit call and finish() enqueues
 * it. On a token-expired error, handleError asks ApiRequests.fetchString for a callback, then
 * rebuilds the call and sends again. retryCount is shared by finish(), handleError and retry() and
 * caps the total at three sends.
 */
package app.api.family;

import app.api.BaseApiRequest;
import app.callback.Callback2;
import app.client.ApiRequests;
import app.image.circle.AppUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.vallevel.baseline.http.api_action.dtos.familyandfriends.ChildOperationRequestDTO;
import com.vallevel.baseline.http.api_action.dtos.familyandfriends.ChildOperationResponseDTO;
import com.vallevel.baseline.http.api_action.errormodule.ApiKey;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddChildRequest extends BaseApiRequest {

    public ChildOperationRequestDTO request;
    public Call<ChildOperationResponseDTO> call;
    public Callback2<ChildOperationResponseDTO> listener;
    /**
     * Sends made so far by finish(); compared against 3 in both handleError and retry().
     */
    public int retryCount = 0;

    public AddChildRequest(Callback2<ChildOperationResponseDTO> listener, String msisdn) {

        this.listener = listener;
        request = new ChildOperationRequestDTO();
        request.setMsisdn(msisdn);
        createCall();
    }


    @Override
    public void cancel() {

        if (call != null) {
            try {
                call.cancel();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    @Override
    public void finish() {
        // The count rises before each send, so the first send makes it 1. A retry is allowed after
        // sends 1 and 2. After the third send, the token-expired error goes to the listener.
        retryCount++;

        call.enqueue(new Callback<ChildOperationResponseDTO>() {
            @Override
            public void onResponse(Call<ChildOperationResponseDTO> call, Response<ChildOperationResponseDTO> response) {


                if (response.isSuccessful()) {
                    listener.onSuccess(response.body());
                } else {
                    // An IOException while reading the error body is printed and reported to the
                    // listener.
                    try {

                        handleError(response.errorBody().string());

                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                        if (listener != null) listener.onError(toErrorResponse(ioException));
                    }
                }
            }

            @Override
            public void onFailure(Call<ChildOperationResponseDTO> call, Throwable t) {
                if (listener != null) listener.onError(toErrorResponse(t));
            }
        });
    }

    /**
     * The auth token is read when the call is built, so rebuilding before a resend picks up
     * whatever token is current at that moment. store_id carries the value returned by
     * getBaseUrl(), and the msisdn travels in the body DTO rather than the query.
     */
    public void createCall() {
        IHttpBaseAPIService service = getService();
        String endPointProtocol = getEndpointPath();


        Map<String, String> queries = new HashMap<>();
        queries.put("store_id", getBaseUrl());
        queries.put("cred.token", AppUtils.getAuthToken());
        queries.put("mode", "APP");

        call = service.addChild(endPointProtocol, queries, request);
    }

    /**
     * Every parsed error is tagged REFERRAL_SERVICE_ERROR before it is reported. Error text that
     * cannot be parsed is reported through toErrorResponse instead.
     */
    public void handleError(String string) {
        try {
            ErrorResponse errorResponse = (ErrorResponse) new Gson().fromJson(string,
                    new TypeToken<ErrorResponse>() {
                    }.getType());
            errorResponse.setApiKey(ApiKey.REFERRAL_SERVICE_ERROR);
            if (errorResponse.getCode() == ErrorCode.authentication_token_expired && retryCount < 3) {
                // The call is rebuilt before finish() because a Retrofit Call can be enqueued only
                // once. If the refresh fails, the listener gets the original token-expired error,
                // not the refresh error.
                retry(new Callback2<String>() {
                    @Override
                    public void onSuccess(String data) {
                        createCall();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse error) {
                        if (listener != null) listener.onError(errorResponse);
                    }
                });
            } else {
                listener.onError(errorResponse);
            }

        } catch (Exception e) {

            listener.onError(toErrorResponse(e));
        }
    }

    /**
     * The parameter shadows the listener field, and only the passed callback is used. Below the
     * limit, the callback is handed to fetchString.
     */
    public void retry(Callback2<String> listener) {

        if (retryCount < 3) {
            ApiRequests.fetchString(listener);
        }

    }


}
