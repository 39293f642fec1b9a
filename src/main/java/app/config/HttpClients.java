package app.config;

import java.util.concurrent.TimeUnit;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * The type Http clients.
 */
public class HttpClients {

    /**
     * The Default http client.
     */
    public static OkHttpClient defaultHttpClient;
    /**
     * The Secondary http client.
     */
    public static OkHttpClient secondaryHttpClient;
    /**
     * The Third http client.
     */
    public static OkHttpClient thirdHttpClient;

    /**
     * The Fourth http client.
     */
    public static OkHttpClient fourthHttpClient;
    /**
     * The Fifth http client.
     */
    public static OkHttpClient fifthHttpClient;

    /**
     * The Sixth http client.
     */
    public static OkHttpClient sixthHttpClient;
    /**
     * The Seventh http client.
     */
    public static OkHttpClient seventhHttpClient;
    /**
     * The Eighth http client.
     */
    public static OkHttpClient eighthHttpClient;


    /**
     * Create the default http client.
     */
    public static OkHttpClient createDefaultClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        // Each call builds a separate client with its own connection pool; the 30 s limits apply
        // to connect, write and read separately.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
        return client;
    }

    /**
     * Create the pinned http client.
     */
    public static OkHttpClient createPinnedClient(String hostname) {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        logging.setLevel(HttpLoggingInterceptor.Level.BODY);
        if (hostname.startsWith("https://")) {
            hostname = hostname.replace("https://", "");
        } else if (hostname.startsWith("http://")) {
            hostname = hostname.replace("http://", "");
        }
        // Only this host is pinned; connections to it fail unless the served chain has a key
        // matching the configured pin.
        CertificatePinner certificatePinner = new CertificatePinner.Builder()
                .add(hostname, ServerConfig.certificatePinningKey)
                .build();
        // Same timeouts as the default client, plus the pinner.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .certificatePinner(certificatePinner)
                .build();
        return client;
    }
}
