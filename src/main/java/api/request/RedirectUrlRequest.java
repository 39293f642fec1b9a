/*
 * Fetches a redirect-URL response for a given URL and status parameter and reports it to a
 * Callback2. The constructor stores the URL and params and builds the call; finish enqueues it. A
 * successful response goes to callback2, and then a UserSubscriptionLoader is created with a
 * callback that ignores both outcomes. An HTTP error body is parsed and tagged with
 * PURCHASE_COMBO_API. An expired token allows up to three string fetches, each followed by a
 * rebuild and a resend.
 */
package api.request;

import app.api.BaseApiRequest;
import app.api.UserSubscriptionLoader;
import app.callback.Callback2;
import app.client.ApiRequests;
import app.crypto2.EncryptedValue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.RUrlResponseDto;
import com.vallevel.baseline.http.api_action.errormodule.ApiKey;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RedirectUrlRequest extends BaseApiRequest {

    public static final EncryptedValue logger = new EncryptedValue(RedirectUrlRequest.class.getSimpleName());
    /**
     * Replaced by each buildCall, because a Retrofit call that has already run cannot be enqueued
     * again.
     */
    public Call<RUrlResponseDto> call;
    public Callback2<RUrlResponseDto> callback2;
    /**
     * Appended to the URL through string concatenation, so its string form becomes the status_code
     * value.
     */
    public APIRequestParameters.CG_REQUEST params;
    /**
     * This request's own URL; the status suffix is added to a copy on each build.
     */
    public String baseUrl;
    /**
     * Counts fetches started by retryLater, not sends.
     */
    public int retryCount = 0;

    public RedirectUrlRequest(Callback2<RUrlResponseDto> callback, String apiUrl, APIRequestParameters.CG_REQUEST params) {
        this.callback2 = callback;
        this.baseUrl = apiUrl;
        this.params = params;

        buildCall();
    }

    @Override
    public void finish() {
        // The call must already be built; the constructor does this.
        call.enqueue(new Callback<RUrlResponseDto>() {
            @Override
            public void onResponse(Call<RUrlResponseDto> call, Response<RUrlResponseDto> response) {
                String tag = logger.value;
                if (response.isSuccessful()) {
                    // The subscription loader is created only when callback2 is non-null, and only
                    // after onSuccess returns.
                    if (callback2 != null) {
                        callback2.onSuccess(response.body());
                        UserSubscriptionLoader userSubscriptionLoader = new UserSubscriptionLoader(new Callback2<String>() {
                            @Override
                            public void onSuccess(String userSubscriptionStatus) {


                            }

                            @Override
                            public void onError(ErrorResponse errorResponse) {

                            }
                        });
                    }

                } else {
                    // Reading the error body consumes it. An IOException here is reported as a
                    // mapped error and skips handleErrorBody.
                    try {
                        String string = response.errorBody().string();
                        handleErrorBody(string);
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (callback2 != null) {
                            callback2.onError(toErrorResponse(e));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<RUrlResponseDto> call, Throwable t) {
                t.getMessage();
                String tag = logger.value;

                if (callback2 != null) {
                    callback2.onError(toErrorResponse(t));
                }
            }
        });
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

    /**
     * The suffix is appended to this instance's own URL on each build, so a rebuild sends the
     * same URL again.
     */
    public void buildCall() {

        String url = baseUrl;
        // If either value is null, the URL is sent unchanged. Example: baseUrl "/r?id=7" with
        // params whose string form is "OK" gives "/r?id=7&status_code=OK".
        if(url != null && params != null ){

          url =url+"&status_code="+params;

        }



        call = getService().getRurlResponse(url);
    }

    /**
     * Fetches a new string only while retryCount is below 3. Otherwise the callback is told of
     * the original error.
     */
    public void retryLater(Callback2<String> callback){
        // Over three fetches retryCount goes 0→1, 1→2 and 2→3; a fourth expired-token error finds
        // 3 and takes the else branch.
        if(retryCount < 3) {
            retryCount++;
            ApiRequests .fetchString(callback);
        } else if (callback != null) {
            callback.onError(toErrorResponse(new IllegalStateException("Retry limit reached")));
        }
    }

    public void handleErrorBody(String errorBody) {
        try {

            Gson gson = new Gson();
            ErrorResponse errorResponse = gson.fromJson(errorBody, new TypeToken<ErrorResponse>() {
            }.getType());
            // A null result from an empty body throws here and lands in the catch. The key is set
            // before the code check, so both the direct and the retried error paths carry it.
            errorResponse.setApiKey(ApiKey.PURCHASE_COMBO_API);
            if (errorResponse.getCode() == ErrorCode.authentication_token_expired) {

                // retryLater
                retryLater(new Callback2<String>() {
                    @Override
                    public void onSuccess(String token) {
                        // Rebuilding comes before finish because the previous call has already
                        // been executed.
                        buildCall();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse response) {
                        // reports the original error, not the retry failure
                        if (callback2 != null) {
                            callback2.onError(errorResponse);
                        }
                    }
                });

            } else if (callback2 != null) {
                callback2.onError(errorResponse);
            }

        } catch (Exception ex) {
            if (callback2 != null) {
                callback2.onError(toErrorResponse(ex));
            }
        }
    }

}
