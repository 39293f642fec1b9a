/*
 * Turns the user-defined shuffle setting on or off through the store API and returns the server's
 * response DTO through a Callback2. The constructor records the flag and builds the call, and
 * finish sends it. Non-success responses go through handleErrorBody, which tags errors with
 * ApiKey.REFERRAL_SERVICE_ERROR. An expired token leads to a token fetch, followed by createCall
 * and finish again, and retryCount limits this chain to three sends.
 */
package app.api;

import app.callback.Callback2;
import app.client.ApiRequests;
import app.crypto2.EncryptedValue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.UpdateUDSUserStateDTO;
import com.vallevel.baseline.http.api_action.dtos.UpdateUserDefinedShuffleResponseDTO;
import com.vallevel.baseline.http.api_action.errormodule.ApiKey;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserDefinedShuffleRequest extends BaseApiRequest {

    /**
     * Built from the class's simple name and shared by every instance.
     */
    public static final EncryptedValue logger = new EncryptedValue(UserDefinedShuffleRequest.class.getSimpleName());

    public int retryCount = 0;
    /**
     * The requested shuffle state, wrapped into the request body on each createCall.
     */
    public boolean enabled;
    public Callback2<UpdateUserDefinedShuffleResponseDTO> callback;
    public retrofit2.Call<UpdateUserDefinedShuffleResponseDTO> shuffleCall;

    public UserDefinedShuffleRequest(boolean enabled, Callback2<UpdateUserDefinedShuffleResponseDTO> callback) {
        this.callback = callback;
        this.enabled = enabled;
        createCall();
    }

    @Override
    public void cancel() {
        if (shuffleCall != null) {
            try {
                shuffleCall.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void finish() {
        // Counted before each send; once it reaches 3, retryAfterTokenRefresh stops fetching
        // tokens.
        retryCount++;
        shuffleCall.enqueue(new Callback<UpdateUserDefinedShuffleResponseDTO>() {
            @Override
            public void onResponse(retrofit2.Call<UpdateUserDefinedShuffleResponseDTO> call, Response<UpdateUserDefinedShuffleResponseDTO> response) {
                EncryptedValue log = logger;
                if (response.isSuccessful()) {
                    if (callback != null) {
                        // The body goes to the caller unchanged and may be null.
                        callback.onSuccess(response.body());
                    }
                } else {
                    try {
                        // An IOException while reading the error body is reported as an exception
                        // response.
                        String errorBodyStr = response.errorBody().string();
                        handleErrorBody(errorBodyStr);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onError(toExceptionErrorResponse(e));
                    }
                }
            }

            @Override
            public void onFailure(retrofit2.Call<UpdateUserDefinedShuffleResponseDTO> call, Throwable t) {
                if (callback != null) {
                    ErrorResponse errorResponse = toErrorResponse(t);
                    callback.onError(errorResponse);
                }
            }
        });
    }

    public void createCall() {
        IHttpBaseAPIService proxySubs = getService();
        String proxyUrl = getEndpointPath();
        // The store and credential query parameters come from the base class's buildAuthParams and
        // are built again on every rebuild.
        Map<String, String> paramsMap = buildAuthParams();
        // Only the boolean state is sent; the call takes no id, just the endpoint, the query map
        // and this body.
        UpdateUDSUserStateDTO userDefinedShuffleDTO = new UpdateUDSUserStateDTO(enabled);
        shuffleCall = proxySubs.setUserDefinedShuffleStateForUser(proxyUrl, paramsMap, userDefinedShuffleDTO);
    }

    public void retryAfterTokenRefresh(final Callback2<String> callback) {
        // At retryCount 3 the limit error goes to the refresh listener, which forwards the
        // original expired-token error to the caller instead.
        if (retryCount < 3) {
            ApiRequests.fetchString(callback);
        } else {
            callback.onError(toExceptionErrorResponse(new IOException("Token refresh limit reached")));
        }
    }

    public void handleErrorBody(final String errorBody) {
        try {
            Gson GSON = new Gson();
            Type type = new TypeToken<ErrorResponse>() {
            }.getType();
            final ErrorResponse errorResponse = GSON.fromJson(errorBody, type);
            // The tag is applied before either branch, so both the direct error and the one
            // forwarded after a failed refresh carry it.
            errorResponse.setApiKey(ApiKey.REFERRAL_SERVICE_ERROR);
            if (errorResponse.getCode() == ErrorCode.authentication_token_expired) {
                // Refresh the token, then rebuild and resend the call
                retryAfterTokenRefresh(new Callback2<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // The call is rebuilt because a Retrofit Call runs only once, and the new
                        // one carries the refreshed token.
                        createCall();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse refreshError) {
                        if (callback != null) {
                            callback.onError(errorResponse);
                        }

                    }
                });
            } else {
                callback.onError(errorResponse);
            }
        } catch (Exception e) {
            // Malformed JSON or any other failure here becomes an exception-derived ErrorResponse.
            callback.onError(toExceptionErrorResponse(e));
        }
    }

}
