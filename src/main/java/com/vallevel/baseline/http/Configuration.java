/*
 * A static holder: init stores one AppClientConfig, and every getter reads it back through
 * config(), which throws until init has run. Host getters pass the configured URL through host().
 * That function reads the rbt.server property on each call, so setting the property later takes
 * effect on the next call. Other getters return the configured value as it is.
 */
package com.vallevel.baseline.http;

import app.lib.http.client.AppClientConfig;

/**
 * Holds the client settings BaselineApplication passes to init(); ServerConfig and the request
 * classes read them back through the getters.
 * <p>
 * The system property {@code rbt.server} (for example -Drbt.server=http://127.0.0.1:8080/) points
 * every host at that one server and turns certificate pinning off.
 */
public class Configuration {

    public static final String LOCAL_SERVER_PROPERTY = "rbt.server";

    /**
     * These are mutable static fields with defaults of 0 and "BASE", and they are separate from
     * the AppClientConfig.
     */
    public static int scheduleID = 0;
    public static String scheduleType = "BASE";

    /**
     * This stays null until init is called. getConfig then returns null, while every other getter
     * throws.
     */
    private static AppClientConfig config;

    public static void init(AppClientConfig appClientConfig) {
        config = appClientConfig;
    }

    public static AppClientConfig getConfig() {
        return config;
    }

    /**
     * The local server's base URL, always ending in '/', or null when the property is not set.
     */
    public static String getLocalServer() {
        String url = System.getProperty(LOCAL_SERVER_PROPERTY);
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        url = url.trim();
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * The local server replaces every host it wraps, and the path of the configured URL is dropped
     * as well.
     */
    private static String host(String configured) {
        String local = getLocalServer();
        return local != null ? local : configured;
    }

    /**
     * Fails fast with an IllegalStateException, so a missing init shows up at the first read and
     * not later as a null URL.
     */
    private static AppClientConfig config() {
        if (config == null) {
            throw new IllegalStateException("Configuration.init was not called");
        }
        return config;
    }

    /**
     * Build mode, version, content type, secret, server names, store id and qualifier do not go
     * through host(), so they keep their configured values even when a local server is set.
     */
    public static String getBuild_mode() {
        return config().buildMode;
    }

    public static String getVersion() {
        return config().apiVersion;
    }

    public static String getResponse_type() {
        return config().apiContentType;
    }

    public static String getApp_local_encryption_secret() {
        return config().appLocalEncryptionSecret;
    }

    public static String getServerNameCatalog() {
        return config().serverNameCatalog;
    }

    public static String getServerNameStore() {
        return config().serverNameStore;
    }

    public static String getServerNameNotification() {
        return config().serverNameNotification;
    }

    public static String getStore_id() {
        return config().storeId;
    }

    public static String getStore_qualifier_name() {
        return config().storeQualifierName;
    }

    public static String getApi_end_point_catalog() {
        return host(config().apiEndPointCatalog);
    }

    public static String getApi_end_point_store() {
        return host(config().apiEndPointStore);
    }

    public static String getPush_notification_host() {
        return host(config().pushNotificationHost);
    }

    public static String getNetwork_utility_host() {
        return host(config().networkUtilityHost);
    }

    public static String getAuthentication_api() {
        return host(config().authenticationApi);
    }

    public static String getDummy_purchase_api() {
        return host(config().dummyPurchaseApi);
    }

    public static String getFeedback_host() {
        return host(config().feedbackHost);
    }

    /**
     * Not passed through host(), so the dynamic link domain is never redirected to the local
     * server.
     */
    public static String getFirebase_dynamic_link_domain() {
        return config().firebaseDynamicLinkHost;
    }

    public static String getCutrbt_host_link() {
        return host(config().cutRbtHostLink);
    }

    public static String getStore_identification_api() {
        return host(config().storeIdentificationApi);
    }

    public static String getApi_end_point_user_journey() {
        return host(config().apiEndPointUserJourney);
    }

    public static String getAutoheader_api_end_point() {
        return host(config().autoHeaderApiEndPoint);
    }

    /**
     * Null while a local server is set, so every client is built without a pin.
     */
    public static String getCertificate_pinning_key() {
        return getLocalServer() != null ? null : config().certificatePinningKey;
    }
}
