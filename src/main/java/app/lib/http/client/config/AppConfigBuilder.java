/*
 * Mutable, public-field set of the same twenty-two string settings that AppClientConfig holds,
 * without its extra value.
 */
package app.lib.http.client.config;

/**
 * The values BaselineApplication hands to Configuration. Every field is required.
 */
public class AppConfigBuilder {
    public String buildMode;
    public String apiVersion;
    public String apiContentType;
    public String appLocalEncryptionSecret;
    public String serverNameCatalog;
    public String serverNameStore;
    public String serverNameNotification;
    public String storeId;
    public String apiEndPointCatalog;
    public String apiEndPointStore;
    public String pushNotificationHost;
    public String networkUtilityHost;
    public String authenticationApi;
    public String dummyPurchaseApi;
    public String feedbackHost;
    public String firebaseDynamicLinkHost;
    public String cutRbtHostLink;
    public String certificatePinningKey;
    public String storeIdentificationApi;
    public String apiEndPointUserJourney;
    public String autoHeaderApiEndPoint;
    public String storeQualifierName;

    /**
     * Builds the error text for an unset field, for example requiredFieldMessage("storeId") gives
     * "AppConfigBuilder.storeId is required"; the name is used as given and is not checked against
     * the real fields.
     */
    public String requiredFieldMessage(String field) {
        return "AppConfigBuilder." + field + " is required";
    }
}
