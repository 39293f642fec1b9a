/*
 * Keeps the last app configuration in a static field and answers static lookups into it. Each
 * lookup walks from the parent DTO down to the wanted section and stops at the first missing step.
 * Setting and getting the parent are synchronized on the class, but each lookup fetches the parent
 * again, so two lookups in a row may see different configurations if one is stored between them.
 * Some lookups do more than read: consent prefers the baseline2 copy, banner charts fall back
 * through languages to "default", service keys are split into lists, and the zendanix profile
 * drops content_ids. The user's class of service is kept in a second static field, apart from the
 * configuration.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import com.google.gson.internal.LinkedTreeMap;
import com.vallevel.baseline.http.api_action.dtos.UserSubscriptionDTO;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the app configuration the server last sent (AppConfigRequest stores it here). Every getter
 * gives null, or an empty list, while no configuration has arrived.
 */
public class AppConfigDataManipulator {

    /**
     * This is shared by all callers for the life of the process. Storing a new parent replaces the
     * whole configuration in one assignment.
     */
    private static AppConfigParentDTO appConfigParentDTO;
    /**
     * This is independent of the configuration: storing a new configuration leaves it unchanged,
     * and only handleUserLanguage sets it.
     */
    private static String userClassOfService;

    public static synchronized void setAppConfigParentDTO(AppConfigParentDTO parentDTO) {
        appConfigParentDTO = parentDTO;
    }

    public static synchronized AppConfigParentDTO getAppConfigParentDTO() {
        return appConfigParentDTO;
    }

    /**
     * The parent is read once into a local variable, so the null check and the dereference see the
     * same object even if setAppConfigParentDTO runs in between.
     */
    private static AppConfigDTO config() {
        AppConfigParentDTO parent = getAppConfigParentDTO();
        return parent != null ? parent.getAppConfigDTO() : null;
    }

    public static Baseline2DTO getBaseline2DtoAppConfig() {
        AppConfigDTO config = config();
        return config != null ? config.getBaseline2DTO() : null;
    }

    /**
     * The baseline2 consent wins when present; the top-level consent is used only when baseline2
     * or its consent is missing. For example, with a baseline2 that has no consent and a top-level
     * consent present, the top-level one is returned.
     */
    public static ConsentDTO getBaseline2ConsentDTO() {
        Baseline2DTO baseline2 = getBaseline2DtoAppConfig();
        if (baseline2 != null && baseline2.getConsentDTO() != null) {
            return baseline2.getConsentDTO();
        }
        AppConfigDTO config = config();
        return config != null ? config.getConsentDTO() : null;
    }

    /**
     * Returns false when baseline2 or its digital_authentication section is missing; otherwise the
     * section's isSupported flag decides.
     */
    public static boolean isDigitalAuthenticationSupported() {
        Baseline2DTO baseline2 = getBaseline2DtoAppConfig();
        return baseline2 != null && baseline2.getDigitalAuthenticationDTO() != null
                && baseline2.getDigitalAuthenticationDTO().isSupported();
    }

    /**
     * This is null in the same missing-section cases as isDigitalAuthenticationSupported. The URL
     * is returned even when supported is false.
     */
    public static String getDigitalAuthenticationBaseUrl() {
        Baseline2DTO baseline2 = getBaseline2DtoAppConfig();
        return baseline2 != null && baseline2.getDigitalAuthenticationDTO() != null
                ? baseline2.getDigitalAuthenticationDTO().getBaseUrl() : null;
    }

    public static FeatureConfigDTO getFeatureConfig() {
        AppConfigDTO config = config();
        return config != null ? config.getFeatureConfigDTO() : null;
    }

    public static UpgradeDTO getUpgradeAppconfig() {
        AppConfigDTO config = config();
        return config != null ? config.getUpgradeDTO() : null;
    }

    public static BannersConfigDTO getBannerConfigDTO() {
        AppConfigDTO config = config();
        return config != null ? config.getBannersConfigDTO() : null;
    }

