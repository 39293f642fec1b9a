/*
 * Requests an authentication token, saves it through UserSessionManager and then reports it to the
 * callback. The constructor builds the Retrofit call but does not send it; finish() enqueues it,
 * so finish must follow construction. If ApiRequestHelper.subscriptionChecked was true at
 * construction, the body carries an encrypted exchange made of keys, encrypted MSISDN, client
 * token, RSA payload, IV and HMAC. Otherwise the call carries only the MSISDN parameters. Error
 * bodies are parsed as ErrorResponse, and an expired-token code produces no callback.
 */
package app.client;

import app.api.BaseApiRequest;
import app.api.UserSubscriptionLoader;
import app.api.requests.RequestFactoryHolder;
import app.callback.Callback2;
import app.tones.sdk.client.helper.ApiRequestHelper;
import app.crypto2.EncryptedValue;
import app.user.UserSessionManager;
import app.util.StringStore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.AuthenticationToken;
import com.vallevel.baseline.http.api_action.dtos.CryptoExchangeDto;
import com.vallevel.baseline.http.api_action.dtos.CryptoPayloadDto;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthTokenRequest extends BaseApiRequest {
    public static final EncryptedValue logTag;
    public Callback2<String> callback;
    public boolean enabled;
    public RequestFactoryHolder cryptoHelper;
    public Call<AuthenticationToken> tokenCall;

    static {
        logTag = new EncryptedValue(UserSubscriptionLoader.class.getSimpleName());
    }

    public AuthTokenRequest(Callback2<String> callback2) {
        super();
        // The flag is read once here, so later changes to subscriptionChecked do not affect this
        // request.
        this.enabled = ApiRequestHelper.subscriptionChecked;


        this.cryptoHelper = new RequestFactoryHolder();
        this.callback = callback2;
        this.requestAuthToken();
    }

    @Override
    public void cancel() {
        // Does nothing if no call was built; an exception from Retrofit's cancel is printed, not
        // rethrown.
        if(this.tokenCall != null) {
            try {
                this.tokenCall.cancel();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void finish() {
        // Retrofit delivers these callbacks asynchronously. A Call can be enqueued only once, so
        // finish must not be called twice on one instance.
        this.tokenCall.enqueue(new Callback<AuthenticationToken>() {
            @Override  // retrofit2.Callback
            public void onFailure(Call<AuthenticationToken> call, Throwable throwable) {
                // Transport failures, including cancellation, arrive here and are turned into an
                // ErrorResponse by toErrorResponse.
                if(AuthTokenRequest.this.callback != null) {
                    AuthTokenRequest.this.callback.onError(AuthTokenRequest.this.toErrorResponse(throwable));
                }
            }

            @Override  // retrofit2.Callback
            public void onResponse(Call<AuthenticationToken> call, Response<AuthenticationToken> response) {
                String tag = AuthTokenRequest.logTag.value;
                if(response.isSuccessful()) {
                    try {
                        // A null body throws here and is reported as an exception error instead of
                        // a success. saveAuthToken is called before the callback runs.
                        String token = response.body().getToken();
                        UserSessionManager.getInstance().saveAuthToken(token);
                        if(AuthTokenRequest.this.callback != null) {
                            AuthTokenRequest.this.callback.onSuccess(token);
                        }
                    }
                    catch(Exception e) {
                        e.printStackTrace();
                        if(AuthTokenRequest.this.callback != null) {
                            AuthTokenRequest.this.callback.onError(AuthTokenRequest.this.toExceptionErrorResponse(e));
                        }
                    }

                    return;
                }

                try {
                    // For a non-2xx response, the raw error body text goes to handleErrorBody; a
                    // failure to read that body is reported as an exception error.
                    AuthTokenRequest.this.handleErrorBody(response.errorBody().string());
                }
                catch(IOException e) {
                    e.printStackTrace();
                    AuthTokenRequest.this.callback.onError(AuthTokenRequest.this.toExceptionErrorResponse(e));
                }
            }
        });
    }

    @Override
    public String getBaseUrl() {
        // SessionHolder.baseUrl overrides the superclass URL whenever it is set.
        return SessionHolder.getInstance().baseUrl != null ? SessionHolder.getInstance().baseUrl : super.getBaseUrl();
    }

    public void requestAuthToken() {
        if(this.enabled) {
            IHttpBaseAPIService webService = this.getApiService();
            String endpoint = this.getEndpointPath();
            Map<String, String> params = this.buildMsisdnParams();
            String msisdn = UserSessionManager.getInstance().getMsisdn();
            // Build the encrypted request body for the token call
            RequestFactoryHolder helper = this.cryptoHelper;
            // generateKeys is called first on the same crypto object that the encrypt, client
            // token, payload, IV and HMAC calls below use.
            helper.crypto.generateKeys();
            CryptoPayloadDto payloadDto = new CryptoPayloadDto();
            StringStore.concat("getAuthenticationTokenEncryptedBody: SimpleMsisdn: - ", msisdn);
            String encryptedMsisdn;
            // A null or empty MSISDN becomes an empty string. That string still goes into the
            // HMAC, but the check further down keeps it out of the body.
            if(msisdn != null && !msisdn.isEmpty()) {
                encryptedMsisdn = helper.crypto.encrypt(msisdn);
            } else {
                encryptedMsisdn = "";
            }
            StringStore.concat("getAuthenticationTokenEncryptedBody: EncryptedMsisdn: - ", encryptedMsisdn);
            String clientToken = helper.crypto.generateClientToken(true);
            StringStore.concat("getAuthenticationTokenEncryptedBody: ClientToken: - ", clientToken);
            String rsaPayload = helper.crypto.getRsaEncryptedPayload();
            StringStore.concat("getAuthenticationTokenEncryptedBody: rsaEncryptedPayload: - ", rsaPayload);
            String base64Iv = helper.crypto.getBase64Iv();
            String ivMessage = "getAuthenticationTokenEncryptedBody: base64IV: - " + base64Iv;
            CryptoExchangeDto exchangeDto = new CryptoExchangeDto();
            exchangeDto.setVersion("1.0");
            exchangeDto.setPayload(rsaPayload);
            exchangeDto.setIv(base64Iv);
            // The HMAC covers the encrypted MSISDN, RSA payload, IV and client token. Changing any
            // of these values after this line would make the HMAC stop matching.
            String hmac = helper.crypto.computeHmac(encryptedMsisdn, rsaPayload, base64Iv, clientToken);
            String hmacMessage = "getAuthenticationTokenEncryptedBody: hmac: - " + hmac;
            exchangeDto.setHmac(hmac);
            exchangeDto.setCtoken(clientToken);
            payloadDto.setCryptoExchange(exchangeDto);
            if(encryptedMsisdn != null && !encryptedMsisdn.isEmpty()) {
                payloadDto.setEncryptedMsisdn(encryptedMsisdn);
            }
            this.tokenCall = webService.getAuthenticationToken(endpoint, params, payloadDto);
            return;
        }

        // Without the flag, the overload without a body is used, with the same endpoint and
        // parameters.
        this.tokenCall = this.getApiService().getAuthenticationToken(this.getEndpointPath(), this.buildMsisdnParams());
    }

    /**
     * Malformed JSON is reported as an exception error. An empty body makes Gson return null, so
     * getCode throws and that case is also reported as an exception error. A parsed
     * authentication_token_expired code sends nothing to the callback.
     */
    public void handleErrorBody(String body) {
        try {
            Type type = new TypeToken<ErrorResponse>() {
            }.getType();
            ErrorResponse errorResponse = new Gson().fromJson(body, type);
            if(errorResponse.getCode() != ErrorCode.authentication_token_expired) {
                this.callback.onError(errorResponse);
            }
        }
        catch(Exception e) {
            this.callback.onError(this.toExceptionErrorResponse(e));
        }
    }
}
