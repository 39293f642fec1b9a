/*
 * Shared base for the store API requests: it maps failures to ErrorResponse objects, lazily builds
 * the Retrofit service for the store endpoint, and assembles the query maps that subclasses pass
 * to their calls. Subclasses call getService, getEndpointPath and one of the build methods in
 * createCall, and use the two error mappers in their callbacks. The Retrofit instance and HTTP
 * client sit in static fields, so every subclass that calls getService shares them.
 */
package app.api;

import api.request.BaseApi;
import app.config.HttpClients;
import app.config.RetrofitClients;
import app.config.ServerConfig;
import app.http.contract.RequestContract;
import app.image.circle.AppUtils;
import app.user.UserSessionManager;
import app.util.StringStore;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.RegistrationConfigManipulator;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.api_action.errormodule.ErrorSubCode;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

public class BaseApiRequest extends BaseApi implements RequestContract{

    /**
     * Retrofit reports network problems such as timeouts or lost connections as IOException, so
     * those become a connection error; any other throwable becomes a general error.
     */
    public ErrorResponse toErrorResponse(Throwable fault) {
        ErrorResponse response = new ErrorResponse();
        if (fault instanceof IOException) {
            response.setCode(ErrorCode.NO_CONNECTION_ERROR);
            response.setSubCode(ErrorSubCode.CONNECTION_ERROR);
            response.setDescription(ErrorSubCode.CONNECTION_ERROR_DESC);
        } else {
            response.setCode(ErrorCode.GENERAL_ERROR);
            response.setSubCode(ErrorSubCode.GENERAL_ERROR);
            response.setDescription(ErrorSubCode.GENERAL_ERROR_DESC);
        }
        return response;
    }

    public ErrorResponse toExceptionErrorResponse(Exception e) {
        ErrorResponse response = new ErrorResponse();
        response.setCode(ErrorCode.GENERAL_ERROR);
        response.setSubCode(ErrorSubCode.GENERAL_ERROR);
        // The description is the exception's message, which can be null.
        response.setDescription(e.getMessage());
        return response;
    }

    public IHttpBaseAPIService getService() {
        // Built once and then reused; the HTTP client is built only if no earlier request created
        // it.
        if(RetrofitClients.retrofitTwo == null) {

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                    .baseUrl(ServerConfig.apiEndPointStore);

            if (HttpClients.secondaryHttpClient == null) {
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

                // A configured pinning key gives a client pinned to the store endpoint; otherwise
                // the default client is used.
                if (ServerConfig.certificatePinningKey != null) {
                    HttpClients.secondaryHttpClient =  HttpClients.createPinnedClient(ServerConfig.apiEndPointStore);
                } else {
                    // Certificate pinning is off
                    HttpClients.secondaryHttpClient =  HttpClients.createDefaultClient();
                }
            }
            retrofitBuilder.client(HttpClients.secondaryHttpClient);
            RetrofitClients.retrofitTwo = StringStore.build(retrofitBuilder);
        }

        // A new service proxy is made on each call, backed by the shared Retrofit instance.
        return RetrofitClients.retrofitTwo.create(IHttpBaseAPIService.class);
    }

    public Map<String, String> buildAuthParams() {
        Map<String, String> queryMap = new HashMap<>();
        // store_id carries getBaseUrl's value, so a subclass that overrides getBaseUrl changes it
        // here too.
        queryMap.put("store_id", getBaseUrl());
        // The token is read when the map is built, so a call built before a token refresh keeps
        // the old token.
        queryMap.put("cred.token", AppUtils.getAuthToken());
        return queryMap;
    }

    public String getEndpointPath() {
        // Example: a server name of "store" and a version of "v1" give "store/v1".
        return ServerConfig.serverNameStore + "/" + ServerConfig.version;
    }

    public Map<String, String> buildOtpParams() {
        Map<String, String> map = new HashMap<>();
        // The OTP length comes from the registration config at the moment the map is built.
        map.put("otp_length", String.valueOf(RegistrationConfigManipulator.getDefaultOTPLength()));
        map.put("store_id", getBaseUrl());
        map.put("withAppId", "true");
        String storeQualifierName = ServerConfig.storeQualifierName;
        // "NA" in any letter case means no qualifier, so sqn is left out.
        if (!storeQualifierName.equalsIgnoreCase("NA")) {
            map.put("sqn", storeQualifierName);
        }
        return map;
    }

    public Map<String, String> buildMsisdnParams() {
        Map<String, String> map = new HashMap<>();
        map.put("store_id", getBaseUrl());
        String storeQualifierName = ServerConfig.storeQualifierName;
        if (!storeQualifierName.equalsIgnoreCase("NA")) {
            map.put("sqn", storeQualifierName);
        }
        String msisdn = UserSessionManager.getInstance().getMsisdn();
        // A null, empty or all-space msisdn is left out rather than sent blank.
        if (msisdn != null && !msisdn.trim().isEmpty()) {
            map.put("cred.msisdn", msisdn);
        }
        return map;
    }

    public Map<String, String> buildTokenParams() {
        Map<String, String> queryMap = new HashMap<>();
        // Produces the same two keys as buildAuthParams.
        queryMap.put("store_id", getBaseUrl());
        queryMap.put("cred.token", AppUtils.getAuthToken());
        return queryMap;
    }
}
