/*
 * Sends a feedback request and reports the result to a Callback2 as a FeedBackResponseDTO. The
 * constructor builds the Retrofit call, finish() sends it, and cancel() aborts it. A non-2xx reply
 * goes to handleErrorBody, which parses an ErrorResponse. An expired-token code leads to
 * refreshSession, then a fresh createCall and finish; retryCount caps this at three sends.
 */
package app.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.FeedBackResponseDTO;
import com.vallevel.baseline.http.api_action.errormodule.ApiKey;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.api_action.storeapis.FeedBackRequestParameters;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.client.ApiRequests;
import app.callback.Callback2;
import app.crypto2.EncryptedValue;
import app.user.UserSessionManager;

public class FeedbackTask extends BaseApiRequest {

    /**
     * finish increments this before enqueueing, so it is 1 while the first reply is handled.
     */
    public int retryCount = 0;

    public FeedBackRequestParameters params;

    public static final EncryptedValue logger = new EncryptedValue(UserSubscriptionLoader.class.getSimpleName());
    public Callback2<FeedBackResponseDTO> callback;

    /**
     * createCall rebuilds this for every send, because a Retrofit Call can be executed only once.
     */
    public Call<Void> call;

    public FeedbackTask(Callback2<FeedBackResponseDTO> callback, FeedBackRequestParameters params) {
        this.callback = callback;
        this.params = params;
        createCall();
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
        retryCount += 1;
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

                if (logger.value != null) ;
                // The endpoint returns no body (Call<Void>), so the result object is made here and
                // only its status is set.
                FeedBackResponseDTO feedBackResponseDTO = new FeedBackResponseDTO();
                if (response.isSuccessful()) {

                    try {
                        if (callback != null) {
                            feedBackResponseDTO.setStatus("200");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (callback != null) {
                            feedBackResponseDTO.setStatus("400");
                            // This runs only when preparing the result throws, before onSuccess.
                            callback.onError(toExceptionErrorResponse(e));
                        }
                        return;
                    }
                    if (callback != null) {
                        callback.onSuccess(feedBackResponseDTO);
                    }
                } else {
                    try {
                        handleErrorBody(response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onError(toExceptionErrorResponse(e));
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (callback != null) {
                    callback.onError(toErrorResponse(t));
                }
            }
        });
    }

    public void createCall() {
        IHttpBaseAPIService service = getService();
        String path = getEndpointPath();
        Map<String, String> queryParams = new HashMap<>();

        // The store_id query value comes from getBaseUrl(), not from the request parameters.
        queryParams.put("store_id", getBaseUrl());

        String msisdn = UserSessionManager.getInstance().getMsisdn();

        // cred.msisdn is added only when the session holds a non-blank number. Reading it here
        // means a rebuilt call uses the current session value.
        if(msisdn !=null && !msisdn.trim().isEmpty()) {
            queryParams.put("cred.msisdn", msisdn);
        }

        call = service.sendFeedbackRequest(path, queryParams,params);

    }

    /**
     * At the limit this does nothing and cb is never called, which is why handleErrorBody checks
     * retryCount itself.
     */
    public void refreshSession(Callback2<String> cb) {
        if (retryCount < 3) {
            ApiRequests.fetchString(cb);
        }
    }

    public void handleErrorBody(String errorBody) {
        ErrorResponse error;
        try {
            Type errorResponseType = new TypeToken<ErrorResponse>() {
            }.getType();
            error = new Gson().fromJson(errorBody, errorResponseType);
            // An empty body parses to null, so this call throws and the catch reports that
            // exception instead.
            error.setApiKey(ApiKey.SEND_FEEDBACK_API);
            // Example: the first send leaves retryCount at 1, so an expired token resends at 2 and
            // at 3. A third expiry fails this check and falls through to report the error.
            if (error.getCode() == ErrorCode.authentication_token_expired && retryCount < 3) {
                refreshSession(new Callback2<String>() {
                    @Override
                    public void onSuccess(String result) {
                        createCall();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse response) {
                        if (callback != null) {
                            // A failed refresh reports the original server error, not the refresh
                            // failure.
                            callback.onError(error);
                        }
                    }
                });
                return;
            }
        } catch (Exception e) {
            callback.onError(toExceptionErrorResponse(e));
            return;
        }
        callback.onError(error);

    }
}