    /**
     * The banner chart of the first listed language that has one, else the "default" entry.
     */
    public static String getBannerChartId(List<String> languages) {
        AppConfigDTO config = config();
        if (config == null || config.getBannerChartIds() == null) {
            return null;
        }
        Map<String, String> ids = config.getBannerChartIds();
        // Languages are tried in list order, and a language whose entry is null is skipped. For
        // example, languages [ta, en] with ids {en: c2, default: c9} give c2. A null or empty list
        // gives c9, and with no default key the result is null.
        if (languages != null) {
            for (String language : languages) {
                if (ids.get(language) != null) {
                    return ids.get(language);
                }
            }
        }
        return ids.get("default");
    }

    public static ShareAppDTO getShareAppConfig() {
        AppConfigDTO config = config();
        return config != null ? config.getShareAppDTO() : null;
    }

    public static ShareContentDTO shareContentDTO() {
        AppConfigDTO config = config();
        return config != null ? config.getShareContentDTO() : null;
    }

    public static FriendsAndFamilyConfigDTO getFriendsAndFamilyConfigDTO() {
        AppConfigDTO config = config();
        return config != null ? config.getFriendsAndFamilyConfigDTO() : null;
    }

    public static UserRbtHistoryDTO getUserHistoryParams() {
        AppConfigDTO config = config();
        return config != null ? config.getUserRbtHistoryDTO() : null;
    }

    public static RecommendationConfigDTO getRecommendationConfigDTO() {
        AppConfigDTO config = config();
        return config != null ? config.getRecommendationConfigDTO() : null;
    }

    public static Cardindex getCardIndexDTO() {
        AppConfigDTO config = config();
        return config != null ? config.getCardindex() : null;
    }

    public static NonNetworkCGDTO getOfflineCGConsent() {
        AppConfigDTO config = config();
        return config != null ? config.getOfflineCGConsent() : null;
    }

    public static ZendaNixConfigDTO getZendaNixAppConfig() {
        AppConfigDTO config = config();
        return config != null ? config.getZendaNixConfigDTO() : null;
    }

    /** The auto-profile entries of the zendanix config (tag -> trackid, interval_minutes) as JSON. */
    public static Object getZendaNixDTO() {
        ZendaNixConfigDTO zendaNix = getZendaNixAppConfig();
        if (zendaNix == null) {
            return null;
        }
        // Gson turns the typed section back into a JsonObject using its SerializedName keys. The
        // result is a fresh tree, so callers can change it without touching the stored
        // configuration.
        com.google.gson.JsonObject profiles = new com.google.gson.Gson().toJsonTree(zendaNix).getAsJsonObject();
        // content_ids is served separately by getZendaNixContentIds, so removing it here leaves
        // only the profile entries.
        profiles.remove("content_ids");
        return profiles;
    }

    public static Map<String, String> getZendaNixContentIds() {
        ZendaNixConfigDTO zendaNix = getZendaNixAppConfig();
        // Falls back to an immutable empty map, so callers can iterate without a null check but
        // cannot add to the result.
        return zendaNix != null && zendaNix.getContentIds() != null ? zendaNix.getContentIds()
                : Collections.<String, String>emptyMap();
    }

    public static Object getTallaVelAppConfig() {
        AppConfigDTO config = config();
        return config != null ? config.getTallaVelConfig() : null;
    }

    public static FreeTuneDTO getFreeTuneDTO() {
        Baseline2DTO baseline2 = getBaseline2DtoAppConfig();
        return baseline2 != null ? baseline2.getFreeTuneDTO() : null;
    }

    public static List<String> getFreeTuneCardSubscriptions() {
        FreeTuneDTO freeTune = getFreeTuneDTO();
        // The newer key field wins when it is non-null, and the older single-string key is used
        // only otherwise. toList then decides how either value is split.
        return freeTune != null ? toList(freeTune.getFreeCardUserServiceKeyNew(), freeTune.getFreeTuneUserServiceKey())
                : new ArrayList<String>();
    }

    public static List<String> getProfileTuneCardSubscriptions() {
        FreeTuneDTO freeTune = getFreeTuneDTO();
        return freeTune != null ? toList(freeTune.getProfileTuneUserServiceKeyNew(), freeTune.getProfileTuneUserServiceKey())
                : new ArrayList<String>();
    }

