/*
 * Validates a one-time PIN for a phone number and, on success, stores the token returned by the
 * server. createCall builds the request either as an encrypted payload, with a client token,
 * encrypted values and an HMAC, or as plain pin and msisdn fields. finish counts the send and
 * enqueues; a success reads the token from the untyped body, and a failed response is parsed by
 * handleErrorResponse, which may fetch a new token and rebuild. The store id comes from the
 * session holder's base URL when one is set.
 */
package app.api;

import app.api.requests.RequestFactoryHolder;
import app.callback.Callback2;
import app.client.ApiRequests;
import app.client.SessionHolder;
import app.config.ServerConfig;
import app.crypto2.EncryptedValue;
import app.user.UserSessionManager;
import app.util.StringStore;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.CryptoExchangeDto;
import com.vallevel.baseline.http.api_action.dtos.CryptoPayloadDto;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A network request that sends validate Otp to server
 */

public class ValidateOtpRequest extends BaseApiRequest {
    public static final EncryptedValue LOG = new EncryptedValue(ValidateOtpRequest.class.getSimpleName());
    /**
     * The plain values are kept in the fields, so a rebuild in the encrypted branch encrypts them
     * again.
     */
    public String pin;
    public String msisdn;
    /**
     * Chosen once in the constructor; every build, retries included, uses the same format.
     */
    public boolean useEncryption;

    public ValidateOtpRequest(String msisdn, String pin, boolean useEncryption, Callback2<String> callback) {
        this.msisdn = msisdn;
        this.pin = pin;
        this.callback = callback;
        this.useEncryption = useEncryption;
        // Must be set before createCall, which uses its crypto helper in the encrypted branch.
        crypto = new RequestFactoryHolder();
        createCall();
    }

    public int attempts = 0;

    public Callback2<String> callback;

    public Call<Object> call;

    @Override
    public String getBaseUrl() {
        // Example: with no session base URL, store_id is the configured store id; once the session
        // holds a base URL, that value is used instead.
        return SessionHolder.getInstance().baseUrl != null ? SessionHolder.getInstance().baseUrl : ServerConfig.storeId;
    }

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
        // Counted before the send, so handleErrorResponse sees the number of sends made so far.
        attempts++;
        call.enqueue(new Callback<Object>() {

            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                String tag = LOG.tag;

                if (response.isSuccessful()) {

                    // The body is untyped, so the cast expects a JSON object, which Gson reads as
                    // a LinkedTreeMap; a missing key gives a null token.
                    String token = (String) ((LinkedTreeMap) response.body()).get("token");

                    // Setting the info to the session manager
                    UserSessionManager.getInstance()
                            .saveAuthToken(token);

                    if (callback != null) {
                        callback.onSuccess("success");
                    }
                } else if (response.errorBody() != null) {
                    try {
                        handleErrorResponse(response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onError(toExceptionErrorResponse(e));
                    }
                }

            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                t.getMessage();
                String tag = LOG.tag;

                if (callback != null) {
                    callback.onError(toErrorResponse(t));
                }

            }
        });

    }

    public RequestFactoryHolder crypto;


    public void createCall() {
        if (useEncryption) {
            IHttpBaseAPIService service = getService();
            String url = getEndpointPath();
            Map<String, String> queryMap = new HashMap<>();
            // Only store_id goes in the query; no stored token is sent with this call.
            queryMap.put("store_id", getBaseUrl());

            //* crypto
            String token = crypto.cryptoHelper.generateClientToken(true);
            StringStore.log("getValidateOTPEncryptedBody: ClientToken: - ", token);

            // The local names shadow the fields, so the fields keep the plain values.
            String msisdn = crypto.cryptoHelper.encrypt(this.msisdn);
            StringStore.log("getValidateOTPEncryptedBody: EncryptedMsisdn: - ", msisdn);

            String pin = crypto.cryptoHelper.encrypt(this.pin);
            String pinMessage = "getValidateOTPEncryptedBody: EncryptedPIN: - " + pin;


            CryptoPayloadDto model = new CryptoPayloadDto();

            CryptoExchangeDto cryptoExchangeDto = new CryptoExchangeDto();
            cryptoExchangeDto.setVersion("1.0");
            // The client token goes into the exchange object and also into the HMAC, so it is made
            // before both.
            cryptoExchangeDto.setCtoken(token);
            //compute Hmac
            String hmac = crypto.cryptoHelper.computeHmac(msisdn, pin, token);
            String hmacMessage = "getValidateOTPEncryptedBody: HMAC: - " + hmac;
            // The HMAC is computed over the encrypted msisdn and pin, not the plain ones.
            cryptoExchangeDto.setHmac(hmac);

            model.setCryptoExchange(cryptoExchangeDto);

            model.setEncryptedMsisdn(msisdn);
            model.setEncryptedPin(pin);

            // Both branches use the same validateOTP method, passing either the payload object or
            // the map as body.
            call = service.validateOTP(url, queryMap, model);
        }
        else {

            IHttpBaseAPIService service = getService();
            String url = getEndpointPath();
            Map<String, String> queryMap = new HashMap<>();
            queryMap.put("store_id", getBaseUrl());

            HashMap<String, String> body = new HashMap<>();
            // In the plain branch the pin and msisdn go into the body as given.
            body.put("pin", pin);
            body.put("msisdn", msisdn);

            call = service.validateOTP(url, queryMap, body);
        }
    }

    public void scheduleRetry(Callback2<String> tokenFetchCallback) {
        // When the limit is reached nothing is called; handleErrorResponse checks the same limit
        // first, so from there this case does not arise.
        if (attempts < 3) ApiRequests.fetchString(tokenFetchCallback);
    }

    /**
     * An expired-token code fetches a token and rebuilds the call while fewer than three sends
     * have been made. Any other case goes to the caller. A parse failure becomes a general error.
     */
    public void handleErrorResponse(String errorBody) {
        Gson gson = new Gson();
        try {
            ErrorResponse error = gson.fromJson(errorBody, new TypeToken<ErrorResponse>() {
            }.getType());
            // Example: the first send sets attempts to 1, an expired response fetches a token, the
            // resend sets it to 2, then 3; the third expired response fails this check and goes to
            // the caller, so at most three sends happen.
            if (error.getCode() == ErrorCode.authentication_token_expired && attempts < 3) {
                Callback2<String> tokenFetchCallback = new Callback2<String>() {
                    @Override
                    public void onSuccess(String s) {
                        // Repeat the same operation now
                        createCall();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse tokenError) {
                        if (callback != null) {
                            // The caller gets the expired-token error, not the error from the
                            // token fetch.
                            callback.onError(error);
                        }
                    }
                };
                scheduleRetry(tokenFetchCallback);
            } else {
                callback.onError(error);
            }
        }catch (Exception e){
            callback.onError(toExceptionErrorResponse(e));
        }
    }
}
