/*
 * Requests store identification for a phone number and hands the response body, or an
 * ErrorResponse, to the callback. The constructor lazily creates a shared HTTP client and Retrofit
 * instance in static holders, then builds the single call that finish enqueues. There is no token
 * refresh or retry: every failure is reported once.
 */
package app.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.StoreIdentificationResponseDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import app.callback.Callback2;
import app.config.HttpClients;
import app.config.RetrofitClients;
import app.config.ServerConfig;
import app.crypto2.EncryptedValue;
import app.util.StringStore;
import app.user.UserSessionManager;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

public class StoreIdentificationFetcher extends BaseApiRequest {

    public static final EncryptedValue LOG = new EncryptedValue(StoreIdentificationFetcher.class.getSimpleName());

    public Callback2<StoreIdentificationResponseDTO> callback;
    public Call<StoreIdentificationResponseDTO> call;

    public String msisdn;

    public int attempts = 0;

    public StoreIdentificationFetcher(String msisdn, Callback2<StoreIdentificationResponseDTO> callback) {
        this.callback = callback;
        this.msisdn = msisdn;
        // The HTTP client and Retrofit instance are created only on first use and then reused by
        // every later instance. The client is pinned to the store-identification host whenever a
        // pinning key is configured, and is the default client otherwise.
        if (RetrofitClients.retrofitOne == null) {
            Retrofit.Builder retrofit = new Retrofit.Builder().baseUrl(ServerConfig.storeIdentificationApi);
            if (HttpClients.sixthHttpClient == null) {
                if(ServerConfig.certificatePinningKey != null){
                    HttpClients.sixthHttpClient = HttpClients.createPinnedClient(ServerConfig.storeIdentificationApi);
                }else{
                    HttpClients.sixthHttpClient = HttpClients.createDefaultClient();
                }
            }
            RetrofitClients.retrofitOne = StringStore.create(retrofit.client(HttpClients.sixthHttpClient));
        }
        IHttpBaseAPIService api = RetrofitClients.retrofitOne.create(IHttpBaseAPIService.class);
        Map<String,String> headerParams = new HashMap<String,String>()
        {
            {
                put("source","ANDROID");
                // sqn is omitted when it equals NA in any letter case, for example na.
                if (!(ServerConfig.sqn.equalsIgnoreCase("NA")))
                    put("sqn",ServerConfig.sqn);
            }
        };
        HashMap<String, String> bodyParams = new HashMap<String, String>();
        // Without an explicit msisdn the session's number is used. A null or blank value is sent
        // as an empty string, so the body always has an msisdn key.
        if (StoreIdentificationFetcher.this.msisdn==null) {
            StoreIdentificationFetcher.this.msisdn = UserSessionManager.getInstance().getMsisdn();
        }
        if(StoreIdentificationFetcher.this.msisdn != null && !StoreIdentificationFetcher.this.msisdn.trim().isEmpty()) {
            bodyParams.put("msisdn", StoreIdentificationFetcher.this.msisdn);
        }else {
            bodyParams.put("msisdn", "");
        }
        bodyParams.put("type", "msisdn");
        bodyParams.put("platform_type", "ANDROID");
        // The call is built once, here, and a Retrofit Call can be executed only once, so finish
        // is meant to run once per instance.
        call = api.getStoreIdentification(getEndpointPath(),headerParams,bodyParams);
    }

    @Override
    public void finish() {
        // attempts counts finish calls but does not limit anything in this class.
        attempts++;
        call.enqueue(new Callback<StoreIdentificationResponseDTO>() {
            @Override
            public void onResponse(Call<StoreIdentificationResponseDTO> call, Response<StoreIdentificationResponseDTO> response) {
                String tag = LOG.tag;

                if (response.isSuccessful()) {
                    callback.onSuccess(response.body());
                } else {
                    try {
                        final ResponseBody responseBody = response.errorBody();
                        onErrorBody(responseBody.string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onError(StoreIdentificationFetcher.this.toExceptionErrorResponse(e));
                    }
                }
            }

            @Override
            public void onFailure(Call<StoreIdentificationResponseDTO> call, Throwable t) {
                t.getMessage();
                String tag = LOG.tag;
                if (callback != null) {
                    // Network failures skip onErrorBody and go straight to toErrorResponse, and
                    // only when a callback is set.
                    callback.onError(toErrorResponse(t));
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
     * A null parse result, for example from a null or empty body, is turned into an exception so
     * the catch reports it as an exception error instead of passing null to the callback.
     */
    public void onErrorBody(String errorResponseString) {
        try {
            final ErrorResponse errorResponse = new Gson().fromJson(errorResponseString, new TypeToken<ErrorResponse>() {
            }.getType());
            if (errorResponse == null) {
                throw new IllegalStateException("Empty error response body");
            }
            callback.onError(errorResponse);
        } catch (Exception e) {
            callback.onError(StoreIdentificationFetcher.this.toExceptionErrorResponse(e));
        }
    }
}
