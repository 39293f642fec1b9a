/*
 * Maps the whole app configuration reply onto fields, one per top-level JSON key.
 * AppConfigDataManipulator reads it through the getters and checks each result for null. Most
 * sections have their own DTO types, talla_vel is kept as an untyped Object, and the language maps
 * keep the order of the JSON keys. Any section missing from the reply stays null, so every reader
 * must allow for null.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.LinkedTreeMap;
import com.vallevel.baseline.http.api_action.dtos.APIConfigDTO;
import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class AppConfigDTO implements Serializable {
    @SerializedName("api_config")
    public APIConfigDTO apiConfigDTO;
    /**
     * The baseline2 section has its own feature_config and consent, separate from the top-level
     * ones. AppConfigDataManipulator.getBaseline2ConsentDTO prefers the baseline2 consent when it
     * is present.
     */
    @SerializedName("baseline2")
    public Baseline2DTO baseline2DTO;
    @SerializedName("nametune")
    public NametuneDTO nametuneDTO;
    @SerializedName("feature_config")
    public FeatureConfigDTO featureConfigDTO;
    @SerializedName("upgrade")
    public UpgradeDTO upgradeDTO;
    @SerializedName("banners")
    public BannersConfigDTO bannersConfigDTO;
    @SerializedName("share_app")
    public ShareAppDTO shareAppDTO;
    @SerializedName("share_content")
    public ShareContentDTO shareContentDTO;
    @SerializedName("friends_and_family")
    public FriendsAndFamilyConfigDTO friendsAndFamilyConfigDTO;
    @SerializedName("user_rbt_history")
    public UserRbtHistoryDTO userRbtHistoryDTO;
    @SerializedName("recommendation")
    public RecommendationConfigDTO recommendationConfigDTO;
    @SerializedName("card_index")
    public Cardindex cardindex;
    @SerializedName("consent")
    public ConsentDTO consentDTO;
    @SerializedName("offline_cg_consent")
    public NonNetworkCGDTO offlineCGConsent;
    @SerializedName("zendanix")
    public ZendaNixConfigDTO zendaNixConfigDTO;
    /**
     * Because this is declared as Object, Gson builds it from whatever JSON arrives: maps, lists,
     * strings, doubles or booleans. Callers must inspect its type before using it.
     */
    @SerializedName("talla_vel")
    public Object tallaVelConfig;
    @SerializedName("registration")
    public RegistrationConfigDTO registrationConfigDTO;
    /**
     * LinkedTreeMap is a Gson internal class rather than public API. Like LinkedHashMap, it keeps
     * the key order of the JSON.
     */
    @SerializedName("app_locale")
    public LinkedTreeMap<String,Integer> appLocale;
    /**
     * LinkedHashMap keeps the languages in the order the JSON lists them, so iteration follows the
     * server's order.
     */
    @SerializedName("catalog_language")
    public LinkedHashMap<String,String> catalogLanguage;
    @SerializedName("config_language")
    public LinkedHashMap<String,LanguageDTO> configLanguage;
    /**
     * Keyed by language, with an optional "default" entry.
     * AppConfigDataManipulator.getBannerChartId picks a chart from it using that fallback.
     */
    @SerializedName("banner_chart_ids")
    public Map<String,String> bannerChartIds;
    @SerializedName("home_trending_chart")
    public String homeTrendingChart;
    @SerializedName("azan_chart_id")
    public String azanChartId;
    @SerializedName("new_store_chart_id")
    public String newStoreChartId;
    @SerializedName("dynamic_music_shuffle_id")
    public String dynamicMusicShuffleId;
    /**
     * Only its content chart id is read, by AppConfigDataManipulator.getManualProfileContent.
     */
    @SerializedName("manual_profile_content")
    public Manual manualProfileContent;
    @SerializedName("profile_retail_id")
    public String profileRetailId;
    @SerializedName("best_value_pack")
    public String bestValuePack;
    @SerializedName("tune_already_purchased_message")
    public String tuneAlreadyPurchasedMessage;
    /**
     * Keyed by subscription status. This is the only field without a getter;
     * AppConfigDataManipulator.getUserStatusActions reads the field directly.
     */
    @SerializedName("user_status_actions")
    public Map<String, UserStatusActionDataModel> userStatusActions;

    public APIConfigDTO getApiConfigDTO() {
        return apiConfigDTO;
    }

    public Baseline2DTO getBaseline2DTO() {
        return baseline2DTO;
    }

    public NametuneDTO getNametuneDTO() {
        return nametuneDTO;
    }

    public FeatureConfigDTO getFeatureConfigDTO() {
        return featureConfigDTO;
    }

    public UpgradeDTO getUpgradeDTO() {
        return upgradeDTO;
    }

    public BannersConfigDTO getBannersConfigDTO() {
        return bannersConfigDTO;
    }

    public ShareAppDTO getShareAppDTO() {
        return shareAppDTO;
    }

    public ShareContentDTO getShareContentDTO() {
        return shareContentDTO;
    }

    public FriendsAndFamilyConfigDTO getFriendsAndFamilyConfigDTO() {
        return friendsAndFamilyConfigDTO;
    }

    public UserRbtHistoryDTO getUserRbtHistoryDTO() {
        return userRbtHistoryDTO;
    }

    public RecommendationConfigDTO getRecommendationConfigDTO() {
        return recommendationConfigDTO;
    }

    public Cardindex getCardindex() {
        return cardindex;
    }

    public ConsentDTO getConsentDTO() {
        return consentDTO;
    }

    public NonNetworkCGDTO getOfflineCGConsent() {
        return offlineCGConsent;
    }

    public ZendaNixConfigDTO getZendaNixConfigDTO() {
        return zendaNixConfigDTO;
    }

    /**
     * Returns the raw parsed value as Gson built it; see the field for the shapes it can take.
     */
    public Object getTallaVelConfig() {
        return tallaVelConfig;
    }

    public RegistrationConfigDTO getRegistrationConfigDTO() {
        return registrationConfigDTO;
    }

    public LinkedTreeMap<String,Integer> getAppLocale() {
        return appLocale;
    }

    public LinkedHashMap<String,String> getCatalogLanguage() {
        return catalogLanguage;
    }

    public LinkedHashMap<String,LanguageDTO> getConfigLanguage() {
        return configLanguage;
    }

    public Map<String,String> getBannerChartIds() {
        return bannerChartIds;
    }

    public String getHomeTrendingChart() {
        return homeTrendingChart;
    }

    public String getAzanChartId() {
        return azanChartId;
    }

    public String getNewStoreChartId() {
        return newStoreChartId;
    }

    public String getDynamicMusicShuffleId() {
        return dynamicMusicShuffleId;
    }

    public Manual getManualProfileContent() {
        return manualProfileContent;
    }

    public String getProfileRetailId() {
        return profileRetailId;
    }

    public String getBestValuePack() {
        return bestValuePack;
    }

    public String getTuneAlreadyPurchasedMessage() {
        return tuneAlreadyPurchasedMessage;
    }
}
