/*
 * Holds feature switches that Gson fills from JSON config, with each @SerializedName fixing the
 * key a field is read from and written to, so Java names can change without touching the wire
 * format. Most entries are booleans; two are ints, one is a String and two are nested config
 * objects. A key missing from the JSON leaves its field at the Java default of false, 0 or null.
 * The fields are public and also have getter and setter pairs that read or write that one field
 * with no checks or conversion.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Implements Serializable with no declared serialVersionUID, so Java computes one from the class
 * shape; adding, removing or retyping a field changes it, and instances serialized before the
 * change then fail to read back with an InvalidClassException. Writing a filled instance also
 * needs the nested MergerUpgrade and CoachMarkConfigDTO values to be serializable when they are
 * non-null.
 */
public class FeatureConfigDTO implements Serializable {
    /**
     * Changing any of these key strings breaks the match without an error: Gson skips JSON keys it
     * does not recognise, and the field stays false, so the feature simply reads as off.
     */
    @SerializedName("pre_buy_pagination_supported")
    public boolean isPreBuyPaginationSupported;
    @SerializedName("change_number_supported")
    public boolean isChangeNumberSupported;
    /**
     * The key ends in _supported but the field and accessors drop that word, so search by the key
     * text when tracing this value.
     */
    @SerializedName("selection_model_supported")
    public boolean isSelectionModel;
    @SerializedName("unsubscribe_supported")
    public boolean unsubscribeSupported;
    @SerializedName("language_in_search_supported")
    public boolean isLanguageInSearchSupported;
    @SerializedName("auto_play_supported")
    public boolean isAutoPlaySupported;
    @SerializedName("user_rbt_history_supported")
    public boolean isUserRbtHistorySupported;
    @SerializedName("contact_sync_supported")
    public boolean isContactSyncSupported;
    @SerializedName("retailed_supported")
    public boolean isRetailedSupported;
    /**
     * Key says supported while the field and accessors say Show, so isShowExitPopup() returns the
     * show_exit_popup_supported value.
     */
    @SerializedName("show_exit_popup_supported")
    public boolean isShowExitPopup;
    @SerializedName("share_content_supported")
    public boolean isShareContentSupported;
    /**
     * The key puts friends before family while the field and accessors say FamilyAndFriends, so a
     * search on one spelling misses the other.
     */
    @SerializedName("friends_and_family_supported")
    public boolean isFamilyAndFriendsSupported;
    @SerializedName("mandatory_login")
    public boolean isMandatoryLogin;
    @SerializedName("show_download_count")
    public boolean showDownloadCount;
    @SerializedName("show_purchase_success_price")
    public boolean showPurchaseSuccessPrice;
    @SerializedName("artist_enabled")
    public boolean isArtistEnabled;
    /**
     * Free text with no allowed set of values checked here, and null when the key is absent, so
     * compare it with the constant on the left or null-check first. It is stored apart from
     * isArtistEnabled, and nothing here ties the two together.
     */
    @SerializedName("artist_display_type")
    public String artistDisplayType;
    @SerializedName("udp_supported")
    public boolean isUdpSupported;
    @SerializedName("personalized_shuffle_supported")
    public boolean isPersonalizedShuffleSupported;
    /**
     * The key text ("digital_start_copy") differs from the field and accessor names
     * ("TallaVelToCopy"), so a search for one will not find the other.
     */
    @SerializedName("digital_start_copy_supported")
    public boolean isTallaVelToCopySupported;
    @SerializedName("devotional_enabled")
    public boolean isDevotionalEnabled;
    /**
     * The key spells gdpr while the field and accessors use GRPR, so a search on the key text will
     * not find them.
     */
    @SerializedName("is_gdpr_enabled")
    public boolean isGRPREnabled;
    @SerializedName("decades_enabled")
    public boolean isDecadesEnabled;
    @SerializedName("create_nametune_supported")
    public boolean isCreateNameTuneSupported;
    @SerializedName("delete_last_selection_supported")
    public boolean isDeleteLastSelection;
    /**
     * Key and name diverge here and in several fields below (videotutorial_supported to
     * isShowVideoTutorial, app_rating_supported to isShowRatingDialogFeature), so trace these
     * values by the key string.
     */
    @SerializedName("videotutorial_supported")
    public boolean isShowVideoTutorial;
    @SerializedName("confirmation_for_profile_tune_supported")
    public boolean isShownConfirmationForProfileTune;
    @SerializedName("show_my_account_supported")
    public boolean isShowMyAccount;
    @SerializedName("show_popup_circle_not_supported")
    public boolean isShowCircleNotSupportedPopup;
    @SerializedName("is_rt_supported")
    public boolean isRtSupported;
    @SerializedName("app_rating_supported")
    public boolean isShowRatingDialogFeature;
    /**
     * Filled from the merger_upgrade JSON object, and null when that key is absent or JSON null,
     * so callers check for null before reading its members.
     */
    @SerializedName("merger_upgrade")
    public MergerUpgrade mergerUpgrade;
    /**
     * Read from its own key and stored apart from isPlansUpgradeSupported and
     * isMultiplePlansSupported; this class never combines the three.
     */
    @SerializedName("priceupgrade_for_single_pricecontent_supported")
    public boolean isShowSinglePlanUpgrade;
    @SerializedName("plans_upgrade_supported")
    public boolean isPlansUpgradeSupported;
    @SerializedName("multiple_plans_supported")
    public boolean isMultiplePlansSupported;
    @SerializedName("auto_profile_supported_for_non_registered_user")
    public boolean isZendaNixSupportedForNonRegisteredUser;
    @SerializedName("dummy_purchase_supported")
    public boolean isDummyPurchaseSupported;
    /**
     * Zero when the key is absent, and nothing here rejects zero or negative values. Gson reads a
     * whole JSON number such as 12 or the text "12", but a fractional value such as 2.5 makes the
     * whole parse fail with a JsonSyntaxException.
     */
    @SerializedName("store_max_items_per_chart")
    public int storeMaxItemPerChart;
    @SerializedName("store_identification_supported")
    public boolean isStoreIdentificationSupported;
    /**
     * Zero when the key is absent; this class attaches no unit, minimum or fallback to it, so
     * callers get the raw number.
     */
    @SerializedName("pending_activity_refresh_duration")
    public int pendingActivityRefreshDuration;
    @SerializedName("app_new_feature_badge_supported")
    public boolean appNewFeatureBadgeSupported;
    /**
     * Key text is paytm_option_supported, which differs from the field and accessor names.
     */
    @SerializedName("paytm_option_supported")
    public boolean isPayTMSupported;
    @SerializedName("special_caller_supported")
    public boolean specialCallerSupported;
    /**
     * Filled from the coach_mark JSON object and null when it is absent, the same as
     * mergerUpgrade.
     */
    @SerializedName("coach_mark")
    public CoachMarkConfigDTO coachMarkConfigDTO;
    @SerializedName("show_notification_toggle_supported")
    public boolean showNotificationToggleSupported;
    /**
     * Unlike the other switches, true here turns something off. It is stored independently of
     * isZendaNixSupportedForNonRegisteredUser, and nothing in this class reconciles the two
     * when both are true.
     */
    @SerializedName("disable_auto_profile")
    public boolean disableZendaNix;
    @SerializedName("feedback_supported")
    public boolean feedbackSupported;
    /**
     * Read independently of isPreBuyPaginationSupported; nothing here requires one prebuy flag for
     * the other.
     */
    @SerializedName("prebuy_preview_recommendation_supported")
    public boolean preBuyPreviewRecommendationSupported;

