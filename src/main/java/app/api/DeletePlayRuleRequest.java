/*
 * Sends a delete request for one play rule through the shared API service and reports the outcome
 * to a Callback2 of String. The constructor builds the Retrofit call at once, and finish sends it.
 * On success the rule's id is removed from the AppUtils song list before onSuccess runs. An error
 * body naming an expired token starts a token fetch, after which the call is rebuilt and sent
 * again, with retryCount capping the cycle.
 */
package app.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.errormodule.ApiKey;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import app.callback.Callback2;
import app.client.ApiRequests;
import app.crypto2.EncryptedValue;
import app.image.circle.AppUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeletePlayRuleRequest extends BaseApiRequest {

    public static final EncryptedValue LOG = new EncryptedValue(DeletePlayRuleRequest.class.getSimpleName());

    public String playRuleId;
    public Callback2<String> callback;
    /**
     * Counts sends, not failures: finish raises it before each enqueue, so it is already 1 after
     * the first send.
     */
    public int retryCount = 0;
    /**
     * Rebuilt by createCall for every retry, because a Retrofit Call that has been enqueued cannot
     * be enqueued again.
     */
    public Call<Void> call;

    public DeletePlayRuleRequest(String playRuleId, Callback2<String> callback) {
        this.playRuleId = playRuleId;
        this.callback = callback;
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
                if (response.isSuccessful()) {

                    if (callback != null) {

                        // Runs before onSuccess so the caller sees the updated song list; it sits
                        // inside the callback check, so it is skipped when no callback was given.
                        AppUtils.removeFromSongList(playRuleId);

                        callback.onSuccess("success");
                    }
                } else {
                    if (response.errorBody() != null) {
                        try {
                            // Reading the body can throw IOException, which is reported instead of
                            // the parsed server response.
                            handleErrorResponse(response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                            callback.onError(toErrorResponse(e));
                        }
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
        IHttpBaseAPIService endpoint = getService();
        String path = getEndpointPath();
        String payruleid = playRuleId;
        Map<String, String> params = new HashMap<>();
        // The auth token is read when the call is built, which is why a retry rebuilds the call
        // after a token fetch.
        params.put("cred.token", AppUtils.getAuthToken());
        params.put("store_id", getBaseUrl());
        call = endpoint.deletePlayRule(path, payruleid, params);
    }


    // Fetches a fresh token, allowed only while fewer than three attempts were made
    public void refreshToken(final Callback2<String> callback) {
        // Example: the first send makes retryCount 1 and a refresh is allowed, the retry makes it
        // 2 and is allowed again, and the third send makes it 3 so the refusal is reported; at
        // most three sends happen.
        if (retryCount < 3)
            ApiRequests.fetchString(callback);
        else
            callback.onError(toErrorResponse(new IllegalStateException("Token refresh attempts exhausted")));
    }

    public void handleErrorResponse(String data) {

        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ErrorResponse>() {
            }.getType();

            final ErrorResponse errorResponse = gson.fromJson(data, type);
            errorResponse.setApiKey(ApiKey.DELETE_SONG_API);

            if (errorResponse.getCode() == ErrorCode.authentication_token_expired) {

                refreshToken(new Callback2<String>() {
                    @Override
                    public void onSuccess(String response) {
                        createCall();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse error) {
                        if (callback != null) {
                            // Reports the original server error, not the refresh failure passed in
                            // as error.
                            callback.onError(errorResponse);
                        }
                    }
                });

            } else {
                callback.onError(errorResponse);
            }
        } catch (Exception ex) {
            // Malformed JSON and any other exception thrown in this block end here as a converted
            // error.
            callback.onError(toErrorResponse(ex));
        }
    }

}
