/*
 * Adds content to a user-defined playlist and reports the outcome through a Callback2. The
 * constructor builds the Retrofit call at once, and finish enqueues it. A success passes the HTTP
 * status message, while an error body is parsed by handleErrorResponse. An expired-token code goes
 * through scheduleRetry, which fetches a new token and, if that works, rebuilds and re-sends the
 * call; other errors, parse failures and network faults go to onError. The attempts counter lives
 * in the instance, so the retry limit covers every resend of one request.
 */
package app.api;

import app.callback.Callback2;
import app.client.ApiRequests;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.errormodule.ApiKey;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.api_action.storeapis.AddContentToUDPQueryParameters;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AddContentRequest extends BaseApiRequest{
    /**
     * Request body for the add call, kept so createCall can rebuild the same request after a token
     * refresh.
     */
    public AddContentToUDPQueryParameters queryParams;
    /**
     * Counts token fetches, not sends; only scheduleRetry raises it.
     */
    public int attempts = 0;
    public Callback2<String> callback;
    public String playlistId;

    public AddContentRequest(String playlistId, AddContentToUDPQueryParameters queryParams, Callback2<String> callback) {
        this.callback = callback;
        this.queryParams = queryParams;
        this.playlistId = playlistId;
        // Building here means finish can be called straight after construction, and cancel before
        // finish cancels this call.
        createCall();
    }

    public Call<ResponseBody> call;

    @Override
    public void cancel() {
        if (call != null) {
            try {
                call.cancel();
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }

    @Override
    public void finish() {
        // A Retrofit Call can be enqueued only once, which is why a retry goes through createCall
        // before calling finish again.
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful()) {
                    // The success value is the HTTP reason phrase, not a response body.
                    callback.onSuccess(response.message());
                } else {
                    try {
                        handleErrorResponse(response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError(AddContentRequest.this.toExceptionErrorResponse(e));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable e) {
                if (callback != null) {
                    callback.onError(AddContentRequest.this.toErrorResponse(e));
                }
            }
        });
    }

    public void createCall() {
        IHttpBaseAPIService service = getService();
        String url = getEndpointPath();
        Map<String, String> query = buildAuthParams();

        // buildAuthParams reads the current token at this point, so a call rebuilt after a token
        // fetch carries whatever token is stored then.
        call = service.addContentToUserDefinedPlaylist(url, playlistId, query, queryParams);
    }

    public void handleErrorResponse(String errorBody) {
        Gson gson = new Gson();
        try {
            ErrorResponse error = gson.fromJson(errorBody, new TypeToken<ErrorResponse>() {
            }.getType());
            // Tags the error as coming from the playlist API before it reaches the caller.
            error.setApiKey(ApiKey.UDP_API);

            if (error.getCode() == ErrorCode.authentication_token_expired) {
                Callback2<String> authCallback = new Callback2<String>() {
                    @Override
                    public void onSuccess(String o) {
                        createCall();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse tokenError) {
                        // The caller gets the original expired-token error, not the error from the
                        // token fetch.
                        if (callback != null) callback.onError(error);
                    }
                };
                scheduleRetry(authCallback);
            } else {
                callback.onError(error);
            }
        } catch (Exception ex) {
            callback.onError(AddContentRequest.this.toExceptionErrorResponse(ex));
        }
    }

    public void scheduleRetry(Callback2<String> tokenCallback) {
        // A token is fetched only while attempts is below 3; after that the caller gets the
        // expired-token error.
        if (attempts < 3) {
            // Example: with expired responses in a row, attempts goes 1, 2, 3 with one token fetch
            // each; the fourth expired response finds attempts at 3 and ends the chain, so up to
            // four sends happen.
            attempts++;
            ApiRequests.fetchString(tokenCallback);
        } else {
            tokenCallback.onError(toExceptionErrorResponse(new IllegalStateException("Retry limit reached")));
        }
    }
}