    public String getArtistDisplayType() {
        return artistDisplayType;
    }

    /**
     * Gson sets fields by reflection and does not call setters, so values loaded from JSON never
     * pass through this or any other setter here.
     */
    public void setArtistDisplayType(String artistDisplayType) {
        this.artistDisplayType = artistDisplayType;
    }

    /**
     * Field and method share the name isZendaNixSupportedForNonRegisteredUser, which Java allows
     * because fields and methods are looked up separately; many of the is-getters below follow the
     * same pattern.
     */
    public boolean isZendaNixSupportedForNonRegisteredUser() {
        return isZendaNixSupportedForNonRegisteredUser;
    }

    public void setZendaNixSupportedForNonRegisteredUser(boolean zendaNixSupportedForNonRegisteredUser) {
        isZendaNixSupportedForNonRegisteredUser = zendaNixSupportedForNonRegisteredUser;
    }

    public boolean isArtistEnabled() {
        return isArtistEnabled;
    }

    public void setArtistEnabled(boolean artistEnabled) {
        isArtistEnabled = artistEnabled;
    }

    /**
     * The getter adds an is prefix that the field lacks, so code that reads the public field
     * directly uses showDownloadCount instead.
     */
    public boolean isShowDownloadCount() {
        return showDownloadCount;
    }

