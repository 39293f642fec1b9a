/*
 * Sends a player sync DTO to the notification server through Retrofit and hands the parsed
 * response, or an ErrorResponse, to a Callback2. The constructor stores the DTO and callback and
 * builds the call at once. finish() enqueues the call, and a non-2xx body goes to
 * handleErrorBody(). When the server reports an expired authentication token, the request fetches
 * a new token through ApiRequests.fetchString, rebuilds the call and sends again, with retryCount
 * capping the attempts. The Retrofit instance and HTTP client are static fields created on first
 * use and reused by later requests.
 */
package api.request;

import app.client.ApiRequests;
import app.callback.Callback2;
import app.config.HttpClients;
import app.config.RetrofitClients;
import app.config.ServerConfig;
import app.util.StringStore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.userjourneynotifi.ServerSyncRequestDto;
import com.vallevel.baseline.http.api_action.dtos.userjourneynotifi.ServerSyncResponseDto;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.api_action.errormodule.ErrorSubCode;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.lang.reflect.Type;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class PlayerSyncRequest extends BasicApiRequest {

    /**
     * Holds the Retrofit call for the next send. Each buildCall() replaces it, since a Retrofit
     * Call can be executed only once.
     */
    public Call call;
    public ServerSyncRequestDto requestDto;
    public Callback2<ServerSyncResponseDto> callback;
    /** Counts finish() calls of this request; limits token refreshes per request. */
    public int retryCount = 0;

    public PlayerSyncRequest(ServerSyncRequestDto requestDto, Callback2<ServerSyncResponseDto> callback) {
        this.requestDto = requestDto;
        this.callback = callback;
        // The call is built eagerly so cancel() and finish() have a call to act on as soon as the
        // object exists.
        buildCall();
    }

    @Override
    public void cancel() {
        if (call != null) {
            // Exceptions from cancelling are printed and swallowed, so cancel() does not throw to
            // its caller.
            try {
                call.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void finish() {
        // Incremented before each send, so the first send leaves it at 1. handleErrorBody reads it
        // and allows a token refresh only while it is below 3.
        retryCount++;
        call.enqueue(new Callback<ServerSyncResponseDto>() {
            @Override
            public void onFailure(Call<ServerSyncResponseDto> call, Throwable t) {
                if (callback != null) {
                    callback.onError(toErrorResponse(t));
                }
            }

            @Override
            public void onResponse(Call<ServerSyncResponseDto> call, Response<ServerSyncResponseDto> response) {
                // Retrofit treats any 2xx status as successful, and the body is passed on as is.
                if (response.isSuccessful()) {
                    ServerSyncResponseDto serverSyncResponseDto = response.body();
                    callback.onSuccess(serverSyncResponseDto);
                } else {
                    try {
                        // The raw error JSON is read here and parsed by handleErrorBody. Any
                        // exception while reading it, including one from a missing error body,
                        // becomes GENERAL_ERROR carrying the exception message.
                        String errConv = response.errorBody().string();
                        handleErrorBody(errConv);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ErrorResponse errorResponse = new ErrorResponse();
                        errorResponse.setCode(ErrorCode.GENERAL_ERROR);
                        errorResponse.setSubCode(ErrorSubCode.GENERAL_ERROR);
                        errorResponse.setDescription(e.getMessage());
                        callback.onError(errorResponse);
                    }

                }
            }
        });
    }

    public void buildCall() {
        // The Retrofit instance is static and built once, so later requests reuse it with whatever
        // base URL and client it was first given.
        if (RetrofitClients.retrofitSeven == null) {

            Retrofit.Builder builder = new Retrofit.Builder().baseUrl(ServerConfig.apiEndPointUserJourney);

            if (HttpClients.seventhHttpClient == null) {

                // A pinned client is used only when a pinning key is configured. The client is
                // stored in HttpClients so later builds reuse it.
                if (ServerConfig.certificatePinningKey != null) {
                    HttpClients.seventhHttpClient = HttpClients.createPinnedClient(ServerConfig.apiEndPointUserJourney);
                } else {
                    HttpClients.seventhHttpClient = HttpClients.createDefaultClient();
                }
            }

            RetrofitClients.retrofitSeven = StringStore.build(builder.client(HttpClients.seventhHttpClient));

        }

        IHttpBaseAPIService service = RetrofitClients.retrofitSeven.create(IHttpBaseAPIService.class);
        // The request path is assembled on each build from the notification server name, the API
        // version and getBaseUrl(), joined by slashes, and is passed to the service method
        // separately from the builder's base URL.
        String url = ServerConfig.serverNameNotification + "/" + ServerConfig.version + "/" + getBaseUrl();

        this.call = service.syncPlayerIdDataWithServer(url, requestDto);
    }

    /**
     * Parses the error body into an ErrorResponse with Gson and either reports it to the callback
     * or, for an expired authentication token, starts a token refresh followed by a resend.
     */
    public void handleErrorBody(String responseBody) {
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ErrorResponse>() {
            }.getType();
            final ErrorResponse errorResponse = gson.fromJson(responseBody, type);

            // After the first send retryCount is 1, so a refresh is allowed. The resend makes it
            // 2, and another refresh is allowed. After the third send it is 3, so a third expiry
            // is reported instead. At most three sends and two refreshes occur.
            if (errorResponse.getCode() == ErrorCode.authentication_token_expired) {
                // Refresh auth token
                Callback2 authTokenCallback = new Callback2<String>() {
                    @Override
                    public void onSuccess(String responseData) {
                        // The old call has already been executed, so a fresh one must be built
                        // before finish() enqueues again. finish() also increments retryCount.
                        buildCall();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse refreshError) {
                        if (callback != null) {
                            // Reports the original expired-token error, not refreshError.
                            callback.onError(errorResponse);
                        }
                    }
                };
                if (retryCount < 3)
                    ApiRequests.fetchString(authTokenCallback);
                else if (callback != null)
                    callback.onError(errorResponse);
                // Returning here keeps the expired-token error from also being reported below
                // while a refresh is pending.
                return;
            }

            callback.onError(errorResponse);
        } catch (Exception ex) {
            // Any failure while parsing or dispatching, such as malformed JSON, ends here as
            // GENERAL_ERROR with the exception's message.
            ErrorResponse errorResponse = new ErrorResponse();
            errorResponse.setCode(ErrorCode.GENERAL_ERROR);
            errorResponse.setSubCode(ErrorSubCode.GENERAL_ERROR);
            errorResponse.setDescription(ex.getMessage());
            callback.onError(errorResponse);
        }
    }
}
