/*
 * Sends an app utility request to a separate utility host and hands the parsed AppUtilityDTO to
 * the callback. createCall lazily sets up a Retrofit instance and HTTP client for that host, kept
 * in static fields so later requests reuse them, then builds the call with the store and token
 * query values. finish raises attempts and enqueues. A failed response is parsed by
 * handleErrorResponse, which on an expired-token code fetches a token and, if that works, rebuilds
 * and re-sends. Network faults and other errors go straight to onError.
 */
package app.api;

import app.callback.Callback2;
import app.client.ApiRequests;
import app.config.HttpClients;
import app.config.RetrofitClients;
import app.config.ServerConfig;
import app.crypto2.EncryptedValue;
import app.image.circle.AppUtils;
import app.util.StringStore;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.AppUtilityDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * A network request that sends app utility
 */
public class AppUtilityRequest extends BaseApiRequest {
    public static final EncryptedValue LOG = new EncryptedValue(AppUtilityRequest.class.getSimpleName());
    /**
     * Raised once per send in finish, so it counts sends; scheduleRetry reads it without changing
     * it.
     */
    public int attempts = 0;
    /**
     * Used as the cred.token value only when no stored token is present when the call is built.
     */
    public String fallbackToken;
    public Callback2<AppUtilityDTO> callback;

    public AppUtilityRequest(Callback2<AppUtilityDTO> callback) {
        this.callback = callback;
        createCall();
    }
    /**
     * The fallback token lets the request be sent before any token has been stored.
     */
    public AppUtilityRequest(Callback2<AppUtilityDTO> callback,String fallbackToken) {
        this.fallbackToken = fallbackToken;
        this.callback = callback;
        createCall();
    }

    public Call<AppUtilityDTO> call;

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
        // Example: the first send sets attempts to 1; an expired token leads to a fetch and a
        // second send sets it to 2, then 3; a third expired response finds attempts at 3, so at
        // most three sends and two token fetches happen.
        attempts++;
        call.enqueue(new Callback<AppUtilityDTO>() {

            @Override
            public void onResponse(Call<AppUtilityDTO> call, retrofit2.Response<AppUtilityDTO> response) {
                String tag = LOG.tag;

                if (response.isSuccessful()) {
                    if (callback != null) {
                        callback.onSuccess(response.body());
                    }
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
            public void onFailure(Call<AppUtilityDTO> call, Throwable t) {
                t.getMessage();
                String tag = LOG.tag;

                if (callback != null) {
                    callback.onError(AppUtilityRequest.this.toErrorResponse(t));
                }

            }
        });

    }

    public void createCall() {
        // The check runs on the static field, so the first request that reaches it creates the
        // Retrofit instance and later ones reuse it.
        if(RetrofitClients.retrofitThree == null) {

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                    .baseUrl(ServerConfig.networkUtilityHost);

            if (HttpClients.thirdHttpClient == null) {
                // With a pinning key configured, the client is pinned to the utility host;
                // otherwise the default client is used.
                if (ServerConfig.certificatePinningKey != null) {
                    HttpClients.thirdHttpClient = HttpClients.createPinnedClient(ServerConfig.networkUtilityHost);
                } else {
                    HttpClients.thirdHttpClient =  HttpClients.createDefaultClient();
                }
            }
            retrofitBuilder.client(HttpClients.thirdHttpClient);
            // The built instance is kept in RetrofitClients for reuse by later requests.
            RetrofitClients.retrofitThree = StringStore.build(retrofitBuilder);
        }
        IHttpBaseAPIService service = RetrofitClients.retrofitThree.create(IHttpBaseAPIService.class);

        String url = getEndpointPath();
        Map<String, String> queryMap = buildAuthParams();
        String currentToken = AppUtils.getAuthToken();
        // Replaces the token put in by buildAuthParams, so a stored token wins over the fallback;
        // a call rebuilt after a token fetch reads the stored token again.
        queryMap.put("cred.token", (currentToken != null) ? currentToken : fallbackToken);
        // An empty object is passed as the request body.
        Object object = new Object();

        call = service.appUtilityRequest(url, queryMap,object);
    }



    public void scheduleRetry(Callback2<String> tokenFetchCallback){
        // Unlike finish, this leaves attempts unchanged; the limit comes from the sends already
        // counted.
        if(attempts < 3)
            ApiRequests.fetchString(tokenFetchCallback);
        else
            tokenFetchCallback.onError(toExceptionErrorResponse(new IllegalStateException("Retry limit reached")));
    }

    public void handleErrorResponse(String errorBody){
        Gson gson = new Gson();
        try {
            ErrorResponse error = gson.fromJson(errorBody, new TypeToken<ErrorResponse>() {
            }.getType());
            if(error.getCode() == ErrorCode.authentication_token_expired){
                Callback2<String> tokenFetchCallback = new Callback2<String>() {
                    @Override
                    public void onSuccess(String s) {
                        //repeat the same operation now
                        createCall();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse tokenError) {
                        if(callback != null){
                            // The caller receives the parsed expired-token error, whatever the
                            // token fetch failed with.
                            callback.onError(error);
                        }
                    }
                };
                scheduleRetry(tokenFetchCallback);
            }else {
                callback.onError(error);
            }
        }catch (Exception e){
            // Covers a body Gson cannot parse, and an empty body, for which Gson returns null so
            // getCode throws.
            callback.onError(toExceptionErrorResponse(e));
        }
    }
}
