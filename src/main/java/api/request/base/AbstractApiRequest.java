/*
 * Gives catalog requests shared helpers: a lazily built static Retrofit instance and its service,
 * the catalog request path, conversion of exceptions into ErrorResponse objects, and a
 * query-string parser. Subclasses call createService() and buildUrl() when building their call,
 * and toErrorResponse() in their callbacks.
 */
package api.request.base;

import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.api_action.errormodule.ErrorSubCode;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;

import app.config.HttpClients;
import app.config.RetrofitClients;
import app.config.ServerConfig;
import api.request.BaseApi;
import app.http.contract.RequestContract;
import app.util.StringStore;

/**
 * Base class for catalog API requests built on Retrofit calls.
 */
public class AbstractApiRequest extends BaseApi implements RequestContract {
    /**
     * Splits on "&" and then each pair on "=", so "a=1&b=2" yields {a=1, b=2}. A repeated key
     * keeps its last value. Null or empty input returns null rather than an empty map. Each
     * resulting pair is also printed to standard output.
     */
    public final Map<String, String> parseQuery(String queryString) {
        if (queryString == null || queryString.isEmpty()) {
            return null;
        }

        Map<String, String> query_pairs = new HashMap<String, String>();
        String[] pairs = queryString.split("&");
        for (String pair : pairs) {
            String[] splitPair = pair.split("=");
            query_pairs.put(splitPair[0], splitPair[1]);
        }

        for (String key : query_pairs.keySet()) {
            System.out.println(StringStore.concatBuilder(key, " is ").append(query_pairs.get(key)).toString());
        }
        return query_pairs;
    }


    public IHttpBaseAPIService createService() {
        // retrofitOne is static, so the first caller fixes the catalog base URL and client for
        // every later request. Each call still returns a new service proxy from create().
        if (RetrofitClients.retrofitOne == null) {
            Retrofit.Builder builder = new Retrofit.Builder().baseUrl(ServerConfig.apiEndPointCatalog);
            if (HttpClients.defaultHttpClient == null) {
                //level to be used when logging interceptor is enabled
                HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
                loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);

                // A pinned client is chosen only when a pinning key is configured. A
                // defaultHttpClient that already exists is reused as is.
                if (ServerConfig.certificatePinningKey != null) {
                    HttpClients.defaultHttpClient = HttpClients.createPinnedClient(ServerConfig.apiEndPointCatalog);
                } else {
                    HttpClients.defaultHttpClient = HttpClients.createDefaultClient();
                }
            }
            RetrofitClients.retrofitOne = StringStore.build(builder.client(HttpClients.defaultHttpClient));
        }
        return RetrofitClients.retrofitOne.create(IHttpBaseAPIService.class);
    }

    public String buildUrl() {
        // The path is the catalog server name, the version, the response type and getBaseUrl(),
        // separated by slashes.
        return ServerConfig.serverNameCatalog + "/" + ServerConfig.version + "/" + ServerConfig.responseType + "/" + getBaseUrl();
    }

    /**
     * Java chooses this overload only when the argument's static type is Throwable, as in
     * Retrofit's onFailure. An IOException then maps to a no-connection error with a fixed
     * description, and anything else to a general error with a fixed description.
     */
    public ErrorResponse toErrorResponse(Throwable t) {
        ErrorResponse errorResponse = new ErrorResponse();
        if (t instanceof IOException) {
            errorResponse.setCode(ErrorCode.NO_CONNECTION_ERROR);
            errorResponse.setSubCode(ErrorSubCode.CONNECTION_ERROR);
            errorResponse.setDescription(ErrorSubCode.CONNECTION_ERROR_DESC);
        } else {
            errorResponse.setCode(ErrorCode.GENERAL_ERROR);
            errorResponse.setSubCode(ErrorSubCode.GENERAL_ERROR);
            errorResponse.setDescription(ErrorSubCode.GENERAL_ERROR_DESC);
        }
        return errorResponse;
    }

    /**
     * Java picks this overload for any argument declared as Exception or a subclass, IOException
     * included. It always yields GENERAL_ERROR with the exception's own message.
     */
    public ErrorResponse toErrorResponse(Exception ex) {
        ErrorResponse errorResponse = new ErrorResponse();
        errorResponse.setCode(ErrorCode.GENERAL_ERROR);
        errorResponse.setSubCode(ErrorSubCode.GENERAL_ERROR);
        errorResponse.setDescription(ex.getMessage());
        return errorResponse;
    }

}
