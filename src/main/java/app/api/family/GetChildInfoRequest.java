/*
 * Asks the family service for the current user's child info and gives the listener either the
 * response DTO or an ErrorResponse. The constructor builds the call with the auth token current at
 * that moment, and finish() counts the send and enqueues it. Error bodies go to handleError. On an
 * expired token it goes through retry(), and once a string arrives it rebuilds and resends.
 */
package app.api.family;

import app.api.BaseApiRequest;
import app.callback.Callback2;
import app.client.ApiRequests;
import app.crypto2.EncryptedValue;
import app.image.circle.AppUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.vallevel.baseline.http.api_action.dtos.familyandfriends.GetChildInfoResponseDTO;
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

/**
 * Fetches child info. On an expired token it refreshes through ApiRequests.fetchString and
 * resends, at most while this instance's requestCount is below 3.
 */
public class GetChildInfoRequest extends BaseApiRequest {

    public static final EncryptedValue LOG = new EncryptedValue(GetChildInfoRequest.class.getSimpleName());
    public Callback2<GetChildInfoResponseDTO> listener;
    /** Counts this instance's sends; a refresh is allowed while it is below 3. */
    public int requestCount = 0;
    public Call<GetChildInfoResponseDTO> call;

    public GetChildInfoRequest(Callback2<GetChildInfoResponseDTO> listener) {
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

        // Raised before the enqueue, so by the time handleError runs it already includes the send
        // whose reply is being handled.
        requestCount++;

        call.enqueue(new Callback<GetChildInfoResponseDTO>() {
            @Override
            public void onResponse(Call<GetChildInfoResponseDTO> call, Response<GetChildInfoResponseDTO> response) {

                // A successful response with a null body is treated as an error. If errorBody is
                // also null, the listener is told of an empty response.
                if (response.isSuccessful() && response.body() != null) {

                    if (listener != null) listener.onSuccess(response.body());

                } else {
                    try {
                        if (response.errorBody() != null) {
                            handleError(response.errorBody().string());
                        } else {
                            if (listener != null) listener.onError(toErrorResponse(new IOException("Empty response")));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        listener.onError(toErrorResponse(e));
                    }
                }
            }

            @Override
            public void onFailure(Call<GetChildInfoResponseDTO> call, Throwable t) {
                if (listener != null) listener.onError(toErrorResponse(t));

            }
        });
    }


    /**
     * No body and no child id are sent; the query map alone describes the request. The token is
     * read here, which is why a resend rebuilds the call first.
     */
    public void createCall() {
        IHttpBaseAPIService service = getService();
        String endPointProtocol = getEndpointPath();
        Map<String, String> queries = new HashMap<>();
        queries.put("store_id", getBaseUrl());
        queries.put("cred.token", AppUtils.getAuthToken());
        queries.put("mode", "APP");
        call = service.getChildInfo(endPointProtocol, queries);
    }

    public void retry(Callback2<String> listener) {

        // Once the count reaches 3, the passed listener is told through onError.
        if (requestCount < 3) {
            ApiRequests.fetchString(listener);
        } else {
            listener.onError(toErrorResponse(new IllegalStateException("Retry limit reached")));
        }

    }

    public void handleError(String string) {
        try {
            ErrorResponse errorResponse = (ErrorResponse) new Gson().fromJson(string,
                    new TypeToken<ErrorResponse>() {
                    }.getType());
            errorResponse.setApiKey(ApiKey.REFERRAL_SERVICE_ERROR);
            // handleError does not check the count; the limit sits in retry(). Suppose every reply
            // is token-expired. Sends 1 and 2 each lead to a refresh. After send 3, retry()
            // reports its limit error to the inner callback, which passes the token-expired
            // ErrorResponse on to the listener. So there are at most three sends.
            if (errorResponse.getCode() == ErrorCode.authentication_token_expired) {
                retry(new Callback2<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // A fresh Call is needed because a Retrofit Call cannot be enqueued twice.
                        createCall();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse error) {
                        // The refresh or limit error is dropped; the listener receives the
                        // original token-expired error tagged REFERRAL_SERVICE_ERROR.
                        if (listener != null) listener.onError(errorResponse);
                    }
                });
            } else {
                // Any other error code is reported at once with no refresh.
                listener.onError(errorResponse);
            }

        } catch (Exception e) {

            listener.onError(toErrorResponse(e));
        }
    }
}