    public void setShowDownloadCount(boolean showDownloadCount) {
        this.showDownloadCount = showDownloadCount;
    }

    public boolean isShowPurchaseSuccessPrice() {
        return showPurchaseSuccessPrice;
    }

    public void setShowPurchaseSuccessPrice(boolean showPurchaseSuccessPrice) {
        this.showPurchaseSuccessPrice = showPurchaseSuccessPrice;
    }

    public boolean isPlansUpgradeSupported() {
        return isPlansUpgradeSupported;
    }

    public void setPlansUpgradeSupported(boolean plansUpgradeSupported) {
        isPlansUpgradeSupported = plansUpgradeSupported;
    }

    public boolean isMultiplePlansSupported() {
        return isMultiplePlansSupported;
    }

    public void setMultiplePlansSupported(boolean multiplePlansSupported) {
        isMultiplePlansSupported = multiplePlansSupported;
    }

    /**
     * Returns 0 when the JSON omitted the key; no default duration is substituted here.
     */
    public int getPendingActivityRefreshDuration() {
        return pendingActivityRefreshDuration;
    }

    public void setPendingActivityRefreshDuration(int pendingActivityRefreshDuration) {
        this.pendingActivityRefreshDuration = pendingActivityRefreshDuration;
    }

    public boolean isStoreIdentificationSupported() {
        return isStoreIdentificationSupported;
    }

    public void setStoreIdentificationSupported(boolean storeIdentificationSupported) {
        isStoreIdentificationSupported = storeIdentificationSupported;
    }

    public boolean isMandatoryLogin() {
        return isMandatoryLogin;
    }

    public void setMandatoryLogin(boolean mandatoryLogin) {
        isMandatoryLogin = mandatoryLogin;
    }

    public boolean isTallaVelToCopySupported() {
        return isTallaVelToCopySupported;
    }

    public void setTallaVelToCopySupported(boolean tallaVelToCopySupported) {
        isTallaVelToCopySupported = tallaVelToCopySupported;
    }

    public boolean isFamilyAndFriendsSupported() {
        return isFamilyAndFriendsSupported;
    }

    public void setFamilyAndFriendsSupported(boolean familyAndFriendsSupported) {
        isFamilyAndFriendsSupported = familyAndFriendsSupported;
    }

    public boolean isShareContentSupported() {
        return isShareContentSupported;
    }

    public void setShareContentSupported(boolean shareContentSupported) {
        this.isShareContentSupported = shareContentSupported;
    }

    public boolean isShowExitPopup() {
        return isShowExitPopup;
    }

    public void setShowExitPopup(boolean showExitPopup) {
        isShowExitPopup = showExitPopup;
    }

    public boolean isRetailedSupported() {
        return isRetailedSupported;
    }

    public void setRetailedSupported(boolean retailedSupported) {
        isRetailedSupported = retailedSupported;
    }

    public boolean isContactSyncSupported() {
        return isContactSyncSupported;
    }

    public void setContactSyncSupported(boolean contactSyncSupported) {
        isContactSyncSupported = contactSyncSupported;
    }

