/*
 * Builds and caches a Retrofit service for the authentication API, and picks a path value from the
 * session token or the store id. The Retrofit instance and its HTTP client sit in static fields of
 * RetrofitClients and HttpClients, so the first caller creates them and every later caller reuses
 * them.
 */
package api.request;

import app.client.SessionHolder;
import app.config.HttpClients;
import app.config.RetrofitClients;
import app.config.ServerConfig;

import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class BaseApi {


    public BaseApi() {

    }

    public IHttpBaseAPIService getApiService() {

        // The Retrofit instance is built once; later calls only create a new service proxy from
        // the cached one, so a changed ServerConfig.authenticationApi has no effect after the
        // first call.
        if(RetrofitClients.retrofitFive== null){
            Retrofit.Builder builder = new Retrofit.Builder()
                    .baseUrl(ServerConfig.authenticationApi);
            if (HttpClients.fifthHttpClient == null) {
                //If Certificate pinning key is null then default okHttpClient will be created.
                if (ServerConfig.certificatePinningKey != null) {
                    HttpClients.fifthHttpClient = HttpClients.createPinnedClient(ServerConfig.authenticationApi);
                } else {
                    HttpClients.fifthHttpClient = HttpClients.createDefaultClient();
                }
            }
            RetrofitClients.retrofitFive = builder.client(HttpClients.fifthHttpClient).addConverterFactory(GsonConverterFactory.create()).build();
        }
        return RetrofitClients.retrofitFive.create(IHttpBaseAPIService.class);
    }

    public void cancel() {

    }

    public void finish() {

    }


    public String getBaseUrl() {
        String baseUrl;
        // The session token takes priority; ServerConfig.storeId is used only when no token is
        // held.
        if (SessionHolder.getInstance().authToken != null) {
            baseUrl = SessionHolder.getInstance().authToken;
        } else {
            baseUrl = ServerConfig.storeId;
        }
        return baseUrl;
    }


}
