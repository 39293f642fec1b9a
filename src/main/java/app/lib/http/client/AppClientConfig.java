/*
 * Holds the client's settings as a single value: build mode, API version and content type, server
 * names, endpoint and host addresses, the store id and qualifier, a local encryption secret and a
 * certificate-pinning key. Every field is final and is set once by the constructor, which copies
 * each parameter into the field of the same name. Nothing is checked or changed on the way in, so
 * nulls and empty strings are kept as given. The last field, extra, is typed Object and carries
 * whatever the caller supplies.
 */
package app.lib.http.client;

public class AppClientConfig {
    public final String buildMode;
    public final String apiVersion;
    public final String apiContentType;
    public final String appLocalEncryptionSecret;
    public final String serverNameCatalog;
    public final String serverNameStore;
    public final String serverNameNotification;
    public final String storeId;
    public final String apiEndPointCatalog;
    public final String apiEndPointStore;
    public final String pushNotificationHost;
    public final String networkUtilityHost;
    public final String authenticationApi;
    public final String dummyPurchaseApi;
    public final String feedbackHost;
    public final String firebaseDynamicLinkHost;
    public final String cutRbtHostLink;
    public final String certificatePinningKey;
    public final String storeIdentificationApi;
    public final String apiEndPointUserJourney;
    public final String autoHeaderApiEndPoint;
    public final String storeQualifierName;
    /**
     * Being typed Object, this holds any value without a cast; a reader has to cast it to the type
     * it expects.
     */
    public final Object extra;

    /**
     * Twenty-two of the twenty-three parameters are Strings in the same order as the fields, so
     * two values passed in swapped positions still compile; callers must follow this exact order.
     */
    public AppClientConfig(String buildMode, String apiVersion, String apiContentType,
                           String appLocalEncryptionSecret, String serverNameCatalog, String serverNameStore,
                           String serverNameNotification, String storeId, String apiEndPointCatalog,
                           String apiEndPointStore, String pushNotificationHost, String networkUtilityHost,
                           String authenticationApi, String dummyPurchaseApi, String feedbackHost,
                           String firebaseDynamicLinkHost, String cutRbtHostLink, String certificatePinningKey,
                           String storeIdentificationApi, String apiEndPointUserJourney,
                           String autoHeaderApiEndPoint, String storeQualifierName, Object extra) {
        this.buildMode = buildMode;
        this.apiVersion = apiVersion;
        this.apiContentType = apiContentType;
        this.appLocalEncryptionSecret = appLocalEncryptionSecret;
        this.serverNameCatalog = serverNameCatalog;
        this.serverNameStore = serverNameStore;
        this.serverNameNotification = serverNameNotification;
        this.storeId = storeId;
        this.apiEndPointCatalog = apiEndPointCatalog;
        this.apiEndPointStore = apiEndPointStore;
        this.pushNotificationHost = pushNotificationHost;
        this.networkUtilityHost = networkUtilityHost;
        this.authenticationApi = authenticationApi;
        this.dummyPurchaseApi = dummyPurchaseApi;
        this.feedbackHost = feedbackHost;
        this.firebaseDynamicLinkHost = firebaseDynamicLinkHost;
        this.cutRbtHostLink = cutRbtHostLink;
        this.certificatePinningKey = certificatePinningKey;
        this.storeIdentificationApi = storeIdentificationApi;
        this.apiEndPointUserJourney = apiEndPointUserJourney;
        this.autoHeaderApiEndPoint = autoHeaderApiEndPoint;
        this.storeQualifierName = storeQualifierName;
        this.extra = extra;
    }
}
