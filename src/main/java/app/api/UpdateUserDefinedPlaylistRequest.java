/*
 * Changes the name and/or description of one user-defined playlist through the store API and hands
 * the server's playlist DTO to a Callback2. The constructor stores the id, name and description
 * and builds the Retrofit call. finish sends it and either returns the body or passes the error
 * body to handleErrorBody. That method tags the error with ApiKey.UDP_API. For an expired token
 * while retryCount is below three, it fetches a token, rebuilds the call and sends it again.
 */
package app.api;

import app.callback.Callback2;
import app.client.ApiRequests;
import app.image.circle.AppUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.udp.UserDefinedPlaylistDTO;
import com.vallevel.baseline.http.api_action.errormodule.ApiKey;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.api_action.storeapis.CreateUserDefinedPlaylistQueryParams;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateUserDefinedPlaylistRequest extends BaseApiRequest {

    public Callback2<UserDefinedPlaylistDTO> callback;
    public retrofit2.Call<UserDefinedPlaylistDTO> call;
    /**
     * createCall reads these inputs again on every rebuild, so a resend after a token refresh
     * carries the same values.
     */
    public String playlistId, playlistName, playlistDescription;
    public int retryCount = 0;

    /**
     * The call is built right away, so finish may follow straight after construction.
     */
    public UpdateUserDefinedPlaylistRequest(String playlistId, String pl_name, String pl_description, Callback2<UserDefinedPlaylistDTO> callback) {
        this.callback = callback;
        this.playlistId = playlistId;
        this.playlistName = pl_name;
        this.playlistDescription = pl_description;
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
        // Incremented for each send; handleErrorBody compares it with three, which keeps the total
        // at three sends or fewer.
        retryCount++;
        call.enqueue(new Callback<UserDefinedPlaylistDTO>() {
            @Override
            public void onResponse(Call<UserDefinedPlaylistDTO> call, Response<UserDefinedPlaylistDTO> response) {
                if (response.isSuccessful()) {
                    // Any successful status passes the body through as is, and that body may be
                    // null.
                    callback.onSuccess(response.body());
                } else {
                    try {
                        // An IOException while reading the error body is reported as an exception
                        // response instead of a parsed error.
                        String errorBodyStr = response.errorBody().string();
                        handleErrorBody(errorBodyStr);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onError(toExceptionErrorResponse(e));
                    }
                }
            }

            @Override
            public void onFailure(Call<UserDefinedPlaylistDTO> call, Throwable t) {
                if (callback != null) {
                    callback.onError(toErrorResponse(t));
                }
            }
        });
    }

    public void createCall() {
        IHttpBaseAPIService proxySubs = getService();
        String proxyUrl = getEndpointPath();

        String pl_id = playlistId;
        Map<String, String> paramsMap = new HashMap<>();
        // store_id and the current auth token go into the query map, and the token is read anew on
        // each rebuild.
        paramsMap.put("store_id", getBaseUrl());
        paramsMap.put("cred.token", AppUtils.getAuthToken());
        CreateUserDefinedPlaylistQueryParams.Builder builder = new CreateUserDefinedPlaylistQueryParams.Builder();

        // Only non-null values are set, so a null name or description leaves that builder field at
        // its default.
        if (playlistName != null) {
            builder.name = playlistName;
        }
        if (playlistDescription != null) {
            builder.extra_info = playlistDescription;
        }
        CreateUserDefinedPlaylistQueryParams inParams = new CreateUserDefinedPlaylistQueryParams(builder);
        // The playlist id is passed on its own, apart from the query map and the body parameters.
        call = proxySubs.updateUserDefinedPlaylist(proxyUrl, pl_id, paramsMap, inParams);
    }

    public void retryAfterTokenRefresh(final Callback2<String> callback) {
        // Does nothing once retryCount reaches 3. handleErrorBody applies the same limit before
        // calling, so calls from there always reach fetchString.
        if (retryCount < 3) {
            ApiRequests.fetchString(callback);
        }
    }

    public void handleErrorBody(final String errorBody) {
        try {
            Gson GSON = new Gson();
            Type type = new TypeToken<ErrorResponse>() {
            }.getType();
            final ErrorResponse errorResponse = GSON.fromJson(errorBody, type);
            // The tag is set before any callback sees the error, including the error forwarded
            // after a failed refresh.
            errorResponse.setApiKey(ApiKey.UDP_API);

            // Only an expired token, while fewer than three sends have been made, leads to refresh
            // and resend. Any other error goes straight to the callback.
            if (errorResponse.getCode() == ErrorCode.authentication_token_expired && retryCount < 3) {
                // Refresh the token, then rebuild and resend the call
                retryAfterTokenRefresh(new Callback2<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // A Retrofit Call runs only once, so the call is rebuilt, picking up the
                        // refreshed token, before it is sent again.
                        createCall();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse refreshError) {
                        if (callback != null) {
                            // The caller receives the original expired-token error, not the
                            // refresh failure.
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