    public boolean isUserRbtHistorySupported() {
        return isUserRbtHistorySupported;
    }

    public void setUserRbtHistorySupported(boolean userRbtHistorySupported) {
        isUserRbtHistorySupported = userRbtHistorySupported;
    }

    public boolean isAutoPlaySupported() {
        return isAutoPlaySupported;
    }

    public void setAutoPlaySupported(boolean autoPlaySupported) {
        isAutoPlaySupported = autoPlaySupported;
    }

    public boolean isLanguageInSearchSupported() {
        return isLanguageInSearchSupported;
    }

    public void setLanguageInSearchSupported(boolean languageInSearchSupported) {
        isLanguageInSearchSupported = languageInSearchSupported;
    }

    public boolean isUnsubscribeSupported() {
        return unsubscribeSupported;
    }

    public void setUnsubscribeSupported(boolean unsubscribeSupported) {
        this.unsubscribeSupported = unsubscribeSupported;
    }

    public boolean isSelectionModel() {
        return isSelectionModel;
    }

    public void setSelectionModel(boolean selectionModel) {
        isSelectionModel = selectionModel;
    }

    public boolean isChangeNumberSupported() {
        return isChangeNumberSupported;
    }

    public void setChangeNumberSupported(boolean changeNumberSupported) {
        isChangeNumberSupported = changeNumberSupported;
    }

    public boolean isPreBuyPaginationSupported() {
        return isPreBuyPaginationSupported;
    }

    public void setPreBuyPaginationSupported(boolean preBuyPaginationSupported) {
        isPreBuyPaginationSupported = preBuyPaginationSupported;
    }

    public boolean isUdpSupported() {
        return isUdpSupported;
    }

    public void setUdpSupported(boolean udpSupported) {
        isUdpSupported = udpSupported;
    }

    public boolean isPersonalizedShuffleSupported() {
        return isPersonalizedShuffleSupported;
    }

    public void setPersonalizedShuffleSupported(boolean personalizedShuffleSupported) {
        isPersonalizedShuffleSupported = personalizedShuffleSupported;
    }

    public boolean isDevotionalEnabled() {
        return isDevotionalEnabled;
    }

    public void setDevotionalEnabled(boolean devotionalEnabled) {
        isDevotionalEnabled = devotionalEnabled;
    }

    public boolean isGRPREnabled()
    {
        return isGRPREnabled;
    }

    public void setGRPREnabled(boolean GRPREnabled)
    {
        isGRPREnabled = GRPREnabled;
    }

    public boolean isDecadesEnabled() {
        return isDecadesEnabled;
    }

    public void setDecadesEnabled(boolean decadesEnabled) {
        isDecadesEnabled = decadesEnabled;
    }

    public boolean isCreateNameTuneSupported() {
        return isCreateNameTuneSupported;
    }

    /**
     * The parameter is named createNameTuneEnabled, but it writes isCreateNameTuneSupported.
     */
    public void setCreateNameTuneSupported(boolean createNameTuneEnabled) {
        this.isCreateNameTuneSupported = createNameTuneEnabled;
    }

    public boolean isDeleteLastSelection() {
        return isDeleteLastSelection;
    }

    public void setDeleteLastSelection(boolean deleteLastSelection) {
        isDeleteLastSelection = deleteLastSelection;
    }

    public boolean isShowVideoTutorial() {
        return isShowVideoTutorial;
    }

    public void setShowVideoTutorial(boolean showVideoTutorial) {
        isShowVideoTutorial = showVideoTutorial;
    }

    public boolean isShownConfirmationForProfileTune() {
        return isShownConfirmationForProfileTune;
    }

    public void setShownConfirmationForProfileTune(boolean shownConfirmationForProfileTune) {
        isShownConfirmationForProfileTune = shownConfirmationForProfileTune;
    }

    public boolean isShowMyAccount() {
        return isShowMyAccount;
    }

    public void setShowMyAccount(boolean showMyAccount) {
        isShowMyAccount = showMyAccount;
    }

