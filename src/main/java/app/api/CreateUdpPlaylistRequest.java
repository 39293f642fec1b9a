/*
 * Creates a user-defined playlist with a given name and passes the server's UserDefinedPlaylistDTO
 * to the callback. The constructor builds the call; finish counts the send and enqueues it. An
 * error body is parsed into an ErrorResponse tagged with the playlist API key. An expired-token
 * code fetches a new token through scheduleRetry and, if that works, rebuilds and re-sends the
 * call, while other errors and network faults go to onError.
 */
package app.api;

import app.callback.Callback2;
import app.client.ApiRequests;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.udp.UserDefinedPlaylistDTO;
import com.vallevel.baseline.http.api_action.errormodule.ApiKey;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.api_action.storeapis.CreateUserDefinedPlaylistQueryParams;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CreateUdpPlaylistRequest extends BaseApiRequest{
    public String playlistName;
    /**
     * Counts sends and is raised in finish; scheduleRetry only reads it.
     */
    public int attempts = 0;
    public Callback2<UserDefinedPlaylistDTO> callback;

    public CreateUdpPlaylistRequest(String name, Callback2<UserDefinedPlaylistDTO> callback) {
        this.callback = callback;
        this.playlistName = name;
        createCall();
    }

    public Call<UserDefinedPlaylistDTO> call;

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
        // Example: sends one, two and three set attempts to 1, 2 and 3; after the third expired
        // response the check in scheduleRetry fails, so at most two token fetches happen.
        attempts++;
        call.enqueue(new Callback<UserDefinedPlaylistDTO>() {

            @Override
            public void onResponse(Call<UserDefinedPlaylistDTO> call, Response<UserDefinedPlaylistDTO> response) {

                if (response.isSuccessful()) {
                    callback.onSuccess(response.body());
                } else {
                    try {
                        handleErrorResponse(response.errorBody().string());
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
        IHttpBaseAPIService service = getService();
        String url = getEndpointPath();
        // The token is read here, so a call rebuilt after a token fetch sends the stored token.
        Map<String, String> queryMap = buildAuthParams();

        CreateUserDefinedPlaylistQueryParams.Builder builder = new CreateUserDefinedPlaylistQueryParams.Builder();
        // Only name and extra_info are set on the builder, and the request body is made from it.
        builder.name = playlistName;
        builder.extra_info = "123.jpg";
        call = service.createUserDefinedPlaylist(url, queryMap, new CreateUserDefinedPlaylistQueryParams(builder));
    }

    public void scheduleRetry(Callback2<String> tokenFetchCallback){
        if(attempts < 3)
            ApiRequests.fetchString(tokenFetchCallback);
        else
            tokenFetchCallback.onError(toErrorResponse(new IllegalStateException("Token retry limit reached")));
    }

    public void handleErrorResponse(String errorBody){
        Gson gson = new Gson();
        try {
            ErrorResponse error = gson.fromJson(errorBody, new TypeToken<ErrorResponse>() {
            }.getType());
            // Marks the error as coming from the playlist API.
            error.setApiKey(ApiKey.UDP_API);
            if(error.getCode() == ErrorCode.authentication_token_expired){
                Callback2<String> tokenFetchCallback = new Callback2<String>() {
                    @Override
                    public void onSuccess(String s) {
                        //repeat the same operation now
                        createCall();
                        // A fresh call is needed because a Retrofit Call can be enqueued only
                        // once.
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse tokenError) {
                        if(callback != null){
                            callback.onError(error);
                        }
                    }
                };
                scheduleRetry(tokenFetchCallback);
            }else {
                callback.onError(error);
            }
        }catch (Exception e){
            // Reached when the body does not parse, or parses to null for an empty body so getCode
            // throws.
            callback.onError(toExceptionErrorResponse(e));
        }
    }

}
