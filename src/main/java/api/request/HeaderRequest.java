/*
 * Sends one request for the auto-detected MSISDN and reports the result to a Callback2. The
 * constructor builds the call and finish enqueues it. On success the MSISDN is encrypted and saved
 * before callback.onSuccess runs. An HTTP error body is parsed as an ErrorResponse; when its code
 * is authentication_token_expired, retryLater fetches a string and, on success, the call is
 * rebuilt and sent again, so one callback can hear back after several sends. The Retrofit instance
 * and HTTP client are static and shared, and are built on first use.
 */
package api.request;

import app.api.BaseApiRequest;
import app.callback.Callback2;
import app.client.ApiRequests;
import app.config.HttpClients;
import app.config.RetrofitClients;
import app.config.ServerConfig;
import app.crypto.MsisdnEncryptor;
import app.crypto2.EncryptedValue;
import app.user.UserSessionManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.Configuration;
import com.vallevel.baseline.http.api_action.dtos.HeaderResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.AppConfigDataManipulator;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class HeaderRequest extends BaseApiRequest {
    public static final EncryptedValue logger = new EncryptedValue(
            HeaderRequest.class.getSimpleName());
    /**
     * Replaced by each buildCall. A Retrofit Call can be enqueued only once, so a resend needs a
     * rebuild first.
     */
    public Call<HeaderResponseDTO> call;
    public int retryCount = 0;
    public Callback2<HeaderResponseDTO> callback;

    /**
     * Builds the call immediately, so finish can be called without a separate buildCall.
     */
    public HeaderRequest(Callback2<HeaderResponseDTO> callback) {
        this.callback = callback;
        buildCall();
    }

    @Override
    public void cancel() {
        // Retrofit reports a cancelled call through onFailure, so callback still gets an onError.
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
        // Counted before each send. The first send makes the count 1, so retryLater allows two
        // resends (counts 2 and 3). After the third failure with an expired token, callback is
        // told of the original error.
        retryCount++;
        call.enqueue(new Callback<HeaderResponseDTO>() {
            @Override
            public void onResponse(Call<HeaderResponseDTO> call, Response<HeaderResponseDTO> response) {
                String tag = logger.value;
                if (response.isSuccessful()) {
                    try {
                        // The MSISDN is saved in encrypted form before callback hears of success.
                        // A null body or a failure while encrypting or saving leads to onError.
                        String encryptMsisdn = MsisdnEncryptor.encrypt(response.body().getMsisdn(),
                                "YOUR_MSISDN_ENCRYPTION_KEY", "YOUR_MSISDN_ENCRYPTION_IV");

                        UserSessionManager.getInstance().saveMsisdn(encryptMsisdn);
                    }catch (Exception e){
                        e.printStackTrace();
                        if(callback != null){
                            callback.onError(toErrorResponse(e));
                        }
                        return;
                    }
                    if (callback != null) {
                        callback.onSuccess(response.body());
                    }
                } else {

                    // Reading the error body consumes it. An IOException while reading reaches
                    // callback as a mapped error and skips handleErrorBody.
                    try {
                        String string = response.errorBody().string();
                        handleErrorBody(string);
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError(toErrorResponse(e));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<HeaderResponseDTO> call, Throwable t) {
                t.getMessage();
                String tag = logger.value;

                if (callback != null) {
                    callback.onError(toErrorResponse(t));
                }
            }
        });
    }

    /**
     * Creates retrofitEight on first use, with the base URL from app config or
     * ServerConfig.autoheaderApiEndPoint when that is null or empty; the cached base URL stays
     * fixed afterwards. Every call builds a fresh query map with a new random correlatorId.
     */
    public void buildCall() {
        if(RetrofitClients.retrofitEight == null){
            String digitalAuthenticationBaseUrl;
            String sBaseUrl;
            digitalAuthenticationBaseUrl= AppConfigDataManipulator.getDigitalAuthenticationBaseUrl();

            if(digitalAuthenticationBaseUrl== null || digitalAuthenticationBaseUrl.isEmpty()){
                sBaseUrl = ServerConfig.autoheaderApiEndPoint;

            }else {
                sBaseUrl = digitalAuthenticationBaseUrl;

            }
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(sBaseUrl);
            if(HttpClients.eighthHttpClient ==null){

                HttpClients.eighthHttpClient = HttpClients.createDefaultClient();

            }
            RetrofitClients.retrofitEight = builder.client(HttpClients.eighthHttpClient).addConverterFactory(GsonConverterFactory.create()).build();
        }

        IHttpBaseAPIService iHttpBaseApiService = RetrofitClients.retrofitEight.
                create(IHttpBaseAPIService.class);

        // LinkedHashMap keeps the query parameters in insertion order.
        Map<String,String> mapParam=new LinkedHashMap<String,String>();
        String action = AppConfigDataManipulator.getBaseline2DtoAppConfig().getDigitalAuthenticationDTO().getAction();
        String roleId = AppConfigDataManipulator.getBaseline2DtoAppConfig().getDigitalAuthenticationDTO().getRoleId();

        mapParam.put("action", action);
        mapParam.put("correlatorId", UUID.randomUUID().toString());
        mapParam.put("roleId", roleId);
        // redirectURL joins the store endpoint, getEndpointPath(), a fixed msisdn path and the
        // value from getBaseUrl(), and ends with "?".
        mapParam.put("redirectURL",(Configuration.getApi_end_point_store()+getEndpointPath()+ "/app/utility/msisdn/"+getBaseUrl())+"?");
        
        call = iHttpBaseApiService.getAutoMsisdn("", mapParam);

    }

    /**
     * retryCount is only compared here; finish increments it before each send, so it counts sends,
     * not retries.
     */
    public void retryLater(Callback2<String> callback) {
        if (retryCount < 3) {
            ApiRequests.fetchString(callback);
        } else if (callback != null) {
            callback.onError(toErrorResponse(new IllegalStateException("Retry limit reached")));
        }
    }

    /**
     * Gson returns null for an empty body and throws for malformed JSON; either way the catch
     * reports a mapped exception instead of a parsed error.
     */
    public void handleErrorBody(String errorBody) {
        try {
            Gson gson = new Gson();
            final ErrorResponse errorResponse = gson.fromJson(errorBody, new TypeToken<ErrorResponse>() {
            }.getType());
            // Only an expired token leads to a retry; any other parsed error goes straight to
            // callback.
            if (errorResponse.getCode() == ErrorCode.authentication_token_expired) {
                // retryLater
                retryLater(new Callback2<String>() {
                    @Override
                    public void onSuccess(String token) {
                        // Rebuilding comes before finish because the old call has already run; it
                        // also creates a new correlatorId.
                        buildCall();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse response) {
                        // reports the original error, not the retry failure
                        if (callback != null) {
                            callback.onError(errorResponse);
                        }
                    }
                });

            } else if (callback != null) {
                callback.onError(errorResponse);
            }

        } catch (Exception ex) {
            if (callback != null) {
                callback.onError(toErrorResponse(ex));
            }
        }
    }

}