    /**
     * A service-key entry may be one key, comma-separated keys or a JSON list of keys.
     */
    private static List<String> toList(Object keys, String fallback) {
        List<String> list = new ArrayList<>();
        // A non-null newer value is used even when it is empty, so the fallback is then ignored.
        // For example, keys null with fallback " a, b ," gives [a, b].
        Object source = keys != null ? keys : fallback;
        // A JSON list that Gson reads into an Object arrives as a Collection. Each element becomes
        // a string as it stands, with no trimming or splitting, so a number read as Double prints
        // as, say, 5.0.
        if (source instanceof Collection) {
            for (Object key : (Collection<?>) source) {
                list.add(String.valueOf(key));
            }
        } else if (source != null) {
            // Any other value, such as a single key string, is split on commas, each piece is
            // trimmed, and blank pieces are dropped. "k1" gives [k1], and ",," gives an empty
            // list.
            for (String key : String.valueOf(source).split(",")) {
                if (!key.trim().isEmpty()) {
                    list.add(key.trim());
                }
            }
        }
        return list;
    }

    public static List<String> getNameTuneConfig() {
        AppConfigDTO config = config();
        List<String> languages = new ArrayList<>();
        if (config != null && config.getNametuneDTO() != null) {
            // The language value may be a list, a map or a single value. A list gives its
            // elements, a map gives only its keys in the map's order, and anything else gives one
            // string. For example, a map {"hi": …, "en": …} gives [hi, en].
            Object language = config.getNametuneDTO().getLanguage();
            if (language instanceof Collection) {
                for (Object item : (Collection<?>) language) {
                    languages.add(String.valueOf(item));
                }
            } else if (language instanceof Map) {
                for (Object key : ((Map<?, ?>) language).keySet()) {
                    languages.add(String.valueOf(key));
                }
            } else if (language != null) {
                languages.add(String.valueOf(language));
            }
        }
        return languages;
    }

    public static LinkedTreeMap<String, Integer> getAppLocale() {
        AppConfigDTO config = config();
        return config != null ? config.getAppLocale() : null;
    }

    public static LinkedHashMap<String, String> getCatalogLanguage() {
        AppConfigDTO config = config();
        return config != null ? config.getCatalogLanguage() : null;
    }

    public static LinkedHashMap<String, LanguageDTO> getConfigLanguage() {
        AppConfigDTO config = config();
        return config != null ? config.getConfigLanguage() : null;
    }

    public static String getHomeTrendingChart() {
        AppConfigDTO config = config();
        return config != null ? config.getHomeTrendingChart() : null;
    }

    public static String getAzanChartId() {
        AppConfigDTO config = config();
        return config != null ? config.getAzanChartId() : null;
    }

    public static String getNewStoreChartId() {
        AppConfigDTO config = config();
        return config != null ? config.getNewStoreChartId() : null;
    }

    public static String getDynamicMusicShuffleId() {
        AppConfigDTO config = config();
        return config != null ? config.getDynamicMusicShuffleId() : null;
    }

    /**
     * Returns only the content chart id of the manual profile section, and null when that section
     * is missing.
     */
    public static String getManualProfileContent() {
        AppConfigDTO config = config();
        return config != null && config.getManualProfileContent() != null
                ? config.getManualProfileContent().getContentchartid() : null;
    }

    public static String getProfileRetailId() {
        AppConfigDTO config = config();
        return config != null ? config.getProfileRetailId() : null;
    }

    public static String getBestValuePack() {
        AppConfigDTO config = config();
        return config != null ? config.getBestValuePack() : null;
    }

    public static String getTuneAlreadyPurchasedMessage() {
        AppConfigDTO config = config();
        return config != null ? config.getTuneAlreadyPurchasedMessage() : null;
    }

    /** What the app does for each subscription status, keyed by the status. */
    public static Map<String, UserStatusActionDataModel> getUserStatusActions() {
        AppConfigDTO config = config();
        // The field is read directly because AppConfigDTO has no getter for it. The stored map
        // itself is returned, so changes made through it alter the configuration.
        return config != null ? config.userStatusActions : null;
    }

    /**
     * Remembers the class of service of the user's current subscription; banner and content
     * filters are chosen by it.
     */
    public static void handleUserLanguage(UserSubscriptionDTO subscription) {
        // Each call overwrites the stored value, and a null subscription clears it rather than
        // keeping the previous one.
        userClassOfService = subscription != null ? subscription.getClass_of_service() : null;
    }

    public static String getUserClassOfService() {
        return userClassOfService;
    }
}
