package app.config;

import com.vallevel.baseline.http.Configuration;

/**
 * The type Server config.
 */
public class ServerConfig {

    /**
     * The constant authenticationApi.
     */
    public static final String authenticationApi = Configuration.getAuthentication_api();
    /**
     * The constant cutrbtHostLink.
     */
    public static final String cutrbtHostLink = Configuration.getCutrbt_host_link();
    /**
     * The constant autoheaderApiEndPoint.
     */
    public static final String autoheaderApiEndPoint = Configuration.getAutoheader_api_end_point();
    /**
     * The constant certificatePinningKey
     */
    public static final String certificatePinningKey = Configuration.getCertificate_pinning_key();
    /**
     * The constant appLocalEncryptionSecret.
     */
    public static final String appLocalEncryptionSecret = Configuration.getApp_local_encryption_secret();
    /**
     * The constant storeId.
     */
    public static final String storeId = Configuration.getStore_id();
    /**
     * The constant storeQualifierName.
     */
    public static String storeQualifierName = Configuration.getStore_qualifier_name();
    /**
     * The constant apiEndPointCatalog.
     */
    public static String apiEndPointCatalog = Configuration.getApi_end_point_catalog();
    /**
     * The constant apiEndPointStore.
     */
    public static String apiEndPointStore = Configuration.getApi_end_point_store();
    /**
     * The constant storeIdentificationApi.
     */
    public static String storeIdentificationApi = Configuration.getStore_identification_api();
    /**
     * The constant apiEndPointUserJourney.
     */
    public static String apiEndPointUserJourney = Configuration.getApi_end_point_user_journey();
    /**
     * The constant firebaseDynamicLinkDomain.
     */
    public static String firebaseDynamicLinkDomain = Configuration.getFirebase_dynamic_link_domain();
    /**
     * The constant networkUtilityHost.
     */
    public static String networkUtilityHost = Configuration.getNetwork_utility_host();
    /**
     * The constant dummyPurchaseApi.
     */
    public static String dummyPurchaseApi = Configuration.getDummy_purchase_api();
    /**
     * The constant serverNameStore.
     */
    public static String serverNameStore = Configuration.getServerNameStore();
    /**
     * The constant serverNameCatalog.
     */
    public static String serverNameCatalog = Configuration.getServerNameCatalog();
    /**
     * The constant serverNameNotification.
     */
    public static String serverNameNotification = Configuration.getServerNameNotification();
    /**
     * The constant version.
     */
    public static String version = Configuration.getVersion();
    /**
     * The constant responseType.
     */
    public static String responseType = Configuration.getResponse_type();
    /**
     * The store qualifier sent as sqn.
     */
    public static String sqn = storeQualifierName;
    /**
     * The host of signed full-track files: the cut-RBT host, ending in '/'.
     */
    public static String trackBaseUrl = cutrbtHostLink == null || cutrbtHostLink.endsWith("/")
            ? cutrbtHostLink : cutrbtHostLink + "/";
}
