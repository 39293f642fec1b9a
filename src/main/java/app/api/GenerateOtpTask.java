/*
 * Requests an OTP for a phone number, sending it either as a plain map or as an encrypted payload
 * with a signed crypto exchange, as useEncryption chooses. The constructor builds the call,
 * finish() sends it and reports "success" or an ErrorResponse through the Callback2, and cancel()
 * aborts it. An expired-token error drives refreshSession, then createCall and finish again.
 * retryCount, bumped on every finish, stops this after three sends.
 */
package app.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.CryptoExchangeDto;
import com.vallevel.baseline.http.api_action.dtos.CryptoPayloadDto;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.client.ApiRequests;
import app.client.SessionHolder;
import app.callback.Callback2;
import app.config.ServerConfig;
import app.crypto2.EncryptedValue;
import app.api.requests.RequestFactoryHolder;

public class GenerateOtpTask extends BaseApiRequest {
    public String msisdn;

    public int retryCount = 0;

    public static final EncryptedValue logger = new EncryptedValue(GenerateOtpTask.class.getSimpleName());
    public Callback2<String> callback;

    public Call<Void> call;

    public RequestFactoryHolder cryptoHelper;

    /**
     * Read only in createCall, so changing it after construction affects only a call rebuilt on a
     * token retry.
     */
    public boolean useEncryption;

    public GenerateOtpTask(String msisdn, boolean useEncryption,  Callback2<String> callback) {
        this.msisdn = msisdn;
        this.callback = callback;
        this.useEncryption = useEncryption;
        // Must exist before createCall runs, because the encrypted branch uses its encryptor.
        this.cryptoHelper = new RequestFactoryHolder();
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

                if (logger.value != null) ;
                if (response.isSuccessful()) {
                    if (callback != null) {
                        // With no response body to pass on, success is signalled by the fixed
                        // string "success".
                        callback.onSuccess("success");
                    }
                } else {
                    try {
                        handleErrorBody(response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onError(toExceptionErrorResponse(e));
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (logger.value != null) ;
                if (callback != null) {
                    callback.onError(toErrorResponse(t));
                }
            }
        });
    }

    /**
     * Prefers a base URL held in SessionHolder and falls back to ServerConfig.storeId when none is
     * set.
     */
    @Override
    public String getBaseUrl() {
        if(SessionHolder.getInstance().baseUrl!=null) {
            return SessionHolder.getInstance().baseUrl;
        }
        return ServerConfig.storeId;
    }

    public void createCall() {
        if(useEncryption) {
            IHttpBaseAPIService service = getService();
            String path = getEndpointPath();
            Map<String, String> queryParams = buildOtpParams();

            // Encrypt the msisdn and sign the exchange with an HMAC over the encrypted parts
            cryptoHelper.encryptor.generateKeys();
            // generateKeys runs on every createCall, including one after a token refresh, and
            // encrypt and the getters below are called only after it.
            String encryptedMsisdn = cryptoHelper.encryptor.encrypt(msisdn);
            String rsaEncryptedPayload = cryptoHelper.encryptor.getRsaEncryptedPayload();
            String base64Iv = cryptoHelper.encryptor.getBase64Iv();
            CryptoPayloadDto encryptedPayload = new CryptoPayloadDto();
            CryptoExchangeDto cryptoExchange = new CryptoExchangeDto();
            cryptoExchange.setVersion("1.0");
            cryptoExchange.setPayload(rsaEncryptedPayload);
            cryptoExchange.setIv(base64Iv);
            // The HMAC takes exactly the encrypted msisdn, payload and IV strings placed in the
            // DTO, so all three must stay unchanged after this point.
            String hmac = cryptoHelper.encryptor.computeHmac(encryptedMsisdn, rsaEncryptedPayload, base64Iv);
            cryptoExchange.setHmac(hmac);
            encryptedPayload.setCryptoExchange(cryptoExchange);
            encryptedPayload.setEncryptedMsisdn(encryptedMsisdn);

            call = service.generateOTP(path, queryParams, encryptedPayload);
        } else {
            IHttpBaseAPIService service = getService();
            String path = getEndpointPath();
            Map<String, String> queryParams = buildOtpParams();

            // In plain mode the msisdn travels unencrypted under the body key "msisdn".
            HashMap<String, String> bodyMap = new HashMap<>();
            bodyMap.put("msisdn", msisdn);

            call = service.generateOTP(path, queryParams, bodyMap);
        }

    }

    public void refreshSession(Callback2<String> cb) {
        // Below three sends this asks ApiRequests for a new session. At the limit it fails cb at
        // once, so the caller still gets the original error through the callback in
        // handleErrorBody.
        if (retryCount < 3) {
            ApiRequests.fetchString(cb);
        } else {
            cb.onError(toExceptionErrorResponse(new IllegalStateException("Session refresh limit reached")));
        }
    }

    public void handleErrorBody(String errorBody) {
        try {
            Type errorResponseType = new TypeToken<ErrorResponse>() {
            }.getType();
            ErrorResponse error = new Gson().fromJson(errorBody, errorResponseType);
            // Any expired-token code goes to refreshSession, which enforces the send limit. Every
            // other code is passed straight to the caller.
            if (error.getCode() == ErrorCode.authentication_token_expired) {
                refreshSession(new Callback2<String>() {
                    @Override
                    public void onSuccess(String result) {
                        createCall();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse response) {
                        if (callback != null) {
                            // Whatever made the refresh fail, the caller receives the server error
                            // parsed above.
                            callback.onError(error);
                        }
                    }
                });

            } else {
                callback.onError(error);
            }
        } catch (Exception e) {
            // This also covers an empty body, which Gson turns into null, so getCode throws.
            callback.onError(toExceptionErrorResponse(e));
        }

    }
}