    public boolean isShowCircleNotSupportedPopup() {
        return isShowCircleNotSupportedPopup;
    }

    public void setShowCircleNotSupportedPopup(boolean showCircleNotSupportedPopup) {
        isShowCircleNotSupportedPopup = showCircleNotSupportedPopup;
    }

    public boolean isRtSupported() {
        return isRtSupported;
    }

    public void setRtSupported(boolean rtSupported) {
        isRtSupported = rtSupported;
    }

    public boolean isShowRatingDialogFeature() {
        return isShowRatingDialogFeature;
    }

    public void setShowRatingDialogFeature(boolean showRatingDialogFeature) {
        isShowRatingDialogFeature = showRatingDialogFeature;
    }

    public MergerUpgrade getMergerUpgrade() {
        return mergerUpgrade;
    }

    public void setMergerUpgrade(MergerUpgrade mergerUpgrade) {
        this.mergerUpgrade = mergerUpgrade;
    }

    public boolean isShowSinglePlanUpgrade() {
        return isShowSinglePlanUpgrade;
    }

    public void setShowSinglePlanUpgrade(boolean showSinglePlanUpgrade) {
        isShowSinglePlanUpgrade = showSinglePlanUpgrade;
    }

    public boolean isDummyPurchaseSupported() {
        return isDummyPurchaseSupported;
    }

    public void setDummyPurchaseSupported(boolean dummyPurchaseSupported) {
        isDummyPurchaseSupported = dummyPurchaseSupported;
    }

    public int getStoreMaxItemPerChart() {
        return storeMaxItemPerChart;
    }

    /**
     * Stores any int as given, including zero or negative values, without clamping.
     */
    public void setStoreMaxItemPerChart(int storeMaxItemPerChart) {
        this.storeMaxItemPerChart = storeMaxItemPerChart;
    }

    public boolean isAppNewFeatureBadgeSupported() {
        return appNewFeatureBadgeSupported;
    }

    public void setAppNewFeatureBadgeSupported(boolean appNewFeatureBadgeSupported) {
        this.appNewFeatureBadgeSupported = appNewFeatureBadgeSupported;
    }

    public boolean isPayTMSupported() {
        return isPayTMSupported;
    }

    public void setPayTMSupported(boolean payTMSupported) {
        isPayTMSupported = payTMSupported;
    }

    public boolean isSpecialCallerSupported() {
        return specialCallerSupported;
    }

    public void setSpecialCallerSupported(boolean specialCallerSupported) {
        this.specialCallerSupported = specialCallerSupported;
    }

    /**
     * Returns the held object itself, not a copy, so changes made through it show up in this
     * config.
     */
    public CoachMarkConfigDTO getCoachMarkConfigDTO() {
        return coachMarkConfigDTO;
    }

    public void setCoachMarkConfigDTO(CoachMarkConfigDTO coachMarkConfigDTO) {
        this.coachMarkConfigDTO = coachMarkConfigDTO;
    }

    public boolean isShowNotificationToggleSupported() {
        return showNotificationToggleSupported;
    }

    public void setShowNotificationToggleSupported(boolean showNotificationToggleSupported) {
        this.showNotificationToggleSupported = showNotificationToggleSupported;
    }

    public boolean isDisableZendaNix() {
        return disableZendaNix;
    }

    public void setDisableZendaNix(boolean disableZendaNix) {
        this.disableZendaNix = disableZendaNix;
    }

    public boolean isFeedbackSupported() {
        return feedbackSupported;
    }

    public void setFeedbackSupported(boolean feedbackSupported) {
        this.feedbackSupported = feedbackSupported;
    }

    public boolean isPreBuyPreviewRecommendationSupported() {
        return preBuyPreviewRecommendationSupported;
    }

    public void setPreBuyPreviewRecommendationSupported(boolean preBuyPreviewRecommendationSupported) {
        this.preBuyPreviewRecommendationSupported = preBuyPreviewRecommendationSupported;
    }

}
