/*
 * Fetches parent info from the family service and reports the DTO or an ErrorResponse to an
 * optional listener. finish() counts the send and enqueues the call built by createCall(), and
 * error bodies go to handleError. On an expired token, while fewer than three sends have happened,
 * handleError asks ApiRequests.fetchString for a callback. It then rebuilds and resends, unless
 * the current call was canceled in the meantime.
 */
package app.api.family;

import app.api.BaseApiRequest;
import app.callback.Callback2;
import app.client.ApiRequests;
import app.crypto2.EncryptedValue;
import app.image.circle.AppUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.vallevel.baseline.http.api_action.dtos.familyandfriends.GetParentInfoResponseDTO;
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

public class GetParentInfoRequest extends BaseApiRequest {

    public static final EncryptedValue LOG = new EncryptedValue(GetParentInfoRequest.class.getSimpleName());
    public Call<GetParentInfoResponseDTO> call;
    /**
     * Sends made by finish(); it gates retries in both handleError and retry().
     */
    public int requestCount = 0;
    public Callback2<GetParentInfoResponseDTO> listener;

    /**
     * Without a listener the request still runs. Every listener use in this class is null-checked,
     * so results are simply dropped.
     */
    public GetParentInfoRequest() {

        createCall();
    }

    public GetParentInfoRequest(Callback2<GetParentInfoResponseDTO> listener) {
        this.listener = listener;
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
        requestCount++;

        call.enqueue(new Callback<GetParentInfoResponseDTO>() {
            @Override
            public void onResponse(Call<GetParentInfoResponseDTO> call, Response<GetParentInfoResponseDTO> response) {

                // A null body on a successful response takes the error path. If errorBody is also
                // null, an error is reported.
                if (response.isSuccessful() && response.body() != null) {

                    if (listener != null) listener.onSuccess(response.body());

                } else {
                    try {
                        if (response.errorBody() != null)
                            handleError(response.errorBody().string());
                        else if (listener != null)
                            listener.onError(toErrorResponse(new IOException("Empty response body")));
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (listener != null) listener.onError(toErrorResponse(e));
                    }
                }
            }

            @Override
            public void onFailure(Call<GetParentInfoResponseDTO> call, Throwable t) {
                if (listener != null) listener.onError(toErrorResponse(t));

            }
        });
    }


    public void createCall() {
        IHttpBaseAPIService service = getService();
        String endPointProtocol = getEndpointPath();
        Map<String, String> queries = new HashMap<>();
        queries.put("store_id", getBaseUrl());
        // The token is read at build time, so only a rebuilt call carries a token stored after
        // construction.
        queries.put("cred.token", AppUtils.getAuthToken());
        queries.put("mode", "APP");
        call = service.getParentInfo(endPointProtocol, queries);
    }

    /**
     * At the limit this does nothing, and the passed callback is never called. handleError checks
     * the same bound first, so it only reaches here while the count is below 3.
     */
    public void retry(Callback2<String> listener) {

        if (requestCount < 3) {
            ApiRequests.fetchString(listener);
        }

    }

    public void handleError(String string) {
        try {
            ErrorResponse errorResponse = (ErrorResponse) new Gson().fromJson(string,
                    new TypeToken<ErrorResponse>() {
                    }.getType());
            errorResponse.setApiKey(ApiKey.REFERRAL_SERVICE_ERROR);
            // If every reply is token-expired, sends 1 and 2 each trigger a refresh. The third
            // token-expired reply, at count 3, goes straight to the listener.
            if (errorResponse.getCode() == ErrorCode.authentication_token_expired && requestCount < 3) {
                retry(new Callback2<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // If cancel() ran on the current call before the refresh answered, no new
                        // call is made and the listener hears nothing more.
                        if (call != null && call.isCanceled()) return;
                        createCall();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse error) {
                        // The refresh error is replaced by the original token-expired error.
                        if (listener != null) listener.onError(errorResponse);
                    }
                });
            } else {
                if (listener != null) listener.onError(errorResponse);
            }

        } catch (Exception e) {

            if (listener != null) listener.onError(toErrorResponse(e));
        }
    }
}
