/*
 * Connects the app's screens to the ringback tone backend and to cached state. Query methods
 * answer from app config (AppConfigDataManipulator) and from user data cached in AppUtils statics.
 * Most fetch, search and purchase methods build parameters, send them through ApiRequests.service
 * or ApiRequestHelper, and hand the caller's ResultCallback either the result or error text from
 * AppUtils.getErrorText. Confirmed purchases reload the user's songs through refreshUserSongs and
 * loadZendaNixSongs. Calls share isSyncing, the appUtility cache, systemShuffleIds, the pending
 * purchase fields and the availability cache, while syncTallaVelSlots and loadZendaNixData keep
 * two local SQLite tables in step with config.
 */
package com.vallevel.rbt.baseline.application;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import app.analytics.DefaultAnalyticsTracker;
import app.ui.FlagListener;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.RecommendationConfigDTO;
import app.net.callback.ParamCallback;
import app.net.callback.ResultCallback;
import app.net.callback.FullCallback;
import app.prefs.AccountCallback;
import base.rbt.app.core.common.ActiveSongsCallback;
import app.prefs.AppPreferences;
import app.prefs.CategorySearchCallback;
import app.prefs.Constants;
import app.prefs.LocaleListener;
import app.prefs.PlaylistCallback;
import app.prefs.PreferenceStore;
import base.rbt.app.core.common.ShuffleChartCallback;
import base.rbt.app.core.common.SongsRefreshCallback;
import base.rbt.app.core.common.StoreChartCallback;
import app.tone.client.core.config.AppFeatureConfig;
import app.model.holder.ChoiceFlag;
import app.model.holder.ModeFlag;
import base.rbt.app.core.events.RecentSongEvent;
import app.model.holder.ListHolder;
import app.model.holder.StateFlag;
import base.rbt.app.core.family.FamilyRoleListener;
import app.image.circle.AppUtils;
import app.image.circle.AppState;
import app.autodetect.AutoDetectPrefs;
import app.autodetect.ProfileMapToken;
import app.autodetect.db.AutoDetectDbManager;
import app.model.TextHolder;
import app.autodetect.model.ProfileList;
import app.autodetect.repo.AutoTuneRepository;
import app.client.ApiRequests;
import app.client.ChainedCallbackForward;
import app.client.ChainedCallbackStarter;
import app.client.FailureCallbackWrapper;
import app.client.HeaderCallbackWrapper;
import app.client.SessionHolder;
import app.client.StringCallbackWrapper;
import app.client.UserShuffleWrapper;
import app.image.circle.AppUtils;
import base.rbt.client.api.cache.OperatorInfoHolder;
import app.callback.Callback2;
import app.callback.CallbackWithMessage;
import app.config.ServerConfig;
import app.tones.sdk.client.helper.ApiRequestHelper;
import app.tones.sdk.client.helper.TallaVelCallback;
import app.tones.sdk.client.helper.FeedbackResponseCallback;
import app.tones.sdk.client.helper.PricingListener;
import app.tones.sdk.client.helper.SubscriptionStatusListener;
import api.request.BaseApi;
import api.request.base.RequestParams;
import app.api.ServiceParams;
import app.api.batch.ChartParams;
import api.purchase.combo.ComboBillingResponse;
import app.tallavel.db.DbHelper;
import app.tallavel.db.TimeSlotDao;
import app.tallavel.model.TimeRange;
import app.tallavel.prefs.PrefsStore;
import app.crypto.HmacUtils;
import base.status.StatusHelper;
import app.util.StringStore;
import org.greenrobot.eventbus.EventBus;

import com.google.gson.internal.LinkedTreeMap;
import com.vallevel.baseline.http.api_action.catalogapis.ChartQueryParameters;
import com.vallevel.baseline.http.api_action.catalogapis.DynamicChartQueryParameters;
import com.vallevel.baseline.http.api_action.catalogapis.GetRecommendationContentRequest;
import com.vallevel.baseline.http.api_action.catalogapis.RecommnedQueryParameters;
import com.vallevel.baseline.http.api_action.catalogapis.SearchAPIRequestParameters;
import com.vallevel.baseline.http.api_action.dtos.AppUtilityDTO;
import com.vallevel.baseline.http.api_action.dtos.BannerDTO;
import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.TallaVelCopyContentDTO;
import com.vallevel.baseline.http.api_action.dtos.DynamicChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.DynamicChartsDTO;
import com.vallevel.baseline.http.api_action.dtos.HeaderResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.ListOfPurchasedSongsResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.ListOfSongsResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.PlayRuleDTO;
import com.vallevel.baseline.http.api_action.dtos.PricingSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.PricingType;
import com.vallevel.baseline.http.api_action.dtos.RUrlResponseDto;
import com.vallevel.baseline.http.api_action.dtos.RecommendationDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.StoreIdentificationResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.Subtype;
import com.vallevel.baseline.http.api_action.dtos.UpdateUserDefinedShuffleResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.UserSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.AppConfigDataManipulator;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.BannersConfigDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.Baseline2DTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.Cardindex;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.ConsentDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.FeatureConfigDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.FreeTuneDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.FriendsAndFamilyConfigDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.ImageProperties;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.LanguageDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.Meeting;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.NonNetworkCGDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.RegistrationConfigManipulator;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.ShareAppDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.ShareContentDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.UserStatusActionDataModel;
import com.vallevel.baseline.http.api_action.dtos.familyandfriends.ChildOperationResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.familyandfriends.GetChildInfoResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.familyandfriends.GetParentInfoResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.AvailabilityDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;
import com.vallevel.baseline.http.api_action.dtos.search.CategorySearchResultDTO;
import com.vallevel.baseline.http.api_action.dtos.search.SearchTagItemDTO;
import com.vallevel.baseline.http.api_action.dtos.udp.ListOfUserDefinedPlaylistDTO;
import com.vallevel.baseline.http.api_action.dtos.udp.UdpAssetDTO;
import com.vallevel.baseline.http.api_action.dtos.udp.UdpDetailDTO;
import com.vallevel.baseline.http.api_action.dtos.udp.UserDefinedPlaylistDTO;
import com.vallevel.baseline.http.api_action.dtos.userjourneynotifi.ServerSyncHelper;
import com.vallevel.baseline.http.api_action.dtos.userjourneynotifi.ServerSyncRequestDto;
import com.vallevel.baseline.http.api_action.dtos.userjourneynotifi.ServerSyncResponseDto;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.api_action.errormodule.ErrorSubCode;
import com.vallevel.baseline.http.api_action.storeapis.AddContentToUDPQueryParameters;
import com.vallevel.baseline.http.api_action.storeapis.TallaVelQueryParams;
import com.vallevel.baseline.http.api_action.storeapis.FeedBackRequestParameters;
import com.vallevel.baseline.http.api_action.storeapis.UserHistoryQueryParameters;
import com.vallevel.baseline.http.api_action.storeapis.UserSubscriptionQueryParams;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ComboApiBillingInfoDto;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboRequestParameters;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboResponseDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.CG_REQUEST;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.ConfirmationType;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.EMode;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.EModeSubType;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.FAMILY_AND_FRIENDS;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.SearchCategoryType;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.UserPlanType;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.UserType;
import com.vallevel.digitalstarrepository.dto.TallaVelCopyConfigDTO;
import com.vallevel.rbt.baseline.activities.SplashActivity$StoreCheckCallback;
import com.vallevel.rbt.baseline.util.AppConstant;
import com.vallevel.rbt.du.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Other code reaches the connector through BaselineApplication.instance.getConnector(), and
 * loadBanners and initializeAppConfig call back into it the same way. Statics written here, such
 * as those in AppUtils, AppConstant and Constants, are therefore seen app-wide. The public fields
 * are written both by callers and by this class's own callbacks.
 */
public class RbtConnector {
    /**
     * Cached app utility answer. loadAppUtility, getAppUtility and both loadAppUtilityForPurchase
     * methods set it. Every purchase and subscription request reads its network type through
     * getAppUtility() to fill ComboApiBillingInfoDto.
     */
    public AppUtilityDTO appUtility;
    /**
     * Guard for syncServerData: a second call made while one is in flight returns at once and
     * calls nothing back. The flag is cleared by the already-synced shortcut, by the success
     * callback through setSyncingFlag, and by the error callback.
     */
    public boolean isSyncing = false;
    public Context context;
    /**
     * Both context fields hold the constructor argument. In this class appContext supplies error
     * and UI strings, and context supplies preferences, locale, package info and databases, so
     * changing either affects only those uses.
     */
    public Context appContext;
    /**
     * Written by refreshUserSongs with whether the purchase response carried no pending
     * third-party consent. setPendingPurchase clears it, and isPurchaseCompleted reads it.
     */
    public boolean purchaseCompleted;
    /**
     * The pending* fields hold the purchase most recently recorded by setPendingPurchase or
     * setPurchaseDetails, so other screens can read it back after a login or consent step.
     */
    public RingBackToneDTO pendingTune;
    public PricingSubscriptionDTO pendingSubscription;
    public PricingIndividualDTO pendingIndividual;
    public Map<String, String> pendingContacts;
    public String pendingParentRefId;
    public String pendingSource;
    /**
     * An Intent kept across login through setPendingLoginAction and getPendingLoginAction. This
     * class stores it and returns it without starting it.
     */
    public Intent pendingLoginAction;
    /**
     * Together with availability, this forms a one-entry cache read by handleFromCache. A cached
     * answer is reused only while this list equals getAvailabilityKey for the requested playlist.
     */
    public List<String> availabilityKey;
    public List<AvailabilityDTO> availability;
    /**
     * Shuffle ids seen under the shuffle chart. loadShuffleChart adds to the set on every
     * successful load and nothing here removes entries, so ids from earlier loads stay.
     * isSystemPlaylist reads it.
     */
    public Set<String> systemShuffleIds = new HashSet<>();

    /**
     * Picks the session's store token once, at construction.
     */
    public RbtConnector(Context context) {
        this.context = context;
        appContext = context;
        // The saved store id becomes the session authToken only when store identification is
        // supported and an id is saved. Otherwise the token is null, and isDifferentStore then
        // compares against ServerConfig.storeId.
        if (AppFeatureConfig.isStoreIdentificationSupported2() && AppPreferences.getInstance().getStoreId() != null) {
            SessionHolder.getInstance().authToken = AppPreferences.getInstance().getStoreId();
        } else {
            SessionHolder.getInstance().authToken = null;
        }
    }

    public NonNetworkCGDTO getOfflineCgConsent() {
        return AppConfigDataManipulator.getOfflineCGConsent();
    }

    /**
     * Null when the app config has no consent block. Purchase and subscription methods send this
     * value as the purchase mode for every content type except TallaVel tunes.
     */
    public String getPurchaseMode() {
        ConsentDTO baseline2ConsentDTO = AppConfigDataManipulator.getBaseline2ConsentDTO();
        return baseline2ConsentDTO == null ? null : baseline2ConsentDTO.getPurchaseMode();
    }

    /**
     * Shares the AppUtils.recommendation cache with setCachedRecommendation and
     * loadDailyRecommendation.
     */
    public RecommendationDTO getCachedRecommendation() {
        return AppUtils.recommendation;
    }

    /**
     * Referrer attached to purchases and subscriptions. It is null for a subscribed user, because
     * getUtmReferrerByFlag(false) stops at that check. syncServerData forces the load instead.
     */
    public final ServerSyncRequestDto.UTMReferrerDTO getUtmReferrer() {
        return getUtmReferrerByFlag(false);
    }

    public ShareAppDTO getShareAppConfig() {
        return AppConfigDataManipulator.getShareAppConfig();
    }

    /**
     * isShareEnabled also requires this to be non-null.
     */
    public ShareContentDTO getShareContent() {
        return AppConfigDataManipulator.shareContentDTO();
    }

    /**
     * The built-in store id. isDifferentStore falls back to it while the session has no authToken.
     */
    public String getDefaultStoreId() {
        return ServerConfig.storeId;
    }

    public String getTuneAlreadyPurchasedMessage() {
        return AppConfigDataManipulator.getTuneAlreadyPurchasedMessage();
    }

    /**
     * Raw status string of the cached subscription, or null when none is cached.
     */
    public String getSubscriptionStatus() {
        UserSubscriptionDTO subscription = AppUtils.getUserSubscription();
        return subscription != null ? subscription.getStatus() : null;
    }

    /**
     * Maps the cached status to the action model for that status. validateSubscription reads its
     * disabled message. Null without a cached subscription.
     */
    public UserStatusActionDataModel getUserStatusAction() {
        UserSubscriptionDTO subscription = AppUtils.getUserSubscription();
        if (subscription != null) {
            return StatusHelper.getUserStatusAction(subscription.getStatus());
        }
        return null;
    }

    /**
     * "Logged in" here means subscribed according to ApiRequestHelper. canUseRingbackFeatures uses
     * the login preference instead, so the two answers can differ.
     */
    public boolean isUserLoggedIn() {
        return ApiRequestHelper.isSubscribed();
    }

    /**
     * The single-plan upgrade flag blocks ringback features outright. Otherwise either the login
     * preference or skipped OTP validation allows them. initializeAppConfig uses this to decide
     * whether to load ZendaNix data.
     */
    public boolean canUseRingbackFeatures() {
        if (AppFeatureConfig.isShowSinglePlanUpgrade2()) {
            return false;
        }
        return AppPreferences.getInstance().isLoggedIn() || AppFeatureConfig.isSkipOtpValidation();
    }

    /**
     * The azan card counts only when its configured index parses as a positive integer. For
     * example "3" gives true, while "0", "-1" or an empty value give false.
     */
    public boolean hasAzanCard() {
        Cardindex cardIndexDTO = AppConfigDataManipulator.getCardIndexDTO();
        boolean hasCard = false;
        if (cardIndexDTO != null) {
            try {
                String azan = cardIndexDTO.getAzan();
                if (!TextUtils.isEmpty(azan) && Integer.parseInt(azan) > 0) {
                    hasCard = true;
                }
            } catch (Exception ignored) {}
        }
        return hasCard;
    }

    /**
     * True only for a subscribed user whose catalog subscription name appears in either the
     * profile-tune or the free-tune card subscription list, and only when free-tune config exists.
     * Any exception, including one from the config lookups, yields false.
     */
    public boolean isFreeTuneSubscriber() {
        try {
            UserSubscriptionDTO subscription = AppUtils.getUserSubscription();
            FreeTuneDTO freeTuneDTO = AppConfigDataManipulator.getFreeTuneDTO();
            if (ApiRequestHelper.isSubscribed() && freeTuneDTO != null && subscription != null
                    && subscription.getCatalog_subscription() != null
                    && subscription.getCatalog_subscription().getName() != null) {
                return AppConfigDataManipulator.getProfileTuneCardSubscriptions()
                        .contains(subscription.getCatalog_subscription().getName())
                        || AppConfigDataManipulator.getFreeTuneCardSubscriptions()
                        .contains(subscription.getCatalog_subscription().getName());
            }
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Needs a positive freeTune card index and a free-tune subscriber. getCardIndexMap relies on
     * this check having parsed the index, so it can call parseInt on it again without a guard.
     */
    public boolean hasFreeTuneCard() {
        Cardindex cardIndexDTO = AppConfigDataManipulator.getCardIndexDTO();
        boolean hasCard = false;
        if (cardIndexDTO != null) {
            try {
                String freeTune = cardIndexDTO.getFreeTune();
                // isFreeTuneSubscriber is evaluated last, so it runs only after the index has
                // parsed and proved positive.
                if (!TextUtils.isEmpty(freeTune) && Integer.parseInt(freeTune) > 0 && isFreeTuneSubscriber()) {
                    hasCard = true;
                }
            } catch (Exception ignored) {}
        }
        return hasCard;
    }

    /**
     * Case-insensitive comparison with UserType.ACTIVE's value. A missing subscription or status
     * counts as inactive.
     */
    public boolean isUserActive() {
        UserSubscriptionDTO subscription = AppUtils.getUserSubscription();
        return subscription != null && subscription.getStatus() != null
                && subscription.getStatus().equalsIgnoreCase(UserType.ACTIVE.getValue());
    }

    /**
     * True only when exactly one active play rule exists across the cached songs. Azan and profile
     * ringbacks are not counted, while every active chart item is. For example, one active
     * ringback plus one active chart item gives a count of 2 and false; no active entries gives 0
     * and also false.
     */
    public boolean hasSingleActiveTune() {
        ListOfSongsResponseDTO songs = AppUtils.songs;
        int activeCount;
        if (songs.getRingBackToneDTOS() != null) {
            activeCount = 0;
            for (RingBackToneDTO dto : songs.getRingBackToneDTOS()) {
                // The increment sits last in the && chain, so only qualifying entries are counted.
                // The loop breaks as soon as a second one is found. The status comparison here is
                // case-sensitive, unlike isUserActive.
                if (dto.getPlayRuleDTO().getStatus().equals(UserType.ACTIVE.getValue())
                        && dto.getSubType() != EModeSubType.RINGBACK_AZAN
                        && dto.getSubType() != EModeSubType.RINGBACK_PROFILE
                        && ++activeCount > 1) {
                    break;
                }
            }
            if (activeCount > 1) {
                return false;
            }
        } else {
            activeCount = 0;
        }
        if (songs.getChartItemDTO() != null) {
            Iterator<ChartItemDTO> iterator = songs.getChartItemDTO().iterator();
            // The body-less while does the counting. An inactive item short-circuits and the loop
            // moves on; an active item increments the count and continues while the count stays at
            // 1 or less. The loop ends at the second active item or at the end of the list.
            while (iterator.hasNext() && (!iterator.next().getPlayRuleDTO().getStatus()
                    .equals(UserType.ACTIVE.getValue()) || ++activeCount <= 1)) {}
            if (activeCount > 1) {
                return false;
            }
        }
        // Reached with a count of 0 or 1.
        return activeCount == 1;
    }

    public boolean canUseFreeTune() {
        // All three conditions must hold: the ZendaNix disable flag is off, the user is not
        // already a free-tune subscriber, and the user is subscribed.
        return !AppFeatureConfig.isDisableZendaNix2() && !isFreeTuneSubscriber() && ApiRequestHelper.isSubscribed();
    }

    public boolean hasRecentSongs() {
        List<String> recentSongs = AppPreferences.getInstance().getRecentSongs();
        // A null list and an empty list both count as no recent songs.
        return recentSongs != null && recentSongs.size() != 0;
    }

    public boolean isUnsupportedFeature() {
        AppFeatureConfig.isRtSupported2();
        return false;
    }

    /**
     * Requires a catalog subscription id and retail support before the status check. The status
     * must equal ACTIVE ignoring case.
     */
    public boolean isActiveCatalogSubscriber() {
        UserSubscriptionDTO subscription = AppUtils.getUserSubscription();
        boolean result = false;
        if (subscription != null && AppUtils.getUserSubscription().getCatalog_subscription() != null
                && AppUtils.getUserSubscription().getCatalog_subscription().getId() != null
                && AppFeatureConfig.isRetailedSupported2()) {
            UserSubscriptionDTO current = AppUtils.getUserSubscription();
            if (current != null && current.getStatus() != null
                    && current.getStatus().equalsIgnoreCase(UserType.ACTIVE.getValue())) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Opted in only when the user is subscribed and the subscription's extra info carries
     * UDS_OPTIN equal to "TRUE", ignoring case.
     */
    public boolean isUdsOptedIn() {
        UserSubscriptionDTO subscription = AppUtils.getUserSubscription();
        boolean optedIn = false;
        if (subscription != null) {
            UserSubscriptionDTO.Extra_info extraInfo = AppUtils.getUserSubscription().getExtra_info();
            if (ApiRequestHelper.isSubscribed() && extraInfo != null && extraInfo.getUDS_OPTIN() != null
                    && extraInfo.getUDS_OPTIN().equalsIgnoreCase("TRUE")) {
                optedIn = true;
            }
        }
        return optedIn;
    }

    /**
     * Creates an Account named by AppUtils.getAccountName, with the package name as its account
     * type. It marks that account syncable for the contacts authority and then requests a sync.
     */
    public void requestContactsSync() {
        Bundle bundle = new Bundle();
        // These keys are the string values of ContentResolver.SYNC_EXTRAS_FORCE and
        // SYNC_EXTRAS_EXPEDITED, asking the framework to run the sync now rather than on its own
        // schedule.
        bundle.putBoolean("force", true);
        bundle.putBoolean("expedited", true);
        Account account = new Account(AppUtils.getAccountName(context), context.getPackageName());
        ContentResolver.setIsSyncable(account, "com.android.contacts", 1);
        ContentResolver.requestSync(account, "com.android.contacts", bundle);
    }

    public int getResendOtpLimit() {
        return RegistrationConfigManipulator.getResendOTPLimit();
    }

    /**
     * Screens listening on the default EventBus for ChoiceFlag refresh on this post.
     * updateUserStatus posts it when it is called without a callback.
     */
    public void postRefreshEvent() {
        EventBus.getDefault().post(new ChoiceFlag(true));
    }

    /**
     * Mirrors the TallaVel config's time slots into the DIGITAL_STAR_COPY_TIME_SLOT table by mark
     * and sweep. Every row is first marked 0, each configured slot then marks its row 1 or inserts
     * it, and rows still at 0 are deleted. Without finished setup, or with digital star disabled
     * (the default is enabled), the service is initialised instead and the table is left
     * untouched.
     */
    public void syncTallaVelSlots() {
        boolean setupComplete = BaselineApplication.instance.isSetupComplete();
        // Values for the "updated" column: 0 means not yet confirmed in this pass and 1 means
        // confirmed. New rows also start both call counts at 0.
        Integer notUpdated = 0;
        Integer updated = 1;
        if (setupComplete && AppPreferences.getInstance().prefs.getBoolean("is_digital_star_enabled", true)) {
            Context currentContext = this.context;
            Object tallaVelAppConfig = AppConfigDataManipulator.getTallaVelAppConfig();
            TimeSlotDao slotDao = new TimeSlotDao(currentContext);
            Gson converter = new Gson();
            // A Gson round trip turns the untyped config object, nested maps, into the typed DTO.
            // getMinGapInMins does the same conversion.
            TallaVelCopyConfigDTO config = converter.fromJson(converter.toJson(tallaVelAppConfig),
                    TallaVelCopyConfigDTO.class);
            List<TimeRange> slots = new ArrayList<>();
            if (config != null) {
                // Each value under timeSlots is itself a map holding "starttime" and "endtime"
                // strings.
                LinkedTreeMap timeSlots = (LinkedTreeMap) config.getTimeSlots();
                for (String slotKey : (Set<String>) timeSlots.keySet()) {
                    LinkedTreeMap slot = (LinkedTreeMap) timeSlots.get(slotKey);
                    // 99999 is the fallback for any time that cannot be read. A slot with missing,
                    // wrongly sized or unparsable times carries 99999 into the isValidTime check
                    // rather than being dropped at this point.
                    long parsedEnd = 99999L;
                    long parsedStart = 99999L;
                    long end;
                    long start;
                    try {
                        String startTime = (String) slot.get("starttime");
                        String endTime = (String) slot.get("endtime");
                        // Each time must be 1 to 4 characters, such as "930" or "1730"; "17:30"
                        // has 5 characters and takes the fallback branch. In that branch start and
                        // end both become 99999.
                        if (startTime == null || endTime == null || startTime.length() <= 0 || startTime.length() >= 5
                                || endTime.length() <= 0 || endTime.length() >= 5) {
                            end = 99999L;
                            start = parsedEnd;
                        } else {
                            parsedStart = Long.parseLong(startTime);
                            parsedEnd = Long.parseLong(endTime);
                            end = parsedEnd;
                            start = parsedStart;
                        }
                    } catch (Exception e) {
                        end = parsedEnd;
                        start = parsedStart;
                    }
                    // Because start must not exceed end, a range crossing midnight, such as 2200
                    // to 0200, is not stored.
                    if (slotDao.isValidTime(start) && slotDao.isValidTime(end) && start <= end) {
                        slots.add(new TimeRange(start, end));
                    }
                }
                SQLiteDatabase writableDatabase = DbHelper.getInstance(slotDao.context).getWritableDatabase();
                ContentValues values = new ContentValues();
                values.put("updated", notUpdated);
                // Resets every row to 0 before the loop, so only slots still present in the config
                // survive the final delete.
                writableDatabase.update("DIGITAL_STAR_COPY_TIME_SLOT", values, null, null);
                for (TimeRange range : slots) {
                    // Rows are matched with slot_upper_time holding the start and slot_lower_time
                    // holding the end. The insert below stores them the same way, so the two must
                    // stay in step.
                    Cursor cursor = DbHelper.getInstance(slotDao.context).getReadableDatabase()
                            .query("DIGITAL_STAR_COPY_TIME_SLOT", null, "slot_upper_time = ? AND slot_lower_time = ?",
                            new String[]{StringStore.concat(new StringBuilder(), range.start, ""),
                            StringStore.concat(new StringBuilder(), range.end, "")}, null, null, null);
                    // The cursor is only used to test for a first row and is closed right after.
                    boolean exists = cursor != null && cursor.moveToFirst();
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (exists) {
                        SQLiteDatabase updateDatabase = DbHelper.getInstance(slotDao.context).getWritableDatabase();
                        ContentValues updateValues = new ContentValues();
                        updateValues.put("updated", updated);
                        updateDatabase.update("DIGITAL_STAR_COPY_TIME_SLOT", updateValues,
                                "slot_upper_time = ? AND slot_lower_time = ?",
                                new String[]{StringStore.concat(new StringBuilder(), range.start, ""),
                                StringStore.concat(new StringBuilder(), range.end, "")});
                        // An existing slot keeps its call counts; only its updated mark is set to
                        // 1.
                        continue;
                    }
                    SQLiteDatabase insertDatabase = DbHelper.getInstance(slotDao.context).getWritableDatabase();
                    ContentValues insertValues = new ContentValues();
                    insertValues.put("slot_upper_time", Long.valueOf(range.start));
                    insertValues.put("slot_lower_time", Long.valueOf(range.end));
                    insertValues.put("in_call_count", notUpdated);
                    insertValues.put("out_call_count", notUpdated);
                    insertValues.put("updated", updated);
                    insertDatabase.insert("DIGITAL_STAR_COPY_TIME_SLOT", null, insertValues);
                }
                // Sweeps rows left at 0, meaning slots removed from the config. "0" is the string
                // form of notUpdated.
                DbHelper.getInstance(slotDao.context).getWritableDatabase()
                        .delete("DIGITAL_STAR_COPY_TIME_SLOT", "updated = ?", new String[]{"0"});
            }
            // Runs after the table is rewritten, and also when the config converts to null, in
            // which case the table is left as it was.
            BaselineApplication.instance.registerTallaVelReceiver();
        } else {
            BaselineApplication.instance.initTallaVelService();
        }
    }

    /**
     * Replaces the shared recommendation cache. loadDailyRecommendation calls this only for a
     * fresh first page.
     */
    public void setCachedRecommendation(RecommendationDTO recommendation) {
        AppState.log();
        AppUtils.recommendation = recommendation;
    }

    /**
     * Looks the id up in AppUtils.songIds. A null list means the id is not present.
     */
    public boolean isInPriorityList(String id) {
        List<String> songIds = AppUtils.songIds;
        return songIds != null && songIds.contains(id);
    }

    /**
     * True when the id is in either AppUtils.songIds or AppUtils.pendingSongIds.
     */
    public boolean isInAnyList(String id) {
        if (!isInPriorityList(id)) {
            List<String> pendingSongIds = AppUtils.pendingSongIds;
            if (pendingSongIds == null || !pendingSongIds.contains(id)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Membership in AppUtils.purchasedSongIds. When the selection model is off, purchase routing
     * uses this to send already purchased content down the direct purchase path.
     */
    public boolean isInSecondList(String id) {
        List<String> purchasedSongIds = AppUtils.purchasedSongIds;
        return purchasedSongIds != null && purchasedSongIds.contains(id);
    }

    /**
     * Sends the content languages, the cached subscription and the banner config along with the
     * banner chart id. The list returned by the service is handed to the callback unchanged.
     */
    public void loadBanners(ResultCallback<List<BannerDTO>> callback) {
        BaselineApplication.instance.getApplicationContext();
        List<String> languages = AppPreferences.getInstance().getContentLanguages();
        UserSubscriptionDTO subscription = BaselineApplication.instance.getConnector().getUserSubscription();
        BannersConfigDTO bannersConfig = BaselineApplication.instance.getConnector().getBannerConfig();
        // Most request methods below use this adapter shape: success casts the result and forwards
        // it, and an error becomes display text through AppUtils.getErrorText with appContext,
        // passed to onFailure.
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                List banners = (List) result;
                callback.onSuccess(banners);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.ensureInitialized();
        // The banner chart id depends on the chosen content languages.
        String bannerChartId = AppConfigDataManipulator.getBannerChartId(languages);
        ApiRequests.service.createBannerList(bannerChartId, languages, subscription, bannersConfig, apiCallback).finish();
    }

    public Baseline2DTO getBaseline2Config() {
        return AppConfigDataManipulator.getBaseline2DtoAppConfig();
    }

    public String getBestValuePack() {
        return AppConfigDataManipulator.getBestValuePack();
    }

    public GetChildInfoResponseDTO getChildInfo() {
        return AppUtils.childInfo;
    }

    public GetParentInfoResponseDTO getParentInfo() {
        return AppUtils.parentInfo;
    }

    public ListOfSongsResponseDTO getSongsResponse() {
        return AppUtils.songs;
    }

    /**
     * The content languages go with the request only when multiple app languages are supported;
     * otherwise null is sent.
     */
    public void fetchSearchTags(ResultCallback<List<SearchTagItemDTO>> callback) {
        List<String> languages;
        if (AppFeatureConfig.isMultiAppLanguageSupported()) {
            BaselineApplication.instance.getApplicationContext();
            languages = AppPreferences.getInstance().getContentLanguages();
        } else {
            languages = null;
        }
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                List tags = (List) result;
                callback.onSuccess(tags);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.ensureInitialized();
        ApiRequests.service.createSearchTagList(apiCallback, languages).finish();
    }

    /**
     * Asks for a single chart (maxCount 1) from offset 0, with up to 20 items and their content
     * included, localised to the API locale.
     */
    public void loadHomeTrendingChart(ResultCallback<DynamicChartsDTO> callback) {
        DynamicChartQueryParameters.Builder builder = new DynamicChartQueryParameters.Builder();
        BaselineApplication.instance.getApplicationContext();
        builder.chartLanguages = AppPreferences.getInstance().getContentLanguages();
        builder.offset = 0;
        builder.maxCount = 1;
        builder.itemCount = 20;
        builder.showContent = true;
        builder.userLanguage = AppUtils.getDesiredApiLocale(context);
        String homeTrendingChart = AppConfigDataManipulator.getHomeTrendingChart();
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                DynamicChartsDTO charts = (DynamicChartsDTO) result;
                callback.onSuccess(charts);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        DynamicChartQueryParameters parameters = builder.build();
        ApiRequests.ensureInitialized();
        ApiRequests.service.createDynamicChart(homeTrendingChart, apiCallback, parameters).finish();
    }

    /**
     * ALL when the setting is unset. Any other value must match a ConfirmationType constant name
     * exactly, because Enum.valueOf throws IllegalArgumentException otherwise.
     */
    public ConfirmationType getNonOptConfirmationType() {
        String confirmationNonOptNetwork = AppConfigDataManipulator.getBaseline2ConsentDTO()
                .getConfirmationNonOptNetwork();
        return confirmationNonOptNetwork == null ? ConfirmationType.ALL
                : ConfirmationType.valueOf(confirmationNonOptNetwork);
    }

    /**
     * Same mapping as getNonOptConfirmationType, applied to the opt-network setting.
     */
    public ConfirmationType getOptConfirmationType() {
        String confirmationOptNetwork = AppConfigDataManipulator.getBaseline2ConsentDTO().getConfirmationOptNetwork();
        return confirmationOptNetwork == null ? ConfirmationType.ALL
                : ConfirmationType.valueOf(confirmationOptNetwork);
    }

    public LinkedHashMap<String, String> getCatalogLanguages() {
        return AppConfigDataManipulator.getCatalogLanguage();
    }

    /**
     * The answer is handled by StringResponseCallback, which receives this connector and the
     * caller's callback, behind a ChainedCallbackForward. fetchStoreString sends the same request
     * type without that chain.
     */
    public void fetchRingbackUrl(ResultCallback<String> callback) {
        StringResponseCallback responseCallback = new StringResponseCallback(this, callback);
        ApiRequests.ensureInitialized();
        ApiRequests.service.createSingleStringRequest(new ChainedCallbackForward(responseCallback)).finish();
    }

    /**
     * Sends basic device and user data to the server at most once before login and once after
     * login. Each phase keeps a preference flag that is set only when the data sent was complete,
     * so an incomplete sync is repeated on a later call.
     */
    public void syncServerData(ResultCallback<ServerSyncResponseDto> callback) {
        if (this.isSyncing) {
            return;
        }
        this.isSyncing = true;
        AppPreferences preferences = AppPreferences.getInstance();
        boolean preLogin = !preferences.isLoggedIn();
        PackageInfo info = null;
        // && binds tighter than ||, so this reads (pre-login and the pre-login flag is set) or
        // (post-login and the post-login flag is set). Either case answers success with null and
        // makes no request.
        if (preLogin && preferences.prefs.getBoolean("app_ids_pre_login_synced", false)
                || !preLogin && preferences.prefs.getBoolean("app_ids_post_login_synced", false)) {
            if (callback != null) {
                callback.onSuccess(null);
            }
            this.isSyncing = false;
            return;
        }
        // The user id returned by the previous sync, or 0 before any sync. It is sent back so the
        // server can link the calls.
        long syncUserId = preferences.prefs.getLong("app_sync_user_id", 0L);
        String msisdn = preferences.getMsisdn();
        String email = preferences.getEmail();
        String trackerId = DefaultAnalyticsTracker.getInstance().getTrackerId();
        String userId = AppUtils.getUserInfo() != null ? AppUtils.getUserInfo().getId() : null;
        try {
            // When the package lookup fails, the stack trace is printed and a null PackageInfo is
            // passed on.
            info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        boolean hasMsisdn = !TextUtils.isEmpty(msisdn);
        // Email and tracker id count as present when they are not mandatory. For example, with
        // email mandatory and empty, hasEmail is false, the phase flag stays false and the next
        // call syncs again.
        boolean hasEmail = AppFeatureConfig.isEmailMandatory() ? !TextUtils.isEmpty(email) : true;
        boolean hasTrackerId = AppFeatureConfig.isTrackerIdMandatory() ? !TextUtils.isEmpty(trackerId) : true;
        ServerSyncHelper.syncBasicDataWithServer(info, syncUserId, userId, msisdn, email, trackerId,
                getUtmReferrerByFlag(true), preferences.getContentLanguages(), new Callback2() {
            @Override
            public void onSuccess(Object result) {
                ServerSyncResponseDto response = (ServerSyncResponseDto) result;
                if (response != null) {
                    // Stores the server's user id for the next sync.
                    long responseUserId = response.getUser_id();
                    StringStore.putLong(preferences.prefs, "app_sync_user_id", responseUserId);
                }
                boolean complete = hasMsisdn && hasEmail && hasTrackerId;
                if (preLogin) {
                    preferences.setPreLoginSynced(complete);
                } else {
                    // A post-login sync also marks pre-login as done, so logging out does not
                    // resend pre-login data.
                    preferences.setPreLoginSynced(true);
                    preferences.setPostLoginSynced(complete);
                }
                // The guard is cleared before the callback runs, so the callback may start another
                // sync. The error path below leaves both phase flags untouched.
                RbtConnector.setSyncingFlag(RbtConnector.this, false);
                if (callback != null) {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(ErrorResponse response) {
                RbtConnector connector = RbtConnector.this;
                connector.isSyncing = false;
                if (callback != null) {
                    String message = AppUtils.getErrorMessage(connector.context, response);
                    callback.onFailure(message);
                }
            }
        });
    }

    /**
     * Reduces loadZendaNixData to a Boolean. A failure is reported as success(false), so the
     * caller's onFailure is not called from here.
     */
    public void loadZendaNixDataFlag(ResultCallback<Boolean> callback) {
        loadZendaNixData(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                callback.onSuccess(Boolean.valueOf(true));
            }

            @Override
            public void onFailure(String message) {
                callback.onSuccess(Boolean.valueOf(false));
            }
        });
    }

    /**
     * Stores the configured auto-profile tunes by tag in auto_profile_tunes, then fetches the
     * corresponding ringback tones and saves a tag-to-tune map in AutoDetectPrefs before
     * answering. Without ZendaNix config it fails with a null message and touches nothing.
     */
    public final void loadZendaNixData(ResultCallback<ListOfSongsResponseDTO> callback) {
        Context currentContext = this.context;
        Object zendaNixDTO = AppConfigDataManipulator.getZendaNixDTO();
        if (zendaNixDTO == null) {
            callback.onFailure(null);
            return;
        }
        // Later steps, including the response callback, read StatusHelper.appContext rather than
        // this.context.
        StatusHelper.appContext = currentContext;
        Gson converter = new Gson();
        JSONObject object;
        try {
            // The config's toString is parsed as JSON and then read back with Gson as a
            // ProfileMapToken type, a map from profile tag to that profile's fields.
            object = new JSONObject(zendaNixDTO.toString());
        } catch (JSONException e) {
            e.printStackTrace();
            object = null;
        }
        Type type = new ProfileMapToken().getType();
        LinkedTreeMap profiles = (LinkedTreeMap) converter.fromJson(object.toString(), type);
        Context helperContext = StatusHelper.appContext;
        // Creates the shared AutoDetectDbManager on first use.
        if (AutoDetectDbManager.instance == null) {
            AutoDetectDbManager.instance = new AutoDetectDbManager(helperContext);
        }
        SQLiteDatabase database = AutoDetectDbManager.instance.writableDatabase();
        for (String tag : (Set<String>) profiles.keySet()) {
            LinkedTreeMap profile = (LinkedTreeMap) profiles.get(tag);
            String trackId = (String) profile.get("trackid");
            String interval = (String) profile.get("interval_minutes");
            // The silent profile is always stored with interval "1", whatever the config says.
            if (tag.equalsIgnoreCase("silent")) {
                interval = "1";
            }
            ContentValues values = new ContentValues();
            values.put("tag", tag);
            values.put("song_id", trackId);
            values.put("interval", interval);
            // An update keyed by tag is tried first, and more than 0 changed rows means the tag
            // already existed. Otherwise the row is inserted; insert returns the new row id, or -1
            // on failure.
            if (database.update("auto_profile_tunes", values, "tag = ?", new String[]{tag}) > 0) {
                TextHolder logger = AutoDetectDbManager.log;
                StringStore.concatBuilder("updated", tag, " ").append(profiles.get(tag)).toString();
                String logTag = logger.tag;
                continue;
            }
            if ((int) database.insert("auto_profile_tunes", null, values) > 0) {
                TextHolder logger = AutoDetectDbManager.log;
                StringStore.concatBuilder("insert success - ", tag, " ").append(profiles.get(tag)).toString();
                String logTag = logger.tag;
                continue;
            }
            TextHolder logger = AutoDetectDbManager.log;
            StringStore.concatBuilder("insert not success", tag, " ").append(profiles.get(tag)).toString();
            String logTag = logger.tag;
        }
        AutoTuneRepository repository = new AutoTuneRepository(this.context);
        Meeting meeting = AppConfigDataManipulator.getZendaNixAppConfig().getMeeting();
        // If the meeting tag is enabled, only the auto profile state is refreshed. Otherwise, when
        // updateZendaNixState returns true, the tag is disabled and the auto profile is
        // scheduled.
        if (meeting != null && meeting.getTag() != null) {
            if (repository.isEnabled(meeting.getTag())) {
                repository.setEnabledForAll(true);
            } else if (repository.setEnabledForAll(true)) {
                repository.setEnabled(meeting.getTag(), false);
                BaselineApplication.instance.registerAutoDetect();
            }
        }
        List<RingBackToneDTO> tunes = new ArrayList<>();
        // A map from tag to content id, kept for matching the response back to tags.
        Map contentIds = AppConfigDataManipulator.getZendaNixContentIds();
        for (String contentId : AppConfigDataManipulator.getZendaNixContentIds().values()) {
            RingBackToneDTO dto = new RingBackToneDTO();
            dto.setId(contentId);
            // Only id, type and subtype are filled in; the request relies on the server to return
            // the full tone details.
            dto.setType(EMode.RINGBACK.value());
            dto.setSubType(EModeSubType.RINGBACK_PROFILE);
            tunes.add(dto);
        }
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                ListOfSongsResponseDTO songs = (ListOfSongsResponseDTO) result;
                // Keys are config tags and values are returned tunes. Ids are compared ignoring
                // case, and a tune whose id matches several tags is stored under each of them.
                Map tunesByTag = new HashMap<>();
                if (contentIds != null) {
                    for (RingBackToneDTO tune : songs.getRingBackToneDTOS()) {
                        for (Map.Entry entry : (Set<Map.Entry>) contentIds.entrySet()) {
                            if (tune.getId().equalsIgnoreCase((String) entry.getValue())) {
                                tunesByTag.put(entry.getKey(), tune);
                            }
                        }
                    }
                }
                ProfileList profileList = new ProfileList();
                profileList.entries = tunesByTag;
                // Saved under "auto_profile_list" before the caller's callback runs, so the
                // callback sees the new map.
                AutoDetectPrefs.getInstance(StatusHelper.appContext).putValue("auto_profile_list", profileList);
                callback.onSuccess(songs);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.ensureInitialized();
        ApiRequests.service.createRingBackToneList(tunes, apiCallback).finish();
    }

    public String getApiHost() {
        return ServerConfig.firebaseDynamicLinkDomain;
    }

    /**
     * Null without free-tune config. fetchFreeTuneChart requests this id.
     */
    public String getFreeTuneChartId() {
        FreeTuneDTO freeTuneDTO = AppConfigDataManipulator.getFreeTuneDTO();
        return freeTuneDTO != null ? freeTuneDTO.getChartId() : null;
    }

    public FriendsAndFamilyConfigDTO getFriendsAndFamilyConfig() {
        return AppConfigDataManipulator.getFriendsAndFamilyConfigDTO();
    }

    public LinkedHashMap<String, LanguageDTO> getConfigLanguages() {
        return AppConfigDataManipulator.getConfigLanguage();
    }

    /**
     * Uses the selected locale first, then the stored device locale, and finally "en" when both
     * are empty.
     */
    public String getDeviceLocale() {
        String locale = PreferenceStore.getInstance(BaselineApplication.instance.getApplicationContext())
                .getSelectedLocale();
        if (TextUtils.isEmpty(locale)) {
            locale = PreferenceStore.getInstance(BaselineApplication.instance.getApplicationContext()).prefs
                    .getString("app_device_locale", null);
        }
        return TextUtils.isEmpty(locale) ? "en" : locale;
    }

    public Context getContext() {
        return appContext;
    }

    /**
     * Success stores the child info through AppUtils.setChildInfo, and failure clears
     * AppUtils.childInfo so no earlier answer remains. Purchases made with a parentRefId take
     * their retail id from that cache.
     */
    public void fetchChildInfo(ResultCallback<GetChildInfoResponseDTO> callback) {
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onError(ErrorResponse response) {
                AppUtils.childInfo = null;
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }

            @Override
            public void onSuccess(Object result) {
                GetChildInfoResponseDTO childInfo = (GetChildInfoResponseDTO) result;
                AppUtils.setChildInfo(childInfo);
                callback.onSuccess(childInfo);
            }
        };
        ApiRequests.service.createChildInfo(apiCallback).finish();
    }

    /**
     * Loads the shuffle chart with 10 items per chart and content included. Before forwarding, it
     * records every shuffle id found under each chart in systemShuffleIds. Null charts and null
     * ids are skipped.
     */
    public void loadShuffleChart(ResultCallback<DynamicChartsDTO> callback) {
        DynamicChartQueryParameters.Builder builder = new DynamicChartQueryParameters.Builder();
        BaselineApplication.instance.getApplicationContext();
        builder.chartLanguages = AppPreferences.getInstance().getContentLanguages();
        builder.itemCount = 10;
        builder.showContent = true;
        builder.userLanguage = AppUtils.getDesiredApiLocale(context);
        String dynamicMusicShuffleId = AppConfigDataManipulator.getDynamicMusicShuffleId();
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                DynamicChartsDTO charts = (DynamicChartsDTO) result;
                // The shuffles listed under the shuffle chart are the system ones.
                if (charts != null && charts.getItems() != null) {
                    for (RingBackToneDTO chart : charts.getItems()) {
                        if (chart == null || chart.getItems() == null) continue;
                        for (RingBackToneDTO shuffle : chart.getItems()) {
                            if (shuffle != null && shuffle.getId() != null) {
                                systemShuffleIds.add(shuffle.getId());
                            }
                        }
                    }
                }
                callback.onSuccess(charts);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        DynamicChartQueryParameters parameters = builder.build();
        ApiRequests.ensureInitialized();
        ApiRequests.service.createDynamicChart(dynamicMusicShuffleId, apiCallback, parameters).finish();
    }

    /**
     * Loads the shuffle chart first, then loads the items of its first chart from offset 0 through
     * loadChartByNameWithItem, with ShuffleChartCallback relaying the result. An empty or missing
     * chart list fails with the general error text.
     */
    public void loadDynamicChartItem(ResultCallback<DynamicChartItemDTO> callback) {
        loadShuffleChart(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                DynamicChartsDTO charts = (DynamicChartsDTO) result;
                if (charts != null && charts.getItems() != null && charts.getItems().size() > 0) {
                    String id = ((RingBackToneDTO) charts.getItems().get(0)).getId();
                    RbtConnector.this.loadChartByNameWithItem(0, id, new ShuffleChartCallback(callback));
                } else {
                    callback.onFailure(AppUtils.getGeneralErrorText(RbtConnector.this.context));
                }
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        });
    }

    /**
     * Reloads the user's songs with refresh set to true. Tunes whose song id is listed in
     * auto_profile_tunes are recorded in the repository with their play rule id. The callback then
     * either gets the songs directly or, when the selection model is off, after active purchased
     * songs are also fetched.
     */
    public void loadZendaNixSongs(ResultCallback<ListOfSongsResponseDTO> callback) {
        ResultCallback songsCallback = new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                ListOfSongsResponseDTO songs = (ListOfSongsResponseDTO) result;
                if (songs != null) {
                    AutoTuneRepository repository = new AutoTuneRepository(RbtConnector.this.context);
                    if (songs.getRingBackToneDTOS() != null) {
                        for (RingBackToneDTO tune : songs.getRingBackToneDTOS()) {
                            String id = tune.getId();
                            // Each tune queries auto_profile_tunes by song_id. Any matching row
                            // makes the tune count as a ZendaNix tune.
                            SQLiteDatabase database = ((AutoDetectDbManager) repository.dbHelper).readableDatabase();
                            String[] selectionArgs = new String[1];
                            boolean isZendaNixTune = false;
                            selectionArgs[0] = id;
                            Cursor cursor = database.rawQuery("select * from auto_profile_tunes where song_id = ?",
                                    selectionArgs);
                            if (cursor != null && cursor.getCount() > 0) {
                                isZendaNixTune = true;
                            }
                            if (isZendaNixTune && tune.getPlayRuleDTO() != null) {
                                repository.setTuneWithReference(tune.getId(), true, tune.getPlayRuleDTO().getId());
                            }
                        }
                    }
                    if (!AppFeatureConfig.isSelectionModel2()) {
                        // Asks for up to 100 active purchased songs from offset 0.
                        // ActiveSongsCallback receives both the caller's callback and the songs
                        // loaded above.
                        RbtConnector.this.fetchPurchasedSongs("active", "100", "0", new ActiveSongsCallback(callback, songs));
                    } else {
                        callback.onSuccess(songs);
                    }
                } else {
                    // A null songs answer fails with the text AppUtils.getErrorText gives for a
                    // null response.
                    String message = AppUtils.getErrorText(RbtConnector.this.appContext, (ErrorResponse) null);
                    callback.onFailure(message);
                }
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        };
        SongsListCallback responseCallback = new SongsListCallback(this, songsCallback);
        ApiRequests.ensureInitialized();
        ApiRequests.service.createListOfSongs(true, responseCallback).finish();
    }

    /**
     * Success caches the parent info and broadcasts gifter_info_refresh_intent before the callback
     * runs; failure clears the cache. addChildCountListener repeats this load without the
     * broadcast.
     */
    public void fetchParentInfo(ResultCallback<GetParentInfoResponseDTO> callback) {
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onError(ErrorResponse response) {
                AppUtils.parentInfo = null;
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }

            @Override
            public void onSuccess(Object result) {
                GetParentInfoResponseDTO parentInfo = (GetParentInfoResponseDTO) result;
                AppUtils.setParentInfo(parentInfo);
                Intent intent = new Intent("gifter_info_refresh_intent");
                BaselineApplication.instance.sendBroadcast(intent);
                callback.onSuccess(parentInfo);
            }
        };
        ApiRequests.service.createParentInfo(apiCallback).finish();
    }

    /**
     * LoginCallback receives this connector and the caller's callback, and is placed behind a
     * ChainedCallbackStarter.
     */
    public void fetchStringCallbackLogin(ResultCallback<String> callback) {
        LoginCallback loginCallback = new LoginCallback(this, callback);
        ApiRequests.ensureInitialized();
        ApiRequests.service.createBaseStringRequest(new ChainedCallbackStarter(loginCallback)).finish();
    }

    /**
     * Used instead of getPurchaseMode whenever the tone reports isTallaVel(). Null without a
     * consent block.
     */
    public final String getTallaVelPurchaseMode() {
        ConsentDTO baseline2ConsentDTO = AppConfigDataManipulator.getBaseline2ConsentDTO();
        return baseline2ConsentDTO == null ? null : baseline2ConsentDTO.getTallaVelPurchaseMode();
    }

    /**
     * Gathers the play rules of every cached entry whose id matches: ringback tones first, then
     * chart items, whose numeric ids are compared as strings. Returns null rather than an empty
     * list when nothing matches or no songs are cached.
     */
    public List<PlayRuleDTO> getPlayRules(String id) {
        ListOfSongsResponseDTO songs = AppUtils.songs;
        ArrayList<PlayRuleDTO> playRules = null;
        if (songs != null) {
            if (songs.getRingBackToneDTOS() != null) {
                for (RingBackToneDTO dto : songs.getRingBackToneDTOS()) {
                    if (dto.getId().equals(id)) {
                        if (playRules == null) {
                            playRules = new ArrayList<>();
                        }
                        playRules.add(dto.getPlayRuleDTO());
                    }
                }
            }
            if (songs.getChartItemDTO() != null) {
                for (ChartItemDTO dto : songs.getChartItemDTO()) {
                    if (String.valueOf(dto.getId()).equals(id)) {
                        if (playRules == null) {
                            playRules = new ArrayList<>();
                        }
                        playRules.add(dto.getPlayRuleDTO());
                    }
                }
            }
        }
        return playRules;
    }

    /**
     * Song search. The languages are sent only when filterLanguages is true, and the request is
     * finished immediately. searchArtists and fetchAlbums differ only in category.
     */
    public void searchSongs(int offset, int maxCount, List<String> languages, boolean filterLanguages, String keyword,
            ResultCallback<CategorySearchResultDTO> callback) {
        SearchAPIRequestParameters.Builder builder = new SearchAPIRequestParameters.Builder();
        builder.keyword = keyword;
        builder.offset = offset;
        builder.maxCount = maxCount;
        builder.categoryType = SearchCategoryType.SONG;
        if (filterLanguages) {
            builder.languages = languages;
        }
        searchWithParameters(builder.build(), callback).finish();
    }

    /**
     * Fetches the first 100 ringback items of the given chart, at image width 540, in the API
     * locale.
     */
    public void fetchPlaylistSearch(String chartId, ResultCallback<ChartItemDTO> callback) {
        ChartQueryParameters.Builder builder = new ChartQueryParameters.Builder();
        builder.maxCount = 100;
        builder.offset = 0;
        builder.imageWidth = 540;
        builder.type = EMode.RINGBACK;
        builder.userLanguage = AppUtils.getDesiredApiLocale(context);
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                ChartItemDTO chart = (ChartItemDTO) result;
                callback.onSuccess(chart);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ChartQueryParameters parameters = builder.build();
        ApiRequests.ensureInitialized();
        ApiRequests.getChartItems(chartId, apiCallback, parameters);
    }

    /**
     * Forwards the playlist details answer. addContentToUdp uses this after adding to an empty
     * playlist.
     */
    public void fetchUserDefinedPlaylist(String udpId, String udpName, String detailType,
            ResultCallback<UserDefinedPlaylistDTO> callback) {
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                UserDefinedPlaylistDTO playlist = (UserDefinedPlaylistDTO) result;
                callback.onSuccess(playlist);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.service.createThreeStringPlaylist(udpId, udpName, detailType, apiCallback).finish();
    }

    /**
     * validateAndSendMsisdn with both flags false. validateMsisdn uses true and the secure-flow
     * flag instead, and passes errors through raw.
     */
    public void fetchStringByIdCallback(String msisdn, ResultCallback<String> callback) {
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                String response = (String) result;
                callback.onSuccess(response);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.ensureInitialized();
        ApiRequests.validateAndSendMsisdn(msisdn, false, false, apiCallback);
    }

    public void unsubscribe(ResultCallback<Boolean> callback) {
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                Boolean optedIn = (Boolean) result;
                callback.onSuccess(optedIn);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.ensureInitialized();
        ApiRequests.service.createBooleanRequest(apiCallback).finish();
    }

    /**
     * Sends createSingleStringRequest. addFlagListener and updateUserStatus call this and then
     * read the refreshed state through ApiRequestHelper.isSubscribed or postRefreshEvent.
     */
    public void fetchStoreString(ResultCallback<String> callback) {
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                String response = (String) result;
                callback.onSuccess(response);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.ensureInitialized();
        ApiRequests.service.createSingleStringRequest(apiCallback).finish();
    }

    public List<String> getNameTuneConfig() {
        return AppConfigDataManipulator.getNameTuneConfig();
    }

    /**
     * Fixed page size of 10. Both count and offset travel as strings. fetchUserPlaylistsAll lets
     * the caller choose the count.
     */
    public void fetchUserPlaylists(int offset, ResultCallback<ListOfUserDefinedPlaylistDTO> callback) {
        String count = String.valueOf(10);
        String offsetValue = String.valueOf(offset);
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                ListOfUserDefinedPlaylistDTO playlists = (ListOfUserDefinedPlaylistDTO) result;
                callback.onSuccess(playlists);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.ensureInitialized();
        ApiRequests.service.createUserDefinedPlaylistList(count, offsetValue, apiCallback).finish();
    }

    public UserSubscriptionDTO getUserSubscription() {
        return AppUtils.getUserSubscription();
    }

    /**
     * Builds the recommendations card from the three most recently played songs. The first page is
     * served from the cache until AppUtils.isUpdateDue reports it due, and only a fresh first
     * page replaces the cache. With no recent songs, the callback fails with the no data text.
     */
    public synchronized void loadDailyRecommendation(int offset, String contentId,
            ResultCallback<RecommendationDTO> callback) {
        List<String> recentSongs = AppPreferences.getInstance().getRecentSongs();
        if (recentSongs != null && recentSongs.size() != 0) {
            // The stored list is oldest first, because addRecentSongWithTracking appends. After
            // reversing it, the first entries are the newest.
            Collections.reverse(recentSongs);
            RecommendationDTO cached = AppUtils.recommendation;
            // Only the first page is served from the cache, and only while AppUtils.isUpdateDue
            // says no refresh is due. The titles are reapplied because they come from string
            // resources.
            if (offset == 0 && !AppUtils.isUpdateDue(context, cached)) {
                cached.setChartName(appContext.getString(R.string.card_title_recommendations));
                cached.setCanonicalName(appContext.getString(R.string.card_title_recommendations));
                callback.onSuccess(cached);
                return;
            }
            RecommnedQueryParameters.Builder builder = new RecommnedQueryParameters.Builder();
            builder.offset = offset;
            // The first page uses Constants.defaultSize, which initializeAppConfig sets from
            // feature config with a fallback of 32. Later pages ask for 10.
            builder.count = offset == 0 ? Constants.defaultSize : 10;
            builder.recommendAll = true;
            if (!TextUtils.isEmpty(contentId)) {
                builder.contentId = contentId;
            }
            // Seeds with at most three songs. For example, a stored list a, b, c, d, e becomes e,
            // d, c, b, a, so e, d and c are sent.
            builder.songIds = recentSongs.size() > 3 ? recentSongs.subList(0, 3) : recentSongs;
            builder.languages = AppPreferences.getInstance().getContentLanguages();
            ApiRequestHelper.fetchRecommendations(new Callback2() {
                @Override
                @SuppressLint("CheckResult")
                public void onSuccess(Object result) {
                    RecommendationDTO recommendation = (RecommendationDTO) result;
                    BaselineApplication.instance.getApplicationContext();
                    AppPreferences preferences = AppPreferences.getInstance();
                    long currentTimeMillis = System.currentTimeMillis();
                    // Records when this refresh happened under
                    // "recommendation_last_update_timestamp".
                    StringStore.putLong(preferences.prefs, "recommendation_last_update_timestamp", currentTimeMillis);
                    recommendation.setChartName(RbtConnector.this.appContext.getString(R.string.card_title_recommendations));
                    recommendation.setCanonicalName(RbtConnector.this.appContext.getString(R.string.card_title_recommendations));
                    recommendation.setChartType("chart_type:recommendation");
                    // Only a fresh first page replaces the cache, so paging further never
                    // overwrites the card's cached contents.
                    if (offset == 0) {
                        RbtConnector.this.setCachedRecommendation(recommendation);
                    }
                    callback.onSuccess(recommendation);
                }

                @Override
                public void onError(ErrorResponse response) {
                    String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                    callback.onFailure(message);
                }
            }, builder.build(GetRecommendationContentRequest.RecommendationType.TRACK));
            return;
        }
        callback.onFailure(appContext.getString(R.string.app_error_no_data_title));
    }

    public BannersConfigDTO getBannerConfig() {
        return AppConfigDataManipulator.getBannerConfigDTO();
    }

    /**
     * Forwards the details of one user-defined playlist.
     */
    public void fetchUdpDetail(String udpId, ResultCallback<UdpDetailDTO> callback) {
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                UdpDetailDTO detail = (UdpDetailDTO) result;
                callback.onSuccess(detail);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.ensureInitialized();
        ApiRequests.service.createUdpDetail(udpId, apiCallback).finish();
    }

    /**
     * Pages through the new store chart three entries at a time, with the user's content
     * languages. StoreChartCallback handles the result.
     */
    public void fetchNewStoreChart(int offset, ResultCallback<ChartItemDTO> callback) {
        String newStoreChartId = AppConfigDataManipulator.getNewStoreChartId();
        ChartQueryParameters.Builder builder = new ChartQueryParameters.Builder();
        builder.maxCount = 3;
        builder.offset = offset;
        builder.imageWidth = 540;
        builder.type = EMode.CHART;
        builder.userLanguage = AppUtils.getDesiredApiLocale(context);
        BaselineApplication.instance.getApplicationContext();
        builder.setChartLanguages(AppPreferences.getInstance().getContentLanguages());
        StoreChartCallback chartCallback = new StoreChartCallback(this, callback);
        ChartQueryParameters parameters = builder.build();
        ApiRequests.ensureInitialized();
        ApiRequests.getChartItems(newStoreChartId, chartCallback, parameters);
    }

    /**
     * The chart id comes from the manual-profile content config. It pages 20 ringback items at a
     * time, using appContext for the locale.
     */
    public void loadRingbackChart(int offset, ResultCallback<ChartItemDTO> callback) {
        ChartQueryParameters.Builder builder = new ChartQueryParameters.Builder();
        builder.maxCount = 20;
        builder.offset = offset;
        builder.imageWidth = 540;
        builder.type = EMode.RINGBACK;
        builder.userLanguage = AppUtils.getDesiredApiLocale(appContext);
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                ChartItemDTO chart = (ChartItemDTO) result;
                callback.onSuccess(chart);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ChartQueryParameters parameters = builder.build();
        ApiRequests.ensureInitialized();
        ApiRequests.getChartItems(AppConfigDataManipulator.getManualProfileContent(), apiCallback, parameters);
    }

    /**
     * User history in pages of 10.
     */
    public void fetchHistorySongs(int offset, ResultCallback<ListOfSongsResponseDTO> callback) {
        UserHistoryQueryParameters.Builder builder = new UserHistoryQueryParameters.Builder();
        builder.max = 10;
        builder.offset = offset;
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                ListOfSongsResponseDTO songs = (ListOfSongsResponseDTO) result;
                callback.onSuccess(songs);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        UserHistoryQueryParameters parameters = new UserHistoryQueryParameters(builder);
        ApiRequests.ensureInitialized();
        ApiRequests.service.createUserHistory(apiCallback, parameters).finish();
    }

    /**
     * An empty id always counts as different. Otherwise the id is compared with the session
     * authToken, or with ServerConfig.storeId when the session has none. For example, with no
     * token and a default of "s1", "s1" gives false and "s2" gives true.
     */
    public boolean isDifferentStore(String storeId) {
        if (TextUtils.isEmpty(storeId)) {
            return true;
        }
        return !storeId.equals(SessionHolder.getInstance().authToken != null ? SessionHolder.getInstance().authToken
                : ServerConfig.storeId);
    }

    public void updateChildOperation(String childId, ResultCallback<ChildOperationResponseDTO> callback) {
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                ChildOperationResponseDTO operation = (ChildOperationResponseDTO) result;
                callback.onSuccess(operation);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.service.createChildOperation(apiCallback, childId).finish();
    }

    /**
     * Builds the home card order as a map from slot 1..n to card code. The codes are 1001
     * trending, 1002 profile tune, 1003 name tune, 1004 shuffle, 1005 recommendation, 1006 banner,
     * 1007 azan and 1008 free tune. Returns null when no card index is configured or no card has a
     * positive position.
     */
    public HashMap<Integer, Integer> getCardIndexMap() {
        // A TreeMap keyed by configured position keeps the cards sorted. Two cards given the same
        // position collide, and the one put later replaces the earlier one.
        TreeMap<Integer, Integer> positions = new TreeMap<>();
        Cardindex cardIndexDTO = AppConfigDataManipulator.getCardIndexDTO();
        if (cardIndexDTO != null) {
            String trending = cardIndexDTO.getTrending();
            if (!TextUtils.isEmpty(trending) && Integer.parseInt(trending) > 0) {
                positions.put(Integer.parseInt(trending), 1001);
            }
            String profiletune = cardIndexDTO.getProfiletune();
            if (!TextUtils.isEmpty(profiletune) && Integer.parseInt(profiletune) > 0) {
                positions.put(Integer.parseInt(profiletune), 1002);
            }
            String nametune = cardIndexDTO.getNametune();
            if (!TextUtils.isEmpty(nametune) && Integer.parseInt(nametune) > 0) {
                positions.put(Integer.parseInt(nametune), 1003);
            }
            String shuffle = cardIndexDTO.getShuffle();
            if (!TextUtils.isEmpty(shuffle) && Integer.parseInt(shuffle) > 0) {
                positions.put(Integer.parseInt(shuffle), 1004);
            }
            String recommendation = cardIndexDTO.getRecommendation();
            if (!TextUtils.isEmpty(recommendation) && Integer.parseInt(recommendation) > 0) {
                positions.put(Integer.parseInt(recommendation), 1005);
            }
            String banner = cardIndexDTO.getBanner();
            if (!TextUtils.isEmpty(banner) && Integer.parseInt(banner) > 0) {
                positions.put(Integer.parseInt(banner), 1006);
            }
            String azan = cardIndexDTO.getAzan();
            if (!TextUtils.isEmpty(azan) && Integer.parseInt(azan) > 0) {
                positions.put(Integer.parseInt(azan), 1007);
            }
            // hasFreeTuneCard has already checked that the free-tune index parses as a positive
            // number.
            if (hasFreeTuneCard()) {
                positions.put(Integer.parseInt(cardIndexDTO.getFreeTune()), 1008);
            }
            if (positions.size() > 0) {
                // Renumber the cards 1..n in the order of their configured positions
                HashMap<Integer, Integer> cards = new HashMap<>();
                int index = 0;
                // Example: trending 5, banner 2 and azan 9 give positions {2:1006, 5:1001,
                // 9:1007}, renumbered as {1:1006, 2:1001, 3:1007}.
                for (Map.Entry<Integer, Integer> entry : positions.entrySet()) {
                    Integer value = entry.getValue();
                    index++;
                    cards.put(index, value);
                }
                return cards;
            }
        }
        return null;
    }

    /**
     * Prefers the token held by AppUtils, then the "auth_token" saved in PrefsStore, and finally
     * an empty string.
     */
    public String getAuthTokenOrDefault() {
        if (AppUtils.getAuthToken() != null) {
            return AppUtils.getAuthToken();
        }
        return PrefsStore.getInstance(context).prefs.getString("auth_token", "");
    }

    /**
     * Reads the minimum gap from the TallaVel config through the same Gson round trip as
     * syncTallaVelSlots. Any failure, such as a missing config, gives 5.
     */
    public int getMinGapInMins() {
        try {
            Object config = ApiRequestHelper.getTallaVelAppConfig();
            Gson converter = new Gson();
            return converter.fromJson(converter.toJson(config), TallaVelCopyConfigDTO.class).getMinimumGapInMins();
        } catch (Exception e) {
            return 5;
        }
    }

    /**
     * Artist search; the parameters match searchSongs.
     */
    public void searchArtists(int offset, int maxCount, List<String> languages, boolean filterLanguages,
            String keyword, ResultCallback<CategorySearchResultDTO> callback) {
        SearchAPIRequestParameters.Builder builder = new SearchAPIRequestParameters.Builder();
        builder.keyword = keyword;
        builder.offset = offset;
        builder.maxCount = maxCount;
        if (filterLanguages) {
            builder.languages = languages;
        }
        builder.categoryType = SearchCategoryType.ARTIST;
        searchWithParameters(builder.build(), callback).finish();
    }

    /**
     * One page of Constants.defaultSize items of the azan chart from offset 0. It goes through
     * createChartRequest rather than ApiRequests.getChartItems.
     */
    public void fetchAzanChart(ResultCallback<ChartItemDTO> callback) {
        ChartQueryParameters.Builder builder = new ChartQueryParameters.Builder();
        builder.maxCount = Constants.defaultSize;
        builder.offset = 0;
        builder.imageWidth = 540;
        builder.type = EMode.CHART;
        builder.userLanguage = AppUtils.getDesiredApiLocale(context);
        BaselineApplication.instance.getApplicationContext();
        builder.chartLanguages = AppPreferences.getInstance().getContentLanguages();
        String azanChartId = AppConfigDataManipulator.getAzanChartId();
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                ChartItemDTO chart = (ChartItemDTO) result;
                callback.onSuccess(chart);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ChartQueryParameters parameters = builder.build();
        ApiRequests.ensureInitialized();
        ApiRequests.service.createChartRequest(azanChartId, apiCallback, parameters).finish();
    }

    /**
     * The generic ServiceParams builder carries the values: value holds maxCount, type holds
     * offset and name holds status. Keep this mapping if the builder's fields change.
     */
    public void fetchPurchasedSongs(String status, String maxCount, String offset,
            ResultCallback<ListOfPurchasedSongsResponseDTO> callback) {
        ServiceParams.ServiceParamsBuilder builder = new ServiceParams.ServiceParamsBuilder();
        builder.value = maxCount;
        builder.type = offset;
        builder.name = status;
        ServiceParams query = builder.build();
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                ListOfPurchasedSongsResponseDTO songs = (ListOfPurchasedSongsResponseDTO) result;
                if (songs != null) {
                    callback.onSuccess(songs);
                }
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.ensureInitialized();
        ApiRequests.service.createPurchasedSongs(query, apiCallback).finish();
    }

    public String getLogTagValue() {
        return ServerConfig.cutrbtHostLink;
    }

    /**
     * The song ids are resolved from the cached songs before the request is sent. After success,
     * the callback runs first and then a ListHolder event names the affected songs.
     */
    public void deletePlayRule(String playRuleId, ResultCallback<String> callback) {
        List songIds = resolveSongIds(new String[]{playRuleId});
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                String response = (String) result;
                callback.onSuccess(response);
                RbtConnector.postSongsEventFor(RbtConnector.this, songIds);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.ensureInitialized();
        ApiRequests.service.createNamedStringRequest(playRuleId, apiCallback).finish();
    }

    /**
     * Ten recommendations seeded by a single song, in the user's content languages. This answer is
     * not cached, unlike loadDailyRecommendation.
     */
    public synchronized void fetchPreviewRecommendation(String songId, ResultCallback<RecommendationDTO> callback) {
        RecommnedQueryParameters.Builder builder = new RecommnedQueryParameters.Builder();
        builder.count = 10;
        builder.songIds = new ArrayList<String>() {
            {
                add(songId);
            }
        };
        builder.languages = AppPreferences.getInstance().getContentLanguages();
        ApiRequestHelper.fetchRecommendations(new Callback2() {
            @Override
            @SuppressLint("CheckResult")
            public void onSuccess(Object result) {
                RecommendationDTO recommendation = (RecommendationDTO) result;
                recommendation.setChartName(RbtConnector.this.appContext.getString(R.string.card_title_preview_recommendation));
                recommendation.setChartType("chart_type:preview_recommendation");
                recommendation.setCanonicalName("You may also like");
                callback.onSuccess(recommendation);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        }, builder.build(GetRecommendationContentRequest.RecommendationType.PREVIEW));
    }

    /**
     * The auth token comes straight from PrefsStore, empty when absent, rather than from
     * getAuthTokenOrDefault. The request is sent through ApiRequests.fetchString wrapped in a
     * TallaVelCallback.
     */
    public void fetchTallaVelCopy(String callerMsisdn, String calledMsisdn, String type,
            ResultCallback<TallaVelCopyContentDTO> callback) {
        TallaVelQueryParams.Builder builder = new TallaVelQueryParams.Builder();
        builder.callerMsisdn = callerMsisdn;
        builder.calledMsisdn = calledMsisdn;
        builder.type = type;
        builder.auth_token = PrefsStore.getInstance(context).prefs.getString("auth_token", "");
        BaselineApplication.instance.getApplicationContext();
        builder.language = AppPreferences.getInstance().getContentLanguages();
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                TallaVelCopyContentDTO content = (TallaVelCopyContentDTO) result;
                callback.onSuccess(content);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        TallaVelQueryParams params = new TallaVelQueryParams(builder);
        ApiRequests.ensureInitialized();
        ApiRequests.fetchString(new TallaVelCallback(apiCallback, params));
    }

    /**
     * Chart entries without their content (showContent false), 10 per page with
     * Constants.defaultSize items each. An answer with no items fails with the empty_chart_item
     * text.
     */
    public void fetchDynamicItems(int offset, String chartId, ResultCallback<DynamicChartItemDTO> callback) {
        DynamicChartQueryParameters.Builder builder = new DynamicChartQueryParameters.Builder();
        builder.offset = offset;
        builder.maxCount = 10;
        builder.itemCount = Constants.defaultSize;
        BaselineApplication.instance.getApplicationContext();
        builder.chartLanguages = AppPreferences.getInstance().getContentLanguages();
        builder.showContent = false;
        builder.userLanguage = AppUtils.getDesiredApiLocale(context);
        ApiRequestHelper.fetchDynamicChart(chartId, new Callback2() {
            @Override
            public void onSuccess(Object result) {
                DynamicChartItemDTO chart = (DynamicChartItemDTO) result;
                if (chart.getItems().size() > 0) {
                    callback.onSuccess(chart);
                } else {
                    callback.onFailure(RbtConnector.this.appContext.getString(R.string.empty_chart_item));
                }
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        }, builder.build());
    }

    /**
     * A fresh answer replaces the appUtility cache before the callback runs.
     */
    public void loadAppUtility(ResultCallback<AppUtilityDTO> callback) {
        ApiRequestHelper.fetchAppUtility(new Callback2() {
            @Override
            public void onSuccess(Object result) {
                AppUtilityDTO utility = (AppUtilityDTO) result;
                RbtConnector.this.appUtility = utility;
                callback.onSuccess(utility);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        });
    }

    /**
     * Returns the cache when present. Otherwise it starts loadAppUtility and returns the field as
     * it stands at that moment, so whether the fresh value is seen depends on the load having
     * completed.
     */
    public AppUtilityDTO getAppUtility() {
        AppUtilityDTO cached = appUtility;
        if (cached != null) {
            return cached;
        }
        loadAppUtility(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
                AppUtilityDTO utility = (AppUtilityDTO) result;
                RbtConnector connector = RbtConnector.this;
                connector.appUtility = utility;
                connector.appUtility = utility;
            }

            @Override
            public void onFailure(String error) {
                RbtConnector.getLogTag();
                String message = "getAppUtilityNetworkRequest failed " + error;
                AppState.log();
            }
        });
        return appUtility;
    }

    /**
     * Analytics records operation 1 with the new playlist id on success. On error it records no id
     * and the error's sub code name, or null when there is none.
     */
    public void createUserDefinedPlaylist(String name, ResultCallback<UserDefinedPlaylistDTO> callback) {
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                UserDefinedPlaylistDTO playlist = (UserDefinedPlaylistDTO) result;
                DefaultAnalyticsTracker.getInstance().trackShuffleOperation(1, playlist.getId(), name, null);
                callback.onSuccess(playlist);
            }

            @Override
            public void onError(ErrorResponse response) {
                String subCode = response != null && response.getSubCode() != null ? response.getSubCode().name() : null;
                DefaultAnalyticsTracker.getInstance().trackShuffleOperation(1, null, name, subCode);
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.ensureInitialized();
        ApiRequests.service.createUserDefinedPlaylist(name, apiCallback).finish();
    }

    /**
     * Resolves the given song ids in one page of Constants.defaultSize entries, at the configured
     * medium image size.
     */
    public void loadSongsByList(List<String> songIds, ResultCallback<ListOfSongsResponseDTO> callback) {
        ChartParams.ChartParamsBuilder builder = new ChartParams.ChartParamsBuilder();
        builder.offset = 0;
        builder.maxCount = Constants.defaultSize;
        builder.imageWidth = AppConstant.mediumImageSize;
        BaselineApplication.instance.getApplicationContext();
        builder.chartLanguages = AppPreferences.getInstance().getContentLanguages();
        builder.userLanguage = AppUtils.getDesiredApiLocale(appContext);
        ChartParams params = new ChartParams(builder);
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                ListOfSongsResponseDTO songs = (ListOfSongsResponseDTO) result;
                callback.onSuccess(songs);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.service.createSongListUpdate(songIds, params, apiCallback).finish();
    }

    /**
     * Fetches full details for the given tones. loadZendaNixData builds its list the same way.
     */
    public void loadRingbackSongs(List<RingBackToneDTO> tunes, ResultCallback<ListOfSongsResponseDTO> callback) {
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                ListOfSongsResponseDTO songs = (ListOfSongsResponseDTO) result;
                callback.onSuccess(songs);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.ensureInitialized();
        ApiRequests.service.createRingBackToneList(tunes, apiCallback).finish();
    }

    public FeatureConfigDTO getFeatureConfig() {
        return AppConfigDataManipulator.getFeatureConfig();
    }

    /**
     * Answers true synchronously without any request.
     */
    public void markStatusTrue(ResultCallback<Boolean> callback) {
        callback.onSuccess(Boolean.valueOf(true));
    }

    /**
     * Saves the temporary store id and operator name, then mirrors the id into
     * SessionHolder.tempStoreId. With null values, SharedPreferences putString removes the keys,
     * which is how identifyStore clears them.
     */
    public void saveTempStoreId(String storeId, String operatorName) {
        SharedPreferences.Editor editor = AppPreferences.getInstance().prefs.edit();
        editor.putString("temp_store_id", storeId);
        editor.apply();
        SharedPreferences.Editor operatorEditor = AppPreferences.getInstance().prefs.edit();
        operatorEditor.putString("temp_store_operator_name", operatorName);
        operatorEditor.apply();
        SessionHolder.getInstance().tempStoreId = storeId;
    }

    /**
     * The listener must be a SplashActivity$StoreCheckCallback, or the cast throws
     * ClassCastException. It is told whether appStore.db and its userSettings table exist. A
     * stored msisdn is handed to setLocale, with an empty one passed as null.
     */
    public void checkSplashState(LocaleListener listener) {
        if (BaselineApplication.instance.hasDatabase("appStore.db")) {
            LocaleListener splashCallback = (SplashActivity$StoreCheckCallback) listener;
            splashCallback.setHasStore(true);
            if (BaselineApplication.instance.tableExists("userSettings")) {
                splashCallback.setHasSettings(true);
                String storedValue = BaselineApplication.instance.getStoredMsisdn("appStore.db");
                if (storedValue != null && !storedValue.isEmpty()) {
                    splashCallback.setLocale(storedValue);
                } else {
                    splashCallback.setLocale(null);
                }
            } else {
                splashCallback.setHasSettings(false);
            }
        } else {
            ((SplashActivity$StoreCheckCallback) listener).setHasStore(false);
        }
    }

    /**
     * Only udpId goes into the request; udpName is used only for analytics operation 2.
     */
    public void updateUserDefinedPlaylist(String udpId, String udpName, ResultCallback<String> callback) {
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                String response = (String) result;
                DefaultAnalyticsTracker.getInstance().trackShuffleOperation(2, udpId, udpName, null);
                callback.onSuccess(response);
            }

            @Override
            public void onError(ErrorResponse response) {
                String subCode = response != null && response.getSubCode() != null ? response.getSubCode().name() : null;
                DefaultAnalyticsTracker.getInstance().trackShuffleOperation(2, udpId, udpName, subCode);
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.ensureInitialized();
        ApiRequests.service.createIdStringRequest(udpId, apiCallback).finish();
    }

    /**
     * Inverts the config map from locale name to order into order to name, sorted by order. If two
     * names share an order, the later one wins.
     */
    public SortedMap<Integer, String> getAppLocaleMap() {
        SortedMap<Integer, String> locales = new TreeMap<>();
        LinkedTreeMap<String, Integer> appLocale = AppConfigDataManipulator.getAppLocale();
        if (appLocale != null) {
            for (Map.Entry<String, Integer> entry : appLocale.entrySet()) {
                String key = entry.getKey();
                locales.put(entry.getValue().intValue(), key);
            }
        }
        return locales;
    }

    /**
     * Same flow as loadDailyRecommendation, with its own cache (AppUtils.dailyRecommendation), its
     * own isDailyUpdateDue check, its own timestamp key, the DAILY recommendation type and the
     * daily playlist title.
     */
    public synchronized void loadDailyPlaylist(int offset, String contentId, ResultCallback<RecommendationDTO> callback) {
        List<String> recentSongs = AppPreferences.getInstance().getRecentSongs();
        if (recentSongs != null && recentSongs.size() != 0) {
            Collections.reverse(recentSongs);
            RecommendationDTO cached = AppUtils.dailyRecommendation;
            if (offset == 0 && !AppUtils.isDailyUpdateDue(context, cached)) {
                cached.setChartName(appContext.getString(R.string.card_title_daily_playlist));
                cached.setCanonicalName(appContext.getString(R.string.card_title_daily_playlist));
                callback.onSuccess(cached);
                return;
            }
            RecommnedQueryParameters.Builder builder = new RecommnedQueryParameters.Builder();
            builder.offset = offset;
            builder.count = offset == 0 ? Constants.defaultSize : 10;
            builder.recommendAll = true;
            if (!TextUtils.isEmpty(contentId)) {
                builder.contentId = contentId;
            }
            builder.songIds = recentSongs.size() > 3 ? recentSongs.subList(0, 3) : recentSongs;
            builder.languages = AppPreferences.getInstance().getContentLanguages();
            ApiRequestHelper.fetchRecommendations(new Callback2() {
                @Override
                @SuppressLint("CheckResult")
                public void onSuccess(Object result) {
                    RecommendationDTO recommendation = (RecommendationDTO) result;
                    BaselineApplication.instance.getApplicationContext();
                    AppPreferences preferences = AppPreferences.getInstance();
                    long currentTimeMillis = System.currentTimeMillis();
                    StringStore.putLong(preferences.prefs, "daily_recommendation_last_update_timestamp",
                            currentTimeMillis);
                    recommendation.setChartName(RbtConnector.this.appContext.getString(R.string.card_title_daily_playlist));
                    recommendation.setCanonicalName(RbtConnector.this.appContext.getString(R.string.card_title_daily_playlist));
                    recommendation.setChartType("chart_type:daily_playlist");
                    if (offset == 0) {
                        RbtConnector.this.setDailyRecommendation(recommendation);
                    }
                    callback.onSuccess(recommendation);
                }

                @Override
                public void onError(ErrorResponse response) {
                    String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                    callback.onFailure(message);
                }
            }, builder.build(GetRecommendationContentRequest.RecommendationType.DAILY));
            return;
        }
        callback.onFailure(appContext.getString(R.string.app_error_no_data_title));
    }

    /**
     * Static access to isSyncing for the sync callback; it returns the value it set.
     */
    public static boolean setSyncingFlag(RbtConnector connector, boolean syncing) {
        connector.isSyncing = syncing;
        return syncing;
    }

    public static void postSongsEventFor(RbtConnector connector, List songIds) {
        connector.postSongsEvent(songIds);
    }

    /**
     * On success, applies the fresh app config to process-wide statics before answering. These
     * cover the server clock offset, MSISDN and OTP lengths, the default page size and image
     * sizes. It then loads ZendaNix data when ringback features are usable.
     */
    public void initializeAppConfig(ResultCallback<String> callback, String configParam) {
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                String response = (String) result;
                // Whether the subscription check counts as done follows the secure-authentication
                // flag.
                ApiRequestHelper.subscriptionChecked = AppFeatureConfig.isSecureAuthenticationFlowEnabled();
                String serverTime = AppUtils.serverDate;
                if (serverTime != null && !serverTime.isEmpty()) {
                    // The offset from AppUtils.serverDate is stored as "prefs_server_time_diff".
                    // buildSignedTrackUrl subtracts it from the device clock.
                    String timeDiff = AppUtils.millisSince(serverTime);
                    Context currentContext = RbtConnector.this.context;
                    StringStore.putString(AppPreferences.getInstance().prefs, "prefs_server_time_diff", timeDiff);
                }
                AppConstant.minMsisdnLength = RegistrationConfigManipulator.getMinMsisdnLength();
                AppConstant.maxMsisdnLength = RegistrationConfigManipulator.getMaxMsisdnLength();
                AppConstant.otpLength = RegistrationConfigManipulator.getDefaultOTPLength();
                // Fallback page size when the feature config is missing or throws.
                int maxItemsPerChart = 32;
                try {
                    maxItemsPerChart = BaselineApplication.instance.getConnector().getFeatureConfig()
                            .getStoreMaxItemPerChart();
                } catch (Exception ignored) {}
                Constants.defaultSize = maxItemsPerChart;
                ImageProperties properties = null;
                try {
                    properties = AppConfigDataManipulator.getBaseline2DtoAppConfig().getImageProperties();
                } catch (Exception ignored) {}
                if (properties == null) {
                    properties = new ImageProperties();
                }
                // Each image size is changed only by a positive config value, so a zero or absent
                // value keeps the current constant.
                if (properties.getLargeSize() > 0) {
                    AppConstant.largeImageSize = properties.getLargeSize();
                }
                if (properties.getMediumSize() > 0) {
                    AppConstant.mediumImageSize = properties.getMediumSize();
                }
                if (properties.getSmallSize() > 0) {
                    AppConstant.smallImageSize = properties.getSmallSize();
                }
                if (properties.getBannerWidthPercentage() > 0 && properties.getBannerWidthPercentage() <= 100) {
                    // Integer division gives the divisor, for example 50 gives 2, 30 gives 3 and
                    // 40 gives 2. Percentages of 0 or above 100 are ignored.
                    AppConstant.bannerWidthDivisor = 100 / properties.getBannerWidthPercentage();
                }
                if (RbtConnector.this.canUseRingbackFeatures()) {
                    // The callback gets the config response only after the ZendaNix load, relayed
                    // by the common SongsListCallback.
                    RbtConnector.this.loadZendaNixData(new base.rbt.app.core.common.SongsListCallback(callback, response));
                } else {
                    callback.onSuccess(response);
                }
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.ensureInitialized();
        ApiRequests.service.createStringRequest(apiCallback, configParam).finish();
    }

    public void setDailyRecommendation(RecommendationDTO recommendation) {
        AppUtils.dailyRecommendation = recommendation;
    }

    /**
     * Like fetchPlaylistSearch, but the caller chooses the page size and offset.
     */
    public void loadChartByRange(int offset, String chartId, int maxCount, ResultCallback<ChartItemDTO> callback) {
        ChartQueryParameters.Builder builder = new ChartQueryParameters.Builder();
        builder.maxCount = maxCount;
        builder.offset = offset;
        builder.imageWidth = 540;
        builder.type = EMode.RINGBACK;
        builder.userLanguage = AppUtils.getDesiredApiLocale(context);
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                ChartItemDTO chart = (ChartItemDTO) result;
                callback.onSuccess(chart);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ChartQueryParameters parameters = builder.build();
        ApiRequests.ensureInitialized();
        ApiRequests.getChartItems(chartId, apiCallback, parameters);
    }

    /**
     * Returns the search request without calling finish. The song, artist and album searches
     * finish it at once, while searchAllCategories hands it back so the caller can.
     */
    public final BaseApi searchWithParameters(SearchAPIRequestParameters parameters,
            ResultCallback<CategorySearchResultDTO> callback) {
        CategorySearchCallback searchCallback = new CategorySearchCallback(this, callback);
        ApiRequests.ensureInitialized();
        return ApiRequests.service.createCategorySearch(searchCallback, parameters);
    }

    /**
     * The header response arrives through HeaderCallbackWrapper before reaching this adapter.
     */
    public void fetchHeaderResponse(ResultCallback<HeaderResponseDTO> callback) {
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                HeaderResponseDTO header = (HeaderResponseDTO) result;
                callback.onSuccess(header);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.ensureInitialized();
        ApiRequests.service.createHeaderResponse(new HeaderCallbackWrapper(apiCallback)).finish();
    }

    /**
     * Searches every category. The languages are sent only when multiple app languages are
     * supported, and the caller must call finish on the returned request.
     */
    public BaseApi searchAllCategories(int offset, int maxCount, List<String> languages, String keyword,
            ResultCallback<CategorySearchResultDTO> callback) {
        SearchAPIRequestParameters.Builder builder = new SearchAPIRequestParameters.Builder();
        builder.keyword = keyword;
        builder.offset = offset;
        builder.maxCount = maxCount;
        if (AppFeatureConfig.isMultiAppLanguageSupported()) {
            builder.languages = languages;
        }
        builder.categoryType = SearchCategoryType.ALL;
        return searchWithParameters(builder.build(), callback);
    }

    /**
     * Purchase path for content that is already purchased. It sends no referrer, extra parameters
     * or billing info, goes through createPurchaseComboBasic, and on success reloads the user's
     * songs and stores the last purchase description.
     */
    public void purchaseRingbackDirect(RingBackToneDTO dto, PricingSubscriptionDTO subscription,
            PricingIndividualDTO individual, Map<String, String> contacts, long cutStart, String parentRefId,
            ResultCallback<PurchaseComboResponseDTO> callback) {
        PurchaseComboRequestParameters parameters = new PurchaseComboRequestParameters();
        parameters.setRingbackDTO(dto);
        parameters.setPricingIndividualDTO(individual);
        parameters.setPricingSubscriptionDTO(subscription);
        // -1 means no cut. A cut start given in milliseconds is sent in whole seconds, and
        // anything under a second becomes 0. For example, 45500 gives 45 and 800 gives 0.
        if (cutStart > -1L) {
            parameters.setCut_start_duration(cutStart >= 1000L ? cutStart / 1000L : 0L);
            parameters.setFullTrackFileName(dto.getFullTrackFile());
        }
        if (dto.isTallaVel()) {
            parameters.setPurchaseMode(getTallaVelPurchaseMode());
        } else {
            parameters.setPurchaseMode(getPurchaseMode());
        }
        parameters.setRetailIdRequired(AppFeatureConfig.isRetailedSupported2());
        if (contacts != null && !contacts.isEmpty()) {
            parameters.setContacts(contacts);
        }
        // A purchase for a parent uses the retail price id of the first song price in the cached
        // child info's catalog subscription, so fetchChildInfo must have succeeded beforehand.
        if (parentRefId != null) {
            parameters.setParentRefId(parentRefId);
            parameters.setRetailId(((UserSubscriptionDTO.Song_prices) AppUtils.childInfo.getCatalogSubscription()
                    .getSong_prices().get(0)).getRetail_price().getId());
        }
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                PurchaseComboResponseDTO response = (PurchaseComboResponseDTO) result;
                // Songs are refreshed before the caller hears back. The completed flag is true
                // only when the response needs no third-party consent.
                RbtConnector.refreshUserSongs(RbtConnector.this, response != null && response.getThirdpartyconsent() == null);
                String shortDescription;
                // The description comes from the subscription pricing when present, otherwise from
                // the individual pricing. Only a non-empty description records the description,
                // the time and the analytics completion.
                if (subscription != null) {
                    shortDescription = subscription.getShort_description();
                } else if (individual != null) {
                    shortDescription = individual.getShortDescription();
                } else {
                    shortDescription = null;
                }
                if (!TextUtils.isEmpty(shortDescription)) {
                    BaselineApplication application = BaselineApplication.instance;
                    AppPreferences.getInstance().setLastPurchaseDescription(shortDescription);
                    BaselineApplication sameApplication = BaselineApplication.instance;
                    AppPreferences.getInstance().setLastPurchaseTime(System.currentTimeMillis());
                    DefaultAnalyticsTracker.getInstance().onDone();
                }
                callback.onSuccess(response);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.ensureInitialized();
        ApiRequests.service.createPurchaseComboBasic(parameters, apiCallback).finish();
    }

    /**
     * Album search; the parameters match searchSongs.
     */
    public void fetchAlbums(int offset, int maxCount, List<String> languages, boolean filterLanguages, String keyword,
            ResultCallback<CategorySearchResultDTO> callback) {
        SearchAPIRequestParameters.Builder builder = new SearchAPIRequestParameters.Builder();
        builder.keyword = keyword;
        builder.offset = offset;
        builder.maxCount = maxCount;
        if (filterLanguages) {
            builder.languages = languages;
        }
        builder.categoryType = SearchCategoryType.ALBUM;
        searchWithParameters(builder.build(), callback).finish();
    }

    /**
     * Unlike fetchStringByIdCallback, errors reach the caller as the raw ErrorResponse, and the
     * request asks for the send flag with the secure-flow setting.
     */
    public void validateMsisdn(String msisdn, Callback2<String> callback) {
        boolean secureFlow = AppFeatureConfig.isSecureAuthenticationFlowEnabled();
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                String response = (String) result;
                callback.onSuccess(response);
            }

            @Override
            public void onError(ErrorResponse response) {
                callback.onError(response);
            }
        };
        ApiRequests.ensureInitialized();
        ApiRequests.validateAndSendMsisdn(msisdn, true, secureFlow, apiCallback);
    }

    /**
     * Persists the identified store and operator, then makes the store id the session authToken,
     * which isDifferentStore compares against. identifyStore calls this with nulls to clear both.
     */
    public void updateStoreIdentity(String storeId, String operatorName) {
        SharedPreferences.Editor editor = AppPreferences.getInstance().prefs.edit();
        editor.putString("store_id", storeId);
        editor.apply();
        SharedPreferences.Editor operatorEditor = AppPreferences.getInstance().prefs.edit();
        operatorEditor.putString("store_operator_name", operatorName);
        operatorEditor.apply();
        SessionHolder.getInstance().authToken = storeId;
    }

    /**
     * Sends two strings and the secure-flow flag. The result passes through StringCallbackWrapper,
     * and errors are passed to the caller raw.
     */
    public void fetchStringPairWithSign(String msisdn, String value, Callback2<String> callback) {
        boolean secureFlow = AppFeatureConfig.isSecureAuthenticationFlowEnabled();
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                String response = (String) result;
                callback.onSuccess(response);
            }

            @Override
            public void onError(ErrorResponse response) {
                callback.onError(response);
            }
        };
        ApiRequests.ensureInitialized();
        ApiRequests.service.createStringBooleanRequest(msisdn, value, secureFlow, new StringCallbackWrapper(apiCallback)).finish();
    }

    /**
     * Searches a single language at 10 results per page. The language is put in the list as given.
     */
    public void fetchChartItemByIndex(int offset, String keyword, String language, ResultCallback<ChartItemDTO> callback) {
        SearchAPIRequestParameters.Builder builder = new SearchAPIRequestParameters.Builder();
        builder.maxCount = 10;
        builder.offset = offset;
        builder.keyword = keyword;
        List<String> languages = new ArrayList<>();
        languages.add(language);
        builder.languages = languages;
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                ChartItemDTO chart = (ChartItemDTO) result;
                callback.onSuccess(chart);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        SearchAPIRequestParameters parameters = builder.build();
        ApiRequests.ensureInitialized();
        ApiRequests.service.createSearchRequest(apiCallback, parameters).finish();
    }

    /**
     * When checkSubscription is set and validateSubscription has already warned a message-plan
     * user, no request is sent. Server messages reach the caller as warnings, and errors as text.
     */
    public void fetchRingbackById(String id, boolean checkSubscription, FullCallback<RingBackToneDTO> callback) {
        if (checkSubscription && validateSubscription(callback)) {
            return;
        }
        String language = AppUtils.getDesiredApiLocale(context);
        String userLanguage = AppUtils.getDesiredApiLocale(context);
        RequestParams.Builder builder = new RequestParams.Builder();
        // The API locale fills both displayLanguage and name.
        builder.displayLanguage = language;
        builder.name = userLanguage;
        ApiRequestHelper.fetchRingBackTone(id, new RequestParams(builder), AppFeatureConfig.isSpecialCallerSupported2(),
                checkSubscription, new CallbackWithMessage() {
            @Override
            public void onSuccess(Object result) {
                RingBackToneDTO tune = (RingBackToneDTO) result;
                callback.onSuccess(tune);
            }

            @Override
            public void onMessage(String message) {
                callback.onWarning(message);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        });
    }

    /**
     * Same as fetchRingbackById, but sends a whole tone DTO instead of an id.
     */
    public void fetchRingbackAsync(RingBackToneDTO dto, boolean checkSubscription,
            FullCallback<RingBackToneDTO> callback) {
        if (checkSubscription && validateSubscription(callback)) {
            return;
        }
        String language = AppUtils.getDesiredApiLocale(context);
        String userLanguage = AppUtils.getDesiredApiLocale(context);
        RequestParams.Builder builder = new RequestParams.Builder();
        builder.displayLanguage = language;
        builder.name = userLanguage;
        RequestParams params = new RequestParams(builder);
        boolean specialCallerSupported = AppFeatureConfig.isSpecialCallerSupported2();
        CallbackWithMessage apiCallback = new CallbackWithMessage() {
            @Override
            public void onSuccess(Object result) {
                RingBackToneDTO tune = (RingBackToneDTO) result;
                callback.onSuccess(tune);
            }

            @Override
            public void onMessage(String message) {
                callback.onWarning(message);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.ensureInitialized();
        ApiRequests.service.createRingBackToneDtoRequest(dto, params, specialCallerSupported, checkSubscription, apiCallback).finish();
    }

    /**
     * Requests a contacts sync for the app account, then asks AccountManager to add an account of
     * the package's type with the "Full access" token type. AccountCallback, bound to this
     * connector, receives the result.
     */
    public void addAccount(Activity activity) {
        requestContactsSync();
        AppPreferences.getInstance().prefs.getInt("app_launch_count", 0);
        String packageName = context.getPackageName();
        AccountManager.get(context).addAccount(packageName, "Full access", null, null, activity,
                new AccountCallback(this), null);
    }

    /**
     * The message-plan check always runs here, with no flag to skip it.
     */
    public void fetchChartById(String chartId, FullCallback<ChartItemDTO> callback) {
        if (validateSubscription(callback)) {
            return;
        }
        String language = AppUtils.getDesiredApiLocale(context);
        RequestParams.Builder builder = new RequestParams.Builder();
        builder.displayLanguage = language;
        RequestParams params = new RequestParams(builder);
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                ChartItemDTO chart = (ChartItemDTO) result;
                callback.onSuccess(chart);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.service.createChartItem(chartId, apiCallback, params).finish();
    }

    public void purchaseRingback(RingBackToneDTO dto, PricingSubscriptionDTO subscription,
            PricingIndividualDTO individual, Map<String, String> contacts, Map<String, String> extraParams,
            ResultCallback<PurchaseComboResponseDTO> callback) {
        // A null referrer lets purchaseRingbackWithCutAndReferrer fall back to getUtmReferrer.
        purchaseRingbackWithReferrer(dto, subscription, individual, contacts, extraParams,
                (ServerSyncRequestDto.UTMReferrerDTO) null, callback);
    }

    /**
     * Routes a tone purchase. With the selection model off and the tone already purchased, it goes
     * to the direct path without extra parameters or referrer. Otherwise it takes the full combo
     * path. A cut tone sends its cut start, any other sends -1. A null tone fails with the general
     * error text.
     */
    public void purchaseRingbackWithReferrer(RingBackToneDTO dto, PricingSubscriptionDTO subscription,
            PricingIndividualDTO individual, Map<String, String> contacts, Map<String, String> extraParams,
            ServerSyncRequestDto.UTMReferrerDTO referrer, ResultCallback<PurchaseComboResponseDTO> callback) {
        if (dto != null) {
            if (!AppFeatureConfig.isSelectionModel2() && isInSecondList(dto.getId())) {
                if (!dto.isCut()) {
                    purchaseRingbackDirect(dto, subscription, individual, contacts, -1L, null, callback);
                } else {
                    purchaseRingbackDirect(dto, subscription, individual, contacts, dto.getCutStart(), null, callback);
                }
            } else if (!dto.isCut()) {
                purchaseRingbackWithCutAndReferrer(dto, subscription, individual, contacts, extraParams, -1L, null,
                        referrer, callback);
            } else {
                purchaseRingbackWithCutAndReferrer(dto, subscription, individual, contacts, extraParams,
                        dto.getCutStart(), null, referrer, callback);
            }
        } else {
            callback.onFailure(AppUtils.getGeneralErrorText(context));
        }
    }

    /**
     * Runs only when dummy purchase is supported and a tone is given; the outcome is not reported
     * to anyone.
     */
    public void autoPurchaseRingback(RingBackToneDTO dto, PricingSubscriptionDTO subscription,
            PricingIndividualDTO individual, Map<String, String> contacts) {
        if (AppFeatureConfig.isDummyPurchaseSupported2() && dto != null) {
            if (!dto.isCut()) {
                autoPurchaseRingbackWithCut(dto, subscription, individual, contacts, -1L, null);
            } else {
                autoPurchaseRingbackWithCut(dto, subscription, individual, contacts, dto.getCutStart(), null);
            }
        }
    }

    public void purchaseRingbackForParent(RingBackToneDTO dto, PricingSubscriptionDTO subscription,
            PricingIndividualDTO individual, Map<String, String> contacts, Map<String, String> extraParams,
            String parentRefId, ResultCallback<PurchaseComboResponseDTO> callback) {
        purchaseRingbackForParentWithReferrer(dto, subscription, individual, contacts, extraParams, parentRefId, null,
                callback);
    }

    /**
     * Same as purchaseRingbackWithReferrer, but always takes the full combo path and passes
     * parentRefId through.
     */
    public void purchaseRingbackForParentWithReferrer(RingBackToneDTO dto, PricingSubscriptionDTO subscription,
            PricingIndividualDTO individual, Map<String, String> contacts, Map<String, String> extraParams,
            String parentRefId, ServerSyncRequestDto.UTMReferrerDTO referrer,
            ResultCallback<PurchaseComboResponseDTO> callback) {
        if (dto != null) {
            if (!dto.isCut()) {
                purchaseRingbackWithCutAndReferrer(dto, subscription, individual, contacts, extraParams, -1L,
                        parentRefId, referrer, callback);
            } else {
                purchaseRingbackWithCutAndReferrer(dto, subscription, individual, contacts, extraParams,
                        dto.getCutStart(), parentRefId, referrer, callback);
            }
        } else {
            callback.onFailure(AppUtils.getGeneralErrorText(context));
        }
    }

    /**
     * Parent variant of autoPurchaseRingback; the parentRefId is passed through.
     */
    public void autoPurchaseRingbackForParent(RingBackToneDTO dto, PricingSubscriptionDTO subscription,
            PricingIndividualDTO individual, Map<String, String> contacts, String parentRefId) {
        if (AppFeatureConfig.isDummyPurchaseSupported2() && dto != null) {
            if (!dto.isCut()) {
                autoPurchaseRingbackWithCut(dto, subscription, individual, contacts, -1L, parentRefId);
            } else {
                autoPurchaseRingbackWithCut(dto, subscription, individual, contacts, dto.getCutStart(), parentRefId);
            }
        }
    }

    /**
     * Subscribes to the plan's catalog subscription id as a ringback subscription, with the
     * referrer and the current network type. A non-null answer posts ModeFlag; the callback then
     * runs before the songs are refreshed.
     */
    public void subscribeCatalogWithPlan(PricingSubscriptionDTO subscription, Map<String, String> extraParams,
            ResultCallback<UserSubscriptionDTO> callback) {
        AppFeatureConfig.isRtSupported2();
        ComboApiBillingInfoDto billingInfo = new ComboApiBillingInfoDto();
        billingInfo.setNetworkType(getAppUtility().getNetworkType());
        UserSubscriptionQueryParams.Builder builder = new UserSubscriptionQueryParams.Builder();
        builder.subscriptionId = subscription.getCatalog_subscription_id();
        builder.billingInfo = billingInfo;
        builder.type = EMode.RINGBACK;
        builder.purchaseMode = getPurchaseMode();
        builder.referrer = getUtmReferrer();
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                UserSubscriptionDTO userSubscription = (UserSubscriptionDTO) result;
                if (false && RbtConnector.this.isUserLoggedIn() && userSubscription != null) {
                    EventBus.getDefault().post(new StateFlag(true));
                }
                if (userSubscription != null) {
                    EventBus.getDefault().post(new ModeFlag(true));
                }
                callback.onSuccess(userSubscription);
                RbtConnector.refreshUserSongs(RbtConnector.this, userSubscription != null && userSubscription.getThirdpartyconsent() == null);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        UserSubscriptionQueryParams params = builder.build();
        ApiRequests.service.createUserSubscription(apiCallback, params, extraParams).finish();
    }

    /**
     * Unlike subscribeCatalogWithPlan, this sends a parentRefId but no referrer, and does not
     * refresh songs afterwards.
     */
    public void subscribeUserPlan(String subscriptionId, String parentRefId, ResultCallback<UserSubscriptionDTO> callback,
            Map<String, String> extraParams) {
        AppFeatureConfig.isRtSupported2();
        ComboApiBillingInfoDto billingInfo = new ComboApiBillingInfoDto();
        billingInfo.setNetworkType(getAppUtility().getNetworkType());
        UserSubscriptionQueryParams.Builder builder = new UserSubscriptionQueryParams.Builder();
        builder.subscriptionId = subscriptionId;
        builder.parentRefId = parentRefId;
        builder.billingInfo = billingInfo;
        builder.type = EMode.RINGBACK;
        builder.purchaseMode = getPurchaseMode();
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                UserSubscriptionDTO userSubscription = (UserSubscriptionDTO) result;
                if (false && RbtConnector.this.isUserLoggedIn() && userSubscription != null) {
                    EventBus.getDefault().post(new StateFlag(true));
                }
                if (userSubscription != null) {
                    EventBus.getDefault().post(new ModeFlag(true));
                }
                callback.onSuccess(userSubscription);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        UserSubscriptionQueryParams params = builder.build();
        ApiRequests.service.createUserSubscription(apiCallback, params, extraParams).finish();
    }

    /**
     * Main full-combo purchase. It carries the referrer, cut, purchase mode, contacts, parent
     * retail id and network type, and sends extraParams through purchaseComboWithMap.
     */
    public final void purchaseRingbackWithCutAndReferrer(RingBackToneDTO dto, PricingSubscriptionDTO subscription,
            PricingIndividualDTO individual, Map<String, String> contacts, Map<String, String> extraParams,
            long cutStart, String parentRefId, ServerSyncRequestDto.UTMReferrerDTO referrer,
            ResultCallback<PurchaseComboResponseDTO> callback) {
        AppFeatureConfig.isRtSupported2();
        PurchaseComboRequestParameters parameters = new PurchaseComboRequestParameters();
        parameters.setRingbackDTO(dto);
        parameters.setPricingIndividualDTO(individual);
        parameters.setPricingSubscriptionDTO(subscription);
        // An explicit referrer wins; otherwise getUtmReferrer is used, which is null for a
        // subscribed user.
        parameters.setReferrerDTO(referrer == null ? getUtmReferrer() : referrer);
        if (cutStart > -1L) {
            parameters.setCut_start_duration(cutStart >= 1000L ? cutStart / 1000L : 0L);
            parameters.setFullTrackFileName(dto.getFullTrackFile());
        }
        if (dto.isTallaVel()) {
            parameters.setPurchaseMode(getTallaVelPurchaseMode());
        } else {
            parameters.setPurchaseMode(getPurchaseMode());
        }
        parameters.setRetailIdRequired(AppFeatureConfig.isRetailedSupported2());
        if (contacts != null && !contacts.isEmpty()) {
            parameters.setContacts(contacts);
        }
        if (parentRefId != null) {
            parameters.setParentRefId(parentRefId);
            parameters.setRetailId(((UserSubscriptionDTO.Song_prices) AppUtils.childInfo.getCatalogSubscription()
                    .getSong_prices().get(0)).getRetail_price().getId());
        }
        ComboApiBillingInfoDto billingInfo = new ComboApiBillingInfoDto();
        billingInfo.setNetworkType(getAppUtility().getNetworkType());
        ApiRequestHelper.purchaseComboWithMap(parameters, billingInfo, extraParams, new Callback2() {
            @Override
            public void onSuccess(Object result) {
                PurchaseComboResponseDTO response = (PurchaseComboResponseDTO) result;
                if (false && RbtConnector.this.isUserLoggedIn() && response != null && response.getSubscription() != null) {
                    EventBus.getDefault().post(new StateFlag(true));
                }
                // A response that carries a subscription posts ModeFlag, as the subscribe methods
                // do.
                if (response != null && response.getSubscription() != null) {
                    EventBus.getDefault().post(new ModeFlag(true));
                }
                // Realtone purchases do not reload the user's songs.
                if (!dto.getType().equalsIgnoreCase(EMode.REALTONE.value())) {
                    RbtConnector.refreshUserSongs(RbtConnector.this, response != null && response.getThirdpartyconsent() == null);
                }
                String shortDescription = null;
                if (subscription != null) {
                    shortDescription = subscription.getShort_description();
                } else if (individual != null) {
                    shortDescription = individual.getShortDescription();
                }
                if (!TextUtils.isEmpty(shortDescription)) {
                    BaselineApplication application = BaselineApplication.instance;
                    AppPreferences.getInstance().setLastPurchaseDescription(shortDescription);
                    BaselineApplication sameApplication = BaselineApplication.instance;
                    AppPreferences.getInstance().setLastPurchaseTime(System.currentTimeMillis());
                    DefaultAnalyticsTracker.getInstance().onDone();
                }
                callback.onSuccess(response);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        });
    }

    /**
     * Profile tune purchase with a profile range and the current auth token. The retail id comes
     * from config when one is set, not from child info.
     */
    public void purchaseProfileTune(RingBackToneDTO dto, PricingSubscriptionDTO subscription,
            PricingIndividualDTO individual, Map<String, String> contacts, String profileRange, String parentRefId,
            ResultCallback<PurchaseComboResponseDTO> callback) {
        AppFeatureConfig.isRtSupported2();
        PurchaseComboRequestParameters parameters = new PurchaseComboRequestParameters();
        parameters.setRingbackDTO(dto);
        parameters.setPricingIndividualDTO(individual);
        parameters.setPricingSubscriptionDTO(subscription);
        parameters.setProfile_range(profileRange);
        parameters.setAuth_token(ApiRequestHelper.getAuthToken(context));
        parameters.setReferrerDTO(getUtmReferrer());
        if (contacts != null && !contacts.isEmpty()) {
            parameters.setContacts(contacts);
        }
        if (parentRefId != null) {
            parameters.setParentRefId(parentRefId);
        }
        if (dto.isTallaVel()) {
            parameters.setPurchaseMode(getTallaVelPurchaseMode());
        } else {
            parameters.setPurchaseMode(getPurchaseMode());
        }
        parameters.setRetailIdRequired(AppFeatureConfig.isRetailedSupported2());
        String profileRetailId = AppConfigDataManipulator.getProfileRetailId();
        if (profileRetailId != null) {
            parameters.setRetailId(profileRetailId);
        }
        ComboApiBillingInfoDto billingInfo = new ComboApiBillingInfoDto();
        billingInfo.setNetworkType(getAppUtility().getNetworkType());
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                PurchaseComboResponseDTO response = (PurchaseComboResponseDTO) result;
                if (false && RbtConnector.this.isUserLoggedIn() && response != null && response.getSubscription() != null) {
                    EventBus.getDefault().post(new StateFlag(true));
                }
                if (response != null && response.getSubscription() != null) {
                    EventBus.getDefault().post(new ModeFlag(true));
                }
                callback.onSuccess(response);
                RbtConnector.refreshUserSongs(RbtConnector.this, response != null && response.getThirdpartyconsent() == null);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.ensureInitialized();
        ApiRequests.service.createPurchaseComboMapped(parameters, apiCallback, null, billingInfo).finish();
    }

    /**
     * Shuffle purchase, sent as SHUFFLE_LIST with the tone's subtype and the playlist asset. The
     * referrer goes only with subscription pricing, and UDS pricing turns on the UDS option.
     */
    public void purchaseShuffle(RingBackToneDTO dto, PricingSubscriptionDTO subscription,
            PricingIndividualDTO individual, Map<String, String> contacts, Map<String, String> extraParams,
            UdpAssetDTO udpAsset, String parentRefId, ResultCallback<PurchaseComboResponseDTO> callback) {
        AppFeatureConfig.isRtSupported2();
        PurchaseComboRequestParameters parameters = new PurchaseComboRequestParameters();
        parameters.setType(EMode.SHUFFLE_LIST);
        parameters.setSubType(dto.getSubType());
        parameters.setUdpAssetDTO(udpAsset);
        if (subscription != null) {
            parameters.setPricingSubscriptionDTO(subscription);
            parameters.setReferrerDTO(getUtmReferrer());
        }
        parameters.setPricingIndividualDTO(individual);
        // The pricing type is compared with PricingType.UDS ignoring case. An empty or null type
        // leaves the option unset.
        if (individual != null && !TextUtils.isEmpty(individual.getType())
                && PricingType.UDS.toString().equalsIgnoreCase(individual.getType())) {
            parameters.setUdsOption(true);
        }
        if (contacts != null && !contacts.isEmpty()) {
            parameters.setContacts(contacts);
        }
        if (parentRefId != null) {
            parameters.setParentRefId(parentRefId);
            parameters.setRetailId(((UserSubscriptionDTO.Song_prices) AppUtils.childInfo.getCatalogSubscription()
                    .getSong_prices().get(0)).getRetail_price().getId());
        }
        parameters.setRetailIdRequired(AppFeatureConfig.isRetailedSupported2());
        parameters.setPurchaseMode(getPurchaseMode());
        ComboApiBillingInfoDto billingInfo = new ComboApiBillingInfoDto();
        billingInfo.setNetworkType(getAppUtility().getNetworkType());
        ApiRequestHelper.purchaseComboWithMap(parameters, billingInfo, extraParams, new Callback2() {
            @Override
            public void onSuccess(Object result) {
                PurchaseComboResponseDTO response = (PurchaseComboResponseDTO) result;
                if (false && RbtConnector.this.isUserLoggedIn() && response != null && response.getSubscription() != null) {
                    EventBus.getDefault().post(new StateFlag(true));
                }
                if (response != null && response.getSubscription() != null) {
                    EventBus.getDefault().post(new ModeFlag(true));
                }
                callback.onSuccess(response);
                RbtConnector.refreshUserSongs(RbtConnector.this, response != null && response.getThirdpartyconsent() == null);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        });
    }

    /**
     * Requests billing information for a tone purchase with the same parameters as the direct
     * path.
     */
    public final void requestRingbackBilling(RingBackToneDTO dto, PricingSubscriptionDTO subscription,
            PricingIndividualDTO individual, Map<String, String> contacts, long cutStart, String parentRefId,
            ResultCallback<ComboBillingResponse> callback) {
        PurchaseComboRequestParameters parameters = new PurchaseComboRequestParameters();
        parameters.setRingbackDTO(dto);
        parameters.setPricingIndividualDTO(individual);
        parameters.setPricingSubscriptionDTO(subscription);
        if (cutStart > -1L) {
            parameters.setCut_start_duration(cutStart >= 1000L ? cutStart / 1000L : 0L);
            parameters.setFullTrackFileName(dto.getFullTrackFile());
        }
        if (dto.isTallaVel()) {
            parameters.setPurchaseMode(getTallaVelPurchaseMode());
        } else {
            parameters.setPurchaseMode(getPurchaseMode());
        }
        parameters.setRetailIdRequired(AppFeatureConfig.isRetailedSupported2());
        if (contacts != null && !contacts.isEmpty()) {
            parameters.setContacts(contacts);
        }
        if (parentRefId != null) {
            parameters.setParentRefId(parentRefId);
            parameters.setRetailId(((UserSubscriptionDTO.Song_prices) AppUtils.childInfo.getCatalogSubscription()
                    .getSong_prices().get(0)).getRetail_price().getId());
        }
        ComboApiBillingInfoDto billingInfo = new ComboApiBillingInfoDto();
        billingInfo.setNetworkType(getAppUtility().getNetworkType());
        ApiRequestHelper.purchaseComboBasic(parameters, billingInfo, new Callback2() {
            @Override
            public void onSuccess(Object result) {
                ComboBillingResponse billing = (ComboBillingResponse) result;
                callback.onSuccess(billing);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                // Only a WALLET_PENDING error fails. Any other error answers success with null, so
                // callers must treat a null billing result as no billing information.
                if (response.getSubCode() == ErrorSubCode.WALLET_PENDING) {
                    callback.onFailure(message);
                } else {
                    callback.onSuccess(null);
                }
            }
        });
    }

    /**
     * Billing information for a plan alone; the error handling matches requestRingbackBilling.
     */
    public void requestSubscriptionBilling(PricingSubscriptionDTO subscription,
            ResultCallback<ComboBillingResponse> callback) {
        PurchaseComboRequestParameters parameters = new PurchaseComboRequestParameters();
        parameters.setPricingSubscriptionDTO(subscription);
        parameters.setPurchaseMode(getPurchaseMode());
        ComboApiBillingInfoDto billingInfo = new ComboApiBillingInfoDto();
        billingInfo.setNetworkType(getAppUtility().getNetworkType());
        ApiRequestHelper.purchaseComboBasic(parameters, billingInfo, new Callback2() {
            @Override
            public void onSuccess(Object result) {
                ComboBillingResponse billing = (ComboBillingResponse) result;
                callback.onSuccess(billing);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                if (response.getSubCode() == ErrorSubCode.WALLET_PENDING) {
                    callback.onFailure(message);
                } else {
                    callback.onSuccess(null);
                }
            }
        });
    }

    /**
     * Chooses the cut start the same way the purchase entry points do. A null tone fails with the
     * general error text.
     */
    public void requestRingbackBillingInfo(RingBackToneDTO dto, PricingSubscriptionDTO subscription,
            PricingIndividualDTO individual, Map<String, String> contacts, ResultCallback<ComboBillingResponse> callback) {
        if (dto != null) {
            if (!dto.isCut()) {
                requestRingbackBilling(dto, subscription, individual, contacts, -1L, null, callback);
            } else {
                requestRingbackBilling(dto, subscription, individual, contacts, dto.getCutStart(), null, callback);
            }
        } else {
            callback.onFailure(AppUtils.getGeneralErrorText(context));
        }
    }

    /**
     * Builds the same request as the full combo path, minus referrer and extra parameters, when
     * dummy purchase is supported. Its outcome is not reported.
     */
    public final void autoPurchaseRingbackWithCut(RingBackToneDTO dto, PricingSubscriptionDTO subscription,
            PricingIndividualDTO individual, Map<String, String> contacts, long cutStart, String parentRefId) {
        if (AppFeatureConfig.isDummyPurchaseSupported2()) {
            PurchaseComboRequestParameters parameters = new PurchaseComboRequestParameters();
            parameters.setRingbackDTO(dto);
            parameters.setPricingIndividualDTO(individual);
            parameters.setPricingSubscriptionDTO(subscription);
            if (cutStart > -1L) {
                parameters.setCut_start_duration(cutStart >= 1000L ? cutStart / 1000L : 0L);
                parameters.setFullTrackFileName(dto.getFullTrackFile());
            }
            if (dto.isTallaVel()) {
                parameters.setPurchaseMode(getTallaVelPurchaseMode());
            } else {
                parameters.setPurchaseMode(getPurchaseMode());
            }
            parameters.setRetailIdRequired(AppFeatureConfig.isRetailedSupported2());
            if (contacts != null && !contacts.isEmpty()) {
                parameters.setContacts(contacts);
            }
            if (parentRefId != null) {
                parameters.setParentRefId(parentRefId);
                parameters.setRetailId(((UserSubscriptionDTO.Song_prices) AppUtils.childInfo.getCatalogSubscription()
                        .getSong_prices().get(0)).getRetail_price().getId());
            }
            ComboApiBillingInfoDto billingInfo = new ComboApiBillingInfoDto();
            billingInfo.setNetworkType(getAppUtility().getNetworkType());
            ApiRequestHelper.purchaseComboWithMap(parameters, billingInfo, null, new Callback2() {
                @Override
                public void onSuccess(Object result) {
                    PurchaseComboResponseDTO response = (PurchaseComboResponseDTO) result;
                }

                @Override
                public void onError(ErrorResponse response) {}
            });
        }
    }

    /**
     * Profile tune variant of the automatic purchase. The configured retail id is set even when it
     * is null.
     */
    public void autoPurchaseProfileTune(RingBackToneDTO dto, PricingSubscriptionDTO subscription,
            PricingIndividualDTO individual, Map<String, String> contacts, String profileRange, String parentRefId) {
        if (AppFeatureConfig.isDummyPurchaseSupported2()) {
            PurchaseComboRequestParameters parameters = new PurchaseComboRequestParameters();
            parameters.setRingbackDTO(dto);
            parameters.setPricingIndividualDTO(individual);
            parameters.setPricingSubscriptionDTO(subscription);
            parameters.setProfile_range(profileRange);
            parameters.setAuth_token(ApiRequestHelper.getAuthToken(context));
            if (contacts != null && !contacts.isEmpty()) {
                parameters.setContacts(contacts);
            }
            if (parentRefId != null) {
                parameters.setParentRefId(parentRefId);
            }
            if (dto.isTallaVel()) {
                parameters.setPurchaseMode(getTallaVelPurchaseMode());
            } else {
                parameters.setPurchaseMode(getPurchaseMode());
            }
            parameters.setRetailIdRequired(AppFeatureConfig.isRetailedSupported2());
            parameters.setRetailId(AppConfigDataManipulator.getProfileRetailId());
            ComboApiBillingInfoDto billingInfo = new ComboApiBillingInfoDto();
            billingInfo.setNetworkType(getAppUtility().getNetworkType());
            Callback2 apiCallback = new Callback2() {
                @Override
                public void onSuccess(Object result) {
                    PurchaseComboResponseDTO response = (PurchaseComboResponseDTO) result;
                }

                @Override
                public void onError(ErrorResponse response) {}
            };
            ApiRequests.ensureInitialized();
            ApiRequests.service.createPurchaseCombo(parameters, apiCallback, null, billingInfo).finish();
        }
    }

    /**
     * Automatic catalog subscription, sent through createSubscriptionPurchase with the billing
     * info; its outcome is not reported.
     */
    public void autoSubscribe(PricingSubscriptionDTO subscription) {
        if (AppFeatureConfig.isDummyPurchaseSupported2()) {
            ComboApiBillingInfoDto billingInfo = new ComboApiBillingInfoDto();
            billingInfo.setNetworkType(getAppUtility().getNetworkType());
            UserSubscriptionQueryParams.Builder builder = new UserSubscriptionQueryParams.Builder();
            builder.subscriptionId = subscription.getCatalog_subscription_id();
            builder.billingInfo = billingInfo;
            builder.type = EMode.RINGBACK;
            builder.purchaseMode = getPurchaseMode();
            UserSubscriptionQueryParams params = builder.build();
            Callback2 apiCallback = new Callback2() {
                @Override
                public void onSuccess(Object result) {
                    PurchaseComboResponseDTO response = (PurchaseComboResponseDTO) result;
                }

                @Override
                public void onError(ErrorResponse response) {}
            };
            ApiRequests.ensureInitialized();
            ApiRequests.service.createSubscriptionPurchase(params, apiCallback, billingInfo).finish();
        }
    }

    /**
     * Chart item purchase, routed like purchaseRingbackWithReferrer. When the selection model is
     * off and the item is already purchased, it goes through createPurchaseComboBasic without
     * billing info; otherwise through purchaseComboWithMap with extraParams.
     */
    public void purchaseChartItem(ChartItemDTO dto, PricingSubscriptionDTO subscription, PricingIndividualDTO individual,
            Map<String, String> contacts, Map<String, String> extraParams, String parentRefId,
            ResultCallback<PurchaseComboResponseDTO> callback) {
        PurchaseComboRequestParameters parameters = new PurchaseComboRequestParameters();
        parameters.setChartItemDTO(dto);
        if (subscription != null) {
            parameters.setPricingSubscriptionDTO(subscription);
            parameters.setReferrerDTO(getUtmReferrer());
        }
        parameters.setPricingIndividualDTO(individual);
        parameters.setRetailIdRequired(AppFeatureConfig.isRetailedSupported2());
        if (contacts != null && !contacts.isEmpty()) {
            parameters.setContacts(contacts);
        }
        if (parentRefId != null) {
            parameters.setParentRefId(parentRefId);
            parameters.setRetailId(((UserSubscriptionDTO.Song_prices) AppUtils.childInfo.getCatalogSubscription()
                    .getSong_prices().get(0)).getRetail_price().getId());
        }
        parameters.setPurchaseMode(getPurchaseMode());
        parameters.setRetailIdRequired(AppFeatureConfig.isRetailedSupported2());
        ComboApiBillingInfoDto billingInfo = new ComboApiBillingInfoDto();
        billingInfo.setNetworkType(getAppUtility().getNetworkType());
        // The numeric chart id is turned into a string before the purchased-list lookup.
        if (!AppFeatureConfig.isSelectionModel2() && isInSecondList("" + dto.getId())) {
            Callback2 apiCallback = new Callback2() {
                @Override
                public void onSuccess(Object result) {
                    PurchaseComboResponseDTO response = (PurchaseComboResponseDTO) result;
                    callback.onSuccess(response);
                    RbtConnector.refreshUserSongs(RbtConnector.this, response != null && response.getThirdpartyconsent() == null);
                }

                @Override
                public void onError(ErrorResponse response) {
                    String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                    callback.onFailure(message);
                }
            };
            ApiRequests.ensureInitialized();
            ApiRequests.service.createPurchaseComboBasic(parameters, apiCallback).finish();
        } else {
            AppFeatureConfig.isRtSupported2();
            ApiRequestHelper.purchaseComboWithMap(parameters, billingInfo, extraParams, new Callback2() {
                @Override
                public void onSuccess(Object result) {
                    PurchaseComboResponseDTO response = (PurchaseComboResponseDTO) result;
                    if (false && RbtConnector.this.isUserLoggedIn() && response != null
                            && response.getSubscription() != null) {
                        EventBus.getDefault().post(new StateFlag(true));
                    }
                    if (response != null && response.getSubscription() != null) {
                        EventBus.getDefault().post(new ModeFlag(true));
                    }
                    callback.onSuccess(response);
                    RbtConnector.refreshUserSongs(RbtConnector.this, response != null && response.getThirdpartyconsent() == null);
                }

                @Override
                public void onError(ErrorResponse response) {
                    String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                    callback.onFailure(message);
                }
            });
        }
    }

    /**
     * Billing information for a chart item. Only WALLET_PENDING errors fail, and any other error
     * answers success with null.
     */
    public void requestChartItemBilling(ChartItemDTO dto, PricingSubscriptionDTO subscription,
            PricingIndividualDTO individual, Map<String, String> contacts, String parentRefId,
            ResultCallback<ComboBillingResponse> callback) {
        PurchaseComboRequestParameters parameters = new PurchaseComboRequestParameters();
        parameters.setChartItemDTO(dto);
        if (subscription != null) {
            parameters.setPricingSubscriptionDTO(subscription);
        }
        parameters.setPricingIndividualDTO(individual);
        parameters.setRetailIdRequired(AppFeatureConfig.isRetailedSupported2());
        if (contacts != null && !contacts.isEmpty()) {
            parameters.setContacts(contacts);
        }
        if (parentRefId != null) {
            parameters.setParentRefId(parentRefId);
            parameters.setRetailId(((UserSubscriptionDTO.Song_prices) AppUtils.childInfo.getCatalogSubscription()
                    .getSong_prices().get(0)).getRetail_price().getId());
        }
        parameters.setPurchaseMode(getPurchaseMode());
        parameters.setRetailIdRequired(AppFeatureConfig.isRetailedSupported2());
        new ComboApiBillingInfoDto().setNetworkType(getAppUtility().getNetworkType());
        ComboApiBillingInfoDto billingInfo = new ComboApiBillingInfoDto();
        billingInfo.setNetworkType(getAppUtility().getNetworkType());
        ApiRequestHelper.purchaseComboBasic(parameters, billingInfo, new Callback2() {
            @Override
            public void onSuccess(Object result) {
                ComboBillingResponse billing = (ComboBillingResponse) result;
                callback.onSuccess(billing);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                if (response.getSubCode() == ErrorSubCode.WALLET_PENDING) {
                    callback.onFailure(message);
                } else {
                    callback.onSuccess(null);
                }
            }
        });
    }

    /**
     * Billing information for a shuffle, built like purchaseShuffle but without a referrer. Errors
     * are handled as in the other billing requests.
     */
    public void requestShuffleBilling(RingBackToneDTO dto, PricingSubscriptionDTO subscription,
            PricingIndividualDTO individual, Map<String, String> contacts, UdpAssetDTO udpAsset, String parentRefId,
            ResultCallback<ComboBillingResponse> callback) {
        PurchaseComboRequestParameters parameters = new PurchaseComboRequestParameters();
        parameters.setType(EMode.SHUFFLE_LIST);
        parameters.setSubType(dto.getSubType());
        parameters.setUdpAssetDTO(udpAsset);
        if (subscription != null) {
            parameters.setPricingSubscriptionDTO(subscription);
        }
        parameters.setPricingIndividualDTO(individual);
        if (individual != null && !TextUtils.isEmpty(individual.getType())
                && PricingType.UDS.toString().equalsIgnoreCase(individual.getType())) {
            parameters.setUdsOption(true);
        }
        if (contacts != null && !contacts.isEmpty()) {
            parameters.setContacts(contacts);
        }
        if (parentRefId != null) {
            parameters.setParentRefId(parentRefId);
            parameters.setRetailId(((UserSubscriptionDTO.Song_prices) AppUtils.childInfo.getCatalogSubscription()
                    .getSong_prices().get(0)).getRetail_price().getId());
        }
        parameters.setRetailIdRequired(AppFeatureConfig.isRetailedSupported2());
        parameters.setPurchaseMode(getPurchaseMode());
        ComboApiBillingInfoDto billingInfo = new ComboApiBillingInfoDto();
        billingInfo.setNetworkType(getAppUtility().getNetworkType());
        ApiRequestHelper.purchaseComboBasic(parameters, billingInfo, new Callback2() {
            @Override
            public void onSuccess(Object result) {
                ComboBillingResponse billing = (ComboBillingResponse) result;
                callback.onSuccess(billing);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                if (response.getSubCode() == ErrorSubCode.WALLET_PENDING) {
                    callback.onFailure(message);
                } else {
                    callback.onSuccess(null);
                }
            }
        });
    }

    /**
     * Automatic chart item purchase when dummy purchase is supported; the result is not reported.
     */
    public void autoPurchaseChartItem(ChartItemDTO dto, PricingSubscriptionDTO subscription,
            PricingIndividualDTO individual, Map<String, String> contacts, String parentRefId) {
        if (AppFeatureConfig.isDummyPurchaseSupported2()) {
            PurchaseComboRequestParameters parameters = new PurchaseComboRequestParameters();
            parameters.setChartItemDTO(dto);
            if (subscription != null) {
                parameters.setPricingSubscriptionDTO(subscription);
            }
            parameters.setPricingIndividualDTO(individual);
            parameters.setRetailIdRequired(AppFeatureConfig.isRetailedSupported2());
            if (contacts != null && !contacts.isEmpty()) {
                parameters.setContacts(contacts);
            }
            if (parentRefId != null) {
                parameters.setParentRefId(parentRefId);
                parameters.setRetailId(((UserSubscriptionDTO.Song_prices) AppUtils.childInfo.getCatalogSubscription()
                        .getSong_prices().get(0)).getRetail_price().getId());
            }
            parameters.setPurchaseMode(getPurchaseMode());
            parameters.setRetailIdRequired(AppFeatureConfig.isRetailedSupported2());
            ComboApiBillingInfoDto billingInfo = new ComboApiBillingInfoDto();
            billingInfo.setNetworkType(getAppUtility().getNetworkType());
            ApiRequestHelper.purchaseComboWithMap(parameters, billingInfo, null, new Callback2() {
                @Override
                public void onSuccess(Object result) {
                    PurchaseComboResponseDTO response = (PurchaseComboResponseDTO) result;
                }

                @Override
                public void onError(ErrorResponse response) {}
            });
        }
    }

    /**
     * Automatic shuffle purchase when dummy purchase is supported; the result is not reported.
     */
    public void autoPurchaseShuffle(RingBackToneDTO dto, PricingSubscriptionDTO subscription,
            PricingIndividualDTO individual, Map<String, String> contacts, UdpAssetDTO udpAsset, String parentRefId) {
        if (AppFeatureConfig.isDummyPurchaseSupported2()) {
            PurchaseComboRequestParameters parameters = new PurchaseComboRequestParameters();
            parameters.setType(EMode.SHUFFLE_LIST);
            parameters.setSubType(dto.getSubType());
            parameters.setUdpAssetDTO(udpAsset);
            if (subscription != null) {
                parameters.setPricingSubscriptionDTO(subscription);
            }
            parameters.setPricingIndividualDTO(individual);
            if (individual != null && !TextUtils.isEmpty(individual.getType())
                    && PricingType.UDS.toString().equalsIgnoreCase(individual.getType())) {
                parameters.setUdsOption(true);
            }
            if (contacts != null && !contacts.isEmpty()) {
                parameters.setContacts(contacts);
            }
            if (parentRefId != null) {
                parameters.setParentRefId(parentRefId);
                parameters.setRetailId(((UserSubscriptionDTO.Song_prices) AppUtils.childInfo.getCatalogSubscription()
                        .getSong_prices().get(0)).getRetail_price().getId());
            }
            parameters.setRetailIdRequired(AppFeatureConfig.isRetailedSupported2());
            parameters.setPurchaseMode(getPurchaseMode());
            ComboApiBillingInfoDto billingInfo = new ComboApiBillingInfoDto();
            billingInfo.setNetworkType(getAppUtility().getNetworkType());
            ApiRequestHelper.purchaseComboWithMap(parameters, billingInfo, null, new Callback2() {
                @Override
                public void onSuccess(Object result) {
                    PurchaseComboResponseDTO response = (PurchaseComboResponseDTO) result;
                }

                @Override
                public void onError(ErrorResponse response) {}
            });
        }
    }

    /**
     * Forwards the redirect URL answer for the given URL and consent gateway request.
     */
    public void fetchConsentUrl(ResultCallback<RUrlResponseDto> callback, String url,
            CG_REQUEST request) {
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                RUrlResponseDto response = (RUrlResponseDto) result;
                callback.onSuccess(response);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.ensureInitialized();
        ApiRequests.service.createRUrl(apiCallback, url, request).finish();
    }

    /**
     * refresh is passed to the songs request, and SongsListCallback, bound to this connector,
     * handles the answer.
     */
    public void loadUserSongs(boolean refresh, ResultCallback<ListOfSongsResponseDTO> callback) {
        SongsListCallback responseCallback = new SongsListCallback(this, callback);
        ApiRequests.ensureInitialized();
        ApiRequests.service.createListOfSongs(refresh, responseCallback).finish();
    }

    /**
     * Builds UTM fields from the stored raw install referrer query. For example,
     * "utm_source=a&utm_medium=b" gives source a and medium b with no campaign. Returns null for a
     * subscribed user unless forced, and also when nothing is stored or the text yields no
     * parameters.
     */
    public final ServerSyncRequestDto.UTMReferrerDTO getUtmReferrerByFlag(boolean forceLoad) {
        ServerSyncRequestDto.UTMReferrerDTO referrer = null;
        if (!forceLoad && ApiRequestHelper.isSubscribed()) {
            return null;
        }
        BaselineApplication application = BaselineApplication.instance;
        String rawReferrer = AppPreferences.getInstance().prefs.getString("raw-data:user-referrer", null);
        if (!TextUtils.isEmpty(rawReferrer)) {
            Map<String, String> values = AppUtils.parseQueryParams(rawReferrer);
            // Any parsed parameter creates the DTO, so a referrer with no utm keys returns an
            // object with all three fields unset.
            if (values.size() > 0) {
                referrer = new ServerSyncRequestDto.UTMReferrerDTO();
                if (values.containsKey("utm_source")) {
                    referrer.setUtmSource(values.get("utm_source"));
                }
                if (values.containsKey("utm_medium")) {
                    referrer.setUtmMedium(values.get("utm_medium"));
                }
                if (values.containsKey("utm_campaign")) {
                    referrer.setUtmCampaign(values.get("utm_campaign"));
                }
            }
        }
        return referrer;
    }

    public void fetchStringPair(String first, String second, ResultCallback<String> callback) {
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                String response = (String) result;
                callback.onSuccess(response);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.ensureInitialized();
        ApiRequests.service.createTwoStringRequest(first, second, apiCallback).finish();
    }

    /**
     * A single id goes through deletePlayRule and its answer is wrapped in a one-element list.
     * Several ids, or none, go as one list request, and a ListHolder event names the affected
     * songs after the callback.
     */
    public void deletePlayRules(List<String> playRuleIds, ResultCallback<List<String>> callback) {
        if (playRuleIds.size() == 1) {
            deletePlayRule(playRuleIds.get(0), new ResultCallback() {
                @Override
                public void onSuccess(Object result) {
                    String response = (String) result;
                    callback.onSuccess(new ArrayList<String>() {
                        {
                            add(response);
                        }
                    });
                }

                @Override
                public void onFailure(String message) {
                    callback.onFailure(message);
                }
            });
            return;
        }
        List songIds = resolveSongIds(playRuleIds.toArray(new String[0]));
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                List deleted = (List) result;
                callback.onSuccess(deleted);
                RbtConnector.postSongsEventFor(RbtConnector.this, songIds);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.ensureInitialized();
        ApiRequests.service.createStringListRequest(playRuleIds, apiCallback).finish();
    }

    /**
     * FeedbackResponseCallback stands between the service and the usual adapter.
     */
    public void sendFeedback(FeedBackRequestParameters parameters, ResultCallback<String> callback) {
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                String response = (String) result;
                callback.onSuccess(response);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.ensureInitialized();
        FeedbackResponseCallback feedbackCallback = new FeedbackResponseCallback(apiCallback);
        ApiRequests.service.createFeedBack(feedbackCallback, parameters).finish();
    }

    /**
     * With useLanguage set, only the given language is sent, or none when it is null. Otherwise
     * the user's content languages are sent. An answer with no items fails with the
     * empty_chart_item text.
     */
    public void fetchDynamicChartWithItem(int offset, String chartId, boolean useLanguage, String language,
            ResultCallback<DynamicChartItemDTO> callback) {
        DynamicChartQueryParameters.Builder builder = new DynamicChartQueryParameters.Builder();
        builder.offset = offset;
        builder.maxCount = 10;
        builder.itemCount = Constants.defaultSize;
        if (useLanguage) {
            if (language != null) {
                List<String> languages = new ArrayList<>();
                languages.add(language);
                builder.chartLanguages = languages;
            }
        } else {
            BaselineApplication.instance.getApplicationContext();
            builder.chartLanguages = AppPreferences.getInstance().getContentLanguages();
        }
        builder.showContent = false;
        builder.userLanguage = AppUtils.getDesiredApiLocale(context);
        ApiRequestHelper.fetchDynamicChart(chartId, new Callback2() {
            @Override
            public void onSuccess(Object result) {
                DynamicChartItemDTO chart = (DynamicChartItemDTO) result;
                if (chart.getItems().size() > 0) {
                    callback.onSuccess(chart);
                } else {
                    callback.onFailure(RbtConnector.this.appContext.getString(R.string.empty_chart_item));
                }
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        }, builder.build());
    }

    /**
     * Like fetchUserPlaylists, but the caller chooses the page size.
     */
    public void fetchUserPlaylistsAll(int offset, int count, ResultCallback<ListOfUserDefinedPlaylistDTO> callback) {
        String countValue = String.valueOf(count);
        String offsetValue = String.valueOf(offset);
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                ListOfUserDefinedPlaylistDTO playlists = (ListOfUserDefinedPlaylistDTO) result;
                callback.onSuccess(playlists);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.ensureInitialized();
        ApiRequests.service.createUserDefinedPlaylistList(countValue, offsetValue, apiCallback).finish();
    }

    /**
     * Adds the content as a SONG with the RINGBACK_MUSICTUNE subtype and records analytics
     * operation 3. When the playlist already had items, the server's answer is returned. Otherwise
     * the playlist details are fetched first through PlaylistCallback.
     */
    public void addContentToUdp(String udpId, String udpName, int itemCount, String contentId, String contentTitle,
            String source, String detailType, ResultCallback<String> callback) {
        AddContentToUDPQueryParameters.Builder builder = new AddContentToUDPQueryParameters.Builder();
        builder.id = contentId;
        builder.type = EMode.SONG;
        Subtype subtype = new Subtype();
        subtype.setType(EModeSubType.RINGBACK_MUSICTUNE);
        builder.subtype = subtype;
        AddContentToUDPQueryParameters parameters = new AddContentToUDPQueryParameters(builder);
        // PlaylistListener keeps the caller's callback, so the PlaylistCallback built from this
        // adapter can answer it after the details load.
        Callback2 apiCallback = new PlaylistListener(callback) {
            @Override
            public void onSuccess(Object result) {
                String response = (String) result;
                DefaultAnalyticsTracker.getInstance().trackUserDefinedShuffle(3, udpId, udpName, contentId, contentTitle,
                        source, null);
                if (itemCount > 0) {
                    callback.onSuccess(response);
                } else {
                    RbtConnector.this.fetchUserDefinedPlaylist(udpId, udpName, detailType,
                            new PlaylistCallback(this, response));
                }
            }

            @Override
            public void onError(ErrorResponse response) {
                String subCode = response != null && response.getSubCode() != null ? response.getSubCode().name() : null;
                DefaultAnalyticsTracker.getInstance().trackUserDefinedShuffle(3, udpId, udpName, contentId, contentTitle,
                        source, subCode);
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.service.createAddContentToUdp(udpId, parameters, apiCallback).finish();
    }

    /**
     * Removes the content by playlist and content id and records analytics operation 4. The title
     * and source are used only for analytics.
     */
    public void removeContentFromUdp(String udpId, String udpName, String contentId, String contentTitle,
            String source, ResultCallback<String> callback) {
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                String response = (String) result;
                DefaultAnalyticsTracker.getInstance().trackUserDefinedShuffle(4, udpId, udpName, contentId, contentTitle,
                        source, null);
                callback.onSuccess(response);
            }

            @Override
            public void onError(ErrorResponse response) {
                String subCode = response != null && response.getSubCode() != null ? response.getSubCode().name() : null;
                DefaultAnalyticsTracker.getInstance().trackUserDefinedShuffle(4, udpId, udpName, contentId, contentTitle,
                        source, subCode);
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.ensureInitialized();
        ApiRequests.service.createStringPairUpdate(udpId, contentId, apiCallback).finish();
    }

    /**
     * FailureCallbackWrapper stands between the service and the usual adapter.
     */
    public void loadDefaultRingback(ResultCallback<String> callback) {
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                String response = (String) result;
                callback.onSuccess(response);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.ensureInitialized();
        ApiRequests.service.createBaseStringRequest(new FailureCallbackWrapper(apiCallback)).finish();
    }

    /**
     * Loads a dynamic chart with its content, 10 charts per page and 8 items each.
     * loadDynamicChartItem uses it for the first shuffle chart.
     */
    public void loadChartByNameWithItem(int offset, String chartId, ResultCallback<DynamicChartItemDTO> callback) {
        DynamicChartQueryParameters.Builder builder = new DynamicChartQueryParameters.Builder();
        builder.offset = offset;
        builder.maxCount = 10;
        builder.itemCount = 8;
        BaselineApplication.instance.getApplicationContext();
        builder.chartLanguages = AppPreferences.getInstance().getContentLanguages();
        builder.showContent = true;
        builder.userLanguage = AppUtils.getDesiredApiLocale(context);
        ApiRequestHelper.fetchDynamicChart(chartId, new Callback2() {
            @Override
            public void onSuccess(Object result) {
                DynamicChartItemDTO chart = (DynamicChartItemDTO) result;
                callback.onSuccess(chart);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        }, builder.build());
    }

    /**
     * Only name and language go to the server; tuneType is used only for analytics.
     */
    public void saveTuneToStore(String name, String language, String tuneType, ResultCallback<String> callback) {
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                String response = (String) result;
                DefaultAnalyticsTracker.getInstance().trackNameTuneCreation(name, language, tuneType);
                callback.onSuccess(response);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.ensureInitialized();
        ApiRequests.service.createLinkedStringRequest(name, language, apiCallback).finish();
    }

    public synchronized void addRecentSong(String songId) {
        // No source or tone is passed, so no preview is tracked for this call.
        addRecentSongWithTracking(null, songId, true, null);
    }

    /**
     * Keeps up to ten recent song ids, oldest first, with a parallel list of play times. A
     * replayed song moves to the end unless it sits at position 8 or later, where it is left as it
     * is. The method posts a RecentSongEvent and may track a preview for analytics.
     */
    public synchronized void addRecentSongWithTracking(String source, String songId, boolean fromPreview,
            RingBackToneDTO dto) {
        List<String> recentSongs = AppPreferences.getInstance().getRecentSongs();
        List recentTimes = AppPreferences.getInstance().getRecentSongTimes();
        if (recentSongs == null) {
            recentSongs = new ArrayList<>();
        }
        // Older stored lists without times get the current time for every song, so both lists stay
        // the same length.
        if (recentTimes == null || recentTimes.size() < 1) {
            recentTimes = new ArrayList<>();
            if (recentSongs.size() > 0) {
                String[] times = new String[recentSongs.size()];
                Arrays.fill(times, String.valueOf(System.currentTimeMillis()));
                recentTimes.addAll(Arrays.asList(times));
            }
        }
        int previousIndex;
        long previousTime;
        if (!recentSongs.contains(songId)) {
            previousIndex = -1;
            previousTime = 0L;
        } else {
            // A song already near the newest end, at index 8 or 9 of a full list, returns without
            // any change, event or tracking.
            if (recentSongs.indexOf(songId) > 7) {
                return;
            }
            previousIndex = recentSongs.indexOf(songId);
            recentSongs.remove(previousIndex);
            // Removes the time at the same index, so the two lists stay aligned.
            previousTime = Long.parseLong((String) recentTimes.remove(previousIndex));
        }
        // Keep at most ten entries, dropping the oldest one
        if (recentSongs.size() == 10) {
            recentSongs.remove(0);
        }
        if (recentTimes.size() == 10) {
            recentTimes.remove(0);
        }
        recentSongs.add(songId);
        recentTimes.add(String.valueOf(System.currentTimeMillis()));
        AppPreferences.getInstance().setRecentSongs(recentSongs);
        AppPreferences.getInstance().setRecentSongTimes(recentTimes);
        // Posted for new songs (index -1) and for moved songs, except one that was the oldest
        // entry at index 0.
        if (previousIndex != 0) {
            EventBus.getDefault().post(new RecentSongEvent(songId));
        }
        // A new song has a previous time of 0, so the elapsed-time test passes. A replayed song is
        // tracked only when its last play was at least 10 seconds ago. Both cases also need a
        // source and a tone.
        if (previousTime >= 0L && (System.currentTimeMillis() - previousTime) / 1000L >= 10L
                && !TextUtils.isEmpty(source) && dto != null) {
            DefaultAnalyticsTracker.getInstance().trackPreview(source, fromPreview, dto);
        }
    }

    /**
     * Builds a signed MP3 URL for the tone's full track. The signature is an HMAC, from
     * AppUtils.getSigningKey, over a list of the time, reference id, content code, fixed fields,
     * device model and track details. Returns null when the base URL is empty or signing throws.
     */
    public String buildSignedTrackUrl(RingBackToneDTO dto, int position, int contentCode, int retryCount,
            int previewMode, String source) {
        Context currentContext = this.context;
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // The stored server offset is subtracted from the device clock, so the timestamp follows
        // server time in GMT.
        if (AppPreferences.getInstance().getServerTimeDiff() != null) {
            calendar.setTimeInMillis(System.currentTimeMillis()
                    - Long.parseLong(AppPreferences.getInstance().getServerTimeDiff()));
        } else {
            calendar.setTimeInMillis(System.currentTimeMillis());
        }
        long dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        long hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        // Seconds elapsed since the start of the year, in server time
        String timestamp = Long.toString(calendar.get(Calendar.MINUTE) * 60L
                + (hourOfDay * 3600L + (dayOfYear - 1L) * 86400L) + calendar.get(Calendar.SECOND));
        String model;
        try {
            model = Build.MODEL;
        } catch (Exception e) {
            e.printStackTrace();
            model = "Android";
        }
        List params = new ArrayList<>();
        String madeReferenceId = dto.getFullTrack().getMadeReferenceId();
        // Drops everything from the first dot, for example "abc.mp3" becomes "abc".
        String referenceId = madeReferenceId.contains(".") ? madeReferenceId.split("\\.")[0] : madeReferenceId;
        params.add(timestamp);
        params.add(referenceId);
        params.add(Integer.toString(contentCode));
        params.add("000000000000");
        params.add("SIGNING_SALT_PLACEHOLDER");
        params.add(model);
        params.add("3.1.6.12");
        String fullDuration = String.valueOf(30000L);
        // previewMode 1 selects 3000, and any other value selects 30000.
        params.add(previewMode == 1 ? String.valueOf(3000L) : fullDuration);
        params.add("baseline2.0Android#ringtone#" + dto.getAlbumName() + "#" + dto.getPrimaryArtistName() + "#"
                + dto.getLabelName());
        String url = null;
        try {
            String signature = HmacUtils.sign(AppUtils.getSigningKey(currentContext), params);
            String baseUrl = ServerConfig.trackBaseUrl;
            // A non-empty made context is inserted as an extra path segment with a trailing slash,
            // between the base URL and the signature.
            if (!TextUtils.isEmpty(dto.getFullTrack().getMadeContext())) {
                baseUrl = baseUrl.concat(dto.getFullTrack().getMadeContext() + "/");
            }
            if (baseUrl != null && !baseUrl.isEmpty()) {
                url = baseUrl + signature.concat(".mp3");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Maps play rule ids to song ids through the cached songs. Each id takes its first match among
     * ringback tones, then among chart items. Entries without a play rule are skipped through the
     * caught NullPointerException. Ids with no match add nothing, so the result can be shorter
     * than the input.
     */
    public final List<String> resolveSongIds(String... playRuleIds) {
        List<String> songIds = new ArrayList<>();
        ListOfSongsResponseDTO songs = AppUtils.songs;
        if (playRuleIds != null && songs != null) {
            for (String playRuleId : playRuleIds) {
                boolean found;
                // The labelled block lets a ringback match skip the chart-item search. Falling out
                // of the block sets found to false.
                search: {
                    if (songs.getRingBackToneDTOS() != null) {
                        for (RingBackToneDTO dto : songs.getRingBackToneDTOS()) {
                            try {
                                if (dto.getPlayRuleDTO().getId().equals(playRuleId)) {
                                    songIds.add(dto.getId());
                                    found = true;
                                    break search;
                                }
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    found = false;
                }
                if (!found && songs.getChartItemDTO() != null) {
                    for (ChartItemDTO dto : songs.getChartItemDTO()) {
                        try {
                            if (dto.getPlayRuleDTO().getId().equals(playRuleId)) {
                                songIds.add(String.valueOf(dto.getId()));
                                break;
                            }
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return songIds;
    }

    /**
     * Posts a ListHolder(false, ids) on the default EventBus. A null list posts nothing.
     */
    public final void postSongsEvent(List<String> songIds) {
        if (songIds != null) {
            EventBus.getDefault().post(new ListHolder(false, songIds));
        }
    }

    /**
     * Reloads the user's songs through loadZendaNixSongs, so auto profile markings are
     * refreshed as well. completed is false while the purchase waits for third-party consent.
     */
    public static void refreshUserSongs(RbtConnector connector, boolean completed) {
        // The flag is set before the reload starts, so SongsRefreshCallback can read it.
        connector.purchaseCompleted = completed;
        connector.loadZendaNixSongs(new SongsRefreshCallback(connector));
    }

    /**
     * Answers callback with the availability last fetched and returns true, when it was fetched
     * for this playlist, user and display language. Otherwise returns false without calling back.
     */
    public boolean handleFromCache(String udpId, FullCallback<List<AvailabilityDTO>> callback) {
        List<AvailabilityDTO> cached = availability;
        if (cached == null || !getAvailabilityKey(udpId).equals(availabilityKey)) {
            return false;
        }
        callback.onSuccess(cached);
        return true;
    }

    /**
     * What an availability answer depends on: the playlist, and the user id and display language
     * the request is sent with.
     */
    public List<String> getAvailabilityKey(String udpId) {
        String userId = AppUtils.getUserInfo() != null ? AppUtils.getUserInfo().getId() : null;
        return Arrays.asList(udpId, userId, AppUtils.getDesiredApiLocale(context));
    }

    /**
     * Lets ApiRequests.sortPricing split the prices and relays both lists to the caller's
     * listener.
     */
    public void checkPricingAvailability(List<PricingIndividualDTO> prices, PricingListener listener) {
        ApiRequests.sortPricing(prices, new PricingListener() {
            @Override
            public void onPricingLoaded(List<PricingIndividualDTO> available) {
                listener.onPricingLoaded(available);
            }

            @Override
            public void onPricingUpdated(List<PricingIndividualDTO> unavailable) {
                listener.onPricingUpdated(unavailable);
            }
        });
    }

    /**
     * With family support on, the checks run in order: a subscribed family parent, then a family
     * child whether subscribed or not, then not subscribed, then subscribed. With family support
     * off, the answer is subscribed. The cached subscription's class of service must be set.
     */
    public void resolveFamilyRole(SubscriptionStatusListener listener) {
        if (AppFeatureConfig.isFamilyAndFriendsSupported2()) {
            String classOfService = AppUtils.getUserSubscription().getClass_of_service();
            if (ApiRequestHelper.isSubscribed()
                    && classOfService.equalsIgnoreCase(FAMILY_AND_FRIENDS.FAMILY_PARENT.toString())) {
                listener.onFamilyParent(true);
            } else if (classOfService.equalsIgnoreCase(FAMILY_AND_FRIENDS.FAMILY_CHILD.toString())) {
                listener.onFamilyChild(true);
            } else if (!ApiRequestHelper.isSubscribed()) {
                listener.onNotSubscribed(true);
            } else {
                listener.onSubscribed(true);
            }
        } else {
            listener.onSubscribed(true);
        }
    }

    /**
     * Maps ApiRequestHelper's subscription status onto the caller's family roles. Subscribed
     * becomes regular; not subscribed becomes child when child info is cached and regular
     * otherwise. With family support off, the answer is regular.
     */
    public void checkFamilyStatus(FamilyRoleListener listener) {
        if (AppFeatureConfig.isFamilyAndFriendsSupported2()) {
            ApiRequestHelper.notifySubscriptionStatus(AppUtils.getUserSubscription().getClass_of_service(),
                    new SubscriptionStatusListener() {
                @Override
                public void onFamilyChild(boolean value) {
                    listener.onFamilyChild(value);
                }

                @Override
                public void onSubscribed(boolean value) {
                    listener.onRegular(value);
                }

                @Override
                public void onFamilyParent(boolean value) {
                    listener.onFamilyParent(value);
                }

                @Override
                public void onNotSubscribed(boolean value) {
                    if (RbtConnector.this.getChildInfo() != null) {
                        listener.onFamilyChild(value);
                    } else {
                        listener.onRegular(value);
                    }
                }
            });
        } else {
            listener.onRegular(true);
        }
    }

    /**
     * Sends the child's MSISDN and forwards the operation result.
     */
    public void createChildOperation(String childMsisdn, ResultCallback<ChildOperationResponseDTO> callback) {
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                ChildOperationResponseDTO operation = (ChildOperationResponseDTO) result;
                callback.onSuccess(operation);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.service.createChildOperationByName(apiCallback, childMsisdn).finish();
    }

    /**
     * Automatic plan subscription with a parentRefId when dummy purchase is supported; the outcome
     * is not reported.
     */
    public void autoSubscribeUserPlan(String subscriptionId, String parentRefId) {
        if (AppFeatureConfig.isDummyPurchaseSupported2()) {
            ComboApiBillingInfoDto billingInfo = new ComboApiBillingInfoDto();
            billingInfo.setNetworkType(getAppUtility().getNetworkType());
            UserSubscriptionQueryParams.Builder builder = new UserSubscriptionQueryParams.Builder();
            builder.subscriptionId = subscriptionId;
            builder.parentRefId = parentRefId;
            builder.billingInfo = billingInfo;
            builder.type = EMode.RINGBACK;
            builder.purchaseMode = getPurchaseMode();
            UserSubscriptionQueryParams params = builder.build();
            Callback2 apiCallback = new Callback2() {
                @Override
                public void onSuccess(Object result) {
                    PurchaseComboResponseDTO response = (PurchaseComboResponseDTO) result;
                }

                @Override
                public void onError(ErrorResponse response) {}
            };
            ApiRequests.ensureInitialized();
            ApiRequests.service.createSubscriptionPurchase(params, apiCallback, billingInfo).finish();
        }
    }

    /**
     * Refreshes the app utility and records a set-confirm analytics event with its network type. A
     * null utility or null content fails with the text given for a null error and leaves the cache
     * unchanged.
     */
    public void loadAppUtilityForPurchase(String source, Object content, PricingSubscriptionDTO subscription,
            PricingIndividualDTO individual, Map<String, String> contacts, ResultCallback<AppUtilityDTO> callback) {
        ApiRequestHelper.fetchAppUtility(new Callback2() {
            @Override
            public void onSuccess(Object result) {
                AppUtilityDTO utility = (AppUtilityDTO) result;
                if (utility != null && content != null) {
                    RbtConnector.this.appUtility = utility;
                    DefaultAnalyticsTracker.getInstance().trackSetConfirm(source, utility.getNetworkType(), content,
                            subscription, individual, contacts);
                    callback.onSuccess(utility);
                } else {
                    callback.onFailure(AppUtils.getErrorText(RbtConnector.this.appContext, (ErrorResponse) null));
                }
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        });
    }

    /**
     * Same as loadAppUtilityForPurchase but passes the screen name to analytics and has no null
     * check on the utility or content.
     */
    public void loadAppUtilityForPurchaseWithSource(String source, String screen, Object content,
            PricingSubscriptionDTO subscription, PricingIndividualDTO individual, Map<String, String> contacts,
            ResultCallback<AppUtilityDTO> callback) {
        ApiRequestHelper.fetchAppUtility(new Callback2() {
            @Override
            public void onSuccess(Object result) {
                AppUtilityDTO utility = (AppUtilityDTO) result;
                RbtConnector.this.appUtility = utility;
                DefaultAnalyticsTracker.getInstance().trackSetConfirmWithPurchaseType(source, utility.getNetworkType(), screen,
                        content, subscription, individual, contacts);
                callback.onSuccess(utility);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        });
    }

    /**
     * Sends only the enabled flag through UserShuffleWrapper; source is used only for analytics.
     */
    public void updateShuffleStatus(String source, boolean enabled,
            ResultCallback<UpdateUserDefinedShuffleResponseDTO> callback) {
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                UpdateUserDefinedShuffleResponseDTO response = (UpdateUserDefinedShuffleResponseDTO) result;
                DefaultAnalyticsTracker.getInstance().trackPersonalizedShuffleState(source, enabled);
                callback.onSuccess(response);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.service.createUserDefinedShuffleUpdate(enabled, new UserShuffleWrapper(apiCallback)).finish();
    }

    /**
     * True when exactly one pricing carries a catalog subscription id; subscription pricing falls
     * back to its own id. Already purchased content with the selection model off gives false, and
     * so does passing both pricings or neither.
     */
    public boolean hasPurchasePlan(String contentId, PricingSubscriptionDTO subscription, PricingIndividualDTO individual) {
        boolean directPurchase = AppFeatureConfig.isSelectionModel2();
        if (!directPurchase && isInSecondList(contentId)) {
            return false;
        }
        String subscriptionId = null;
        if (individual != null && subscription == null) {
            subscriptionId = individual.getCatalogSubscriptionId();
        }
        if (individual == null && subscription != null) {
            subscriptionId = subscription.getCatalog_subscription_id();
            if (subscriptionId == null) {
                subscriptionId = subscription.getId();
            }
        }
        return subscriptionId != null;
    }

    /**
     * Loads the configured free-tune chart without content and marks every returned tune free
     * before answering. An empty answer fails with the empty_chart_item text.
     */
    public void fetchFreeTuneChart(int offset, ResultCallback<DynamicChartItemDTO> callback) {
        DynamicChartQueryParameters.Builder builder = new DynamicChartQueryParameters.Builder();
        builder.offset = offset;
        builder.maxCount = 10;
        builder.itemCount = Constants.defaultSize;
        BaselineApplication.instance.getApplicationContext();
        builder.chartLanguages = AppPreferences.getInstance().getContentLanguages();
        builder.showContent = false;
        builder.userLanguage = AppUtils.getDesiredApiLocale(context);
        ApiRequestHelper.fetchDynamicChart(getFreeTuneChartId(), new Callback2() {
            @Override
            public void onSuccess(Object result) {
                DynamicChartItemDTO chart = (DynamicChartItemDTO) result;
                if (chart.getItems().size() > 0) {
                    for (RingBackToneDTO tune : chart.getItems()) {
                        tune.setFree(true);
                    }
                    callback.onSuccess(chart);
                } else {
                    callback.onFailure(RbtConnector.this.appContext.getString(R.string.empty_chart_item));
                }
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        }, builder.build());
    }

    /**
     * A user on the MESSAGE plan is blocked. The callback gets a warning with the status action's
     * disabled message, or null when there is none, and true tells the caller to stop.
     */
    public boolean validateSubscription(FullCallback callback) {
        if (AppUtils.getUserSubscription() != null
                && AppUtils.getUserSubscription().getUserPlanType().equals(UserPlanType.MESSAGE)) {
            if (callback != null) {
                UserStatusActionDataModel model = getUserStatusAction();
                callback.onWarning(model != null ? model.getSetDisabledMessage() : null);
            }
            return true;
        }
        return false;
    }

    public void identifyStore(String msisdn, ParamCallback<ErrorResponse, StoreIdentificationResponseDTO> callback) {
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                StoreIdentificationResponseDTO response = (StoreIdentificationResponseDTO) result;
                callback.onSuccess(response);
            }

            @Override
            public void onError(ErrorResponse response) {
                // These five codes mean the number's store cannot be used. The app then forgets
                // the identified store, operator name, operator info, saved and temporary store
                // ids, and the session authToken.
                if (response.getCode() == ErrorCode.operator_not_supported
                        || response.getCode() == ErrorCode.OPERATOR_NOT_SUPPORTED
                        || response.getCode() == ErrorCode.CIRCLE_NOT_SUPPORTED
                        || response.getCode() == ErrorCode.STORE_NOT_CONFIGURED
                        || response.getCode() == ErrorCode.RESOURCE_FORBIDDEN) {
                    Context currentContext = RbtConnector.this.context;
                    AppPreferences.getInstance().setStoreIdentified(false);
                    Context sameContext = RbtConnector.this.context;
                    AppPreferences.getInstance().setOperatorName((String) null);
                    OperatorInfoHolder.getInstance().setOperatorInfo(null);
                    RbtConnector.this.updateStoreIdentity((String) null, (String) null);
                    RbtConnector.this.saveTempStoreId((String) null, (String) null);
                }
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                // The caller gets both the raw response with its text and a plain failure, in that
                // order.
                callback.onResult(response, message);
                callback.onFailure(message);
            }
        };
        ApiRequests.service.createStoreIdentification(msisdn, apiCallback).finish();
    }

    /**
     * Returns whether the cached subscription or gift info marks the user as a family child. With a
     * listener, the child info is also asked of the server: a child holding a gifted plan gets
     * onEnabledChanged, any other user onVisibilityChanged, and a failed lookup
     * onSelectionChanged.
     */
    public boolean checkFamilyRole(FlagListener listener) {
        GetChildInfoResponseDTO cachedChildInfo = getChildInfo();
        UserSubscriptionDTO subscription = AppUtils.getUserSubscription();
        // && binds tighter than ||, so either cached child info with a catalog subscription or a
        // FAMILY_CHILD class of service makes the user a child.
        boolean familyChild = cachedChildInfo != null && cachedChildInfo.getCatalogSubscription() != null
                || subscription != null
                && FAMILY_AND_FRIENDS.FAMILY_CHILD.toString().equalsIgnoreCase(subscription.getClass_of_service());
        if (listener != null) {
            FeatureConfigDTO featureConfig = getFeatureConfig();
            // With family support off, the listener gets onVisibilityChanged and no server call is
            // made.
            if (featureConfig == null || !featureConfig.isFamilyAndFriendsSupported()) {
                listener.onVisibilityChanged(true);
                return familyChild;
            }
            fetchChildInfo(new ResultCallback<GetChildInfoResponseDTO>() {
                @Override
                public void onSuccess(GetChildInfoResponseDTO childInfo) {
                    if (childInfo != null && childInfo.getCatalogSubscription() != null) {
                        listener.onEnabledChanged(true);
                    } else {
                        listener.onVisibilityChanged(true);
                    }
                }

                @Override
                public void onFailure(String message) {
                    listener.onSelectionChanged(false);
                }
            });
        }
        return familyChild;
    }

    /**
     * Refreshes the user's subscription from the server, then reports onEnabledChanged when the
     * server holds an active or pending subscription, onVisibilityChanged when it does not, and
     * onSelectionChanged when the refresh failed.
     */
    public void addFlagListener(FlagListener listener) {
        fetchStoreString(new ResultCallback<String>() {
            @Override
            public void onSuccess(String status) {
                // fetchStoreString has refreshed the subscription, so isSubscribed reflects the
                // server's latest answer.
                if (ApiRequestHelper.isSubscribed()) {
                    listener.onEnabledChanged(true);
                } else {
                    listener.onVisibilityChanged(true);
                }
            }

            @Override
            public void onFailure(String message) {
                listener.onSelectionChanged(false);
            }
        });
    }

    /**
     * Reloads the parent's gift info: onEnabledChanged when the load starts, onVisibilityChanged
     * when it fails, and onSelectionChanged once getParentInfo holds the new children. Unlike
     * fetchParentInfo it sends no gifter_info_refresh_intent, since the listeners of that broadcast
     * call back here.
     */
    public void addChildCountListener(FlagListener listener) {
        // Sent before the request, so the listener can show progress.
        listener.onEnabledChanged(true);
        ApiRequests.ensureInitialized();
        ApiRequests.service.createParentInfo(new Callback2() {
            @Override
            public void onSuccess(Object result) {
                AppUtils.setParentInfo((GetParentInfoResponseDTO) result);
                listener.onSelectionChanged(true);
            }

            @Override
            public void onError(ErrorResponse response) {
                AppUtils.parentInfo = null;
                listener.onVisibilityChanged(false);
            }
        }).finish();
    }

    /**
     * Overload that sends no extra parameters.
     */
    public void subscribeUserPlan(String subscriptionId, String parentRefId, ResultCallback<UserSubscriptionDTO> callback) {
        subscribeUserPlan(subscriptionId, parentRefId, callback, null);
    }

    /**
     * Asks for the plan list in the API locale and forwards it as received.
     */
    public void fetchPlans(ResultCallback<List<PricingSubscriptionDTO>> callback) {
        Callback2 apiCallback = new Callback2() {
            @Override
            public void onSuccess(Object result) {
                List plans = (List) result;
                callback.onSuccess(plans);
            }

            @Override
            public void onError(ErrorResponse response) {
                String message = AppUtils.getErrorText(RbtConnector.this.appContext, response);
                callback.onFailure(message);
            }
        };
        ApiRequests.ensureInitialized();
        ApiRequests.service.createPricingSubscriptionList(apiCallback, AppUtils.getDesiredApiLocale(context)).finish();
    }

    /**
     * Refreshes the cached subscription. Without a callback, screens are told through
     * postRefreshEvent once the server has answered.
     */
    public void updateUserStatus(ResultCallback<String> callback) {
        // With a callback, this is fetchStoreString alone, and no refresh event is posted.
        if (callback != null) {
            fetchStoreString(callback);
            return;
        }
        fetchStoreString(new ResultCallback<String>() {
            @Override
            public void onSuccess(String status) {
                postRefreshEvent();
            }

            @Override
            public void onFailure(String message) {
                RbtConnector.getLogTag();
                String logMessage = "updateUserStatus failed " + message;
                AppState.log();
            }
        });
    }

    /**
     * Unsubscribe needs the feature flag and an ACTIVE subscription.
     */
    public boolean canUnsubscribe() {
        FeatureConfigDTO featureConfig = getFeatureConfig();
        return featureConfig != null && featureConfig.isUnsubscribeSupported() && isUserActive();
    }

    /**
     * True when personalized shuffle is supported and the server sent the user's UDS opt-in.
     */
    public boolean hasShuffleSettings() {
        FeatureConfigDTO featureConfig = getFeatureConfig();
        UserSubscriptionDTO subscription = AppUtils.getUserSubscription();
        return featureConfig != null && featureConfig.isPersonalizedShuffleSupported() && subscription != null
                && subscription.getExtra_info() != null && subscription.getExtra_info().getUDS_OPTIN() != null;
    }

    /**
     * True for one of the system shuffles listed under the shuffle chart that has been loaded.
     */
    public boolean isSystemPlaylist(String udpId) {
        return udpId != null && systemShuffleIds.contains(udpId);
    }

    /**
     * Reads the special caller flag from the feature config; false without config.
     */
    public boolean isCallerChoiceSupported() {
        FeatureConfigDTO featureConfig = getFeatureConfig();
        return featureConfig != null && featureConfig.isSpecialCallerSupported();
    }

    /**
     * Sharing needs both the feature flag and share content in the config.
     */
    public boolean isShareEnabled() {
        FeatureConfigDTO featureConfig = getFeatureConfig();
        return featureConfig != null && featureConfig.isShareContentSupported() && getShareContent() != null;
    }

    /**
     * False without feature config.
     */
    public boolean isUpgradeEligible() {
        FeatureConfigDTO featureConfig = getFeatureConfig();
        return featureConfig != null && featureConfig.isPlansUpgradeSupported();
    }

    /**
     * True when the config's song suggestion flag is "true", compared without case.
     */
    public boolean isRecommendationEnabled() {
        RecommendationConfigDTO config = AppConfigDataManipulator.getRecommendationConfigDTO();
        return config != null && config.getSuggestions() != null && config.getSuggestions().getSongSuggestion() != null
                && "true".equalsIgnoreCase(config.getSuggestions().getSongSuggestion().getSupported());
    }

    /**
     * Records the purchase about to be made. The completed flag is cleared here and set again only
     * by a purchase the server confirmed (see refreshUserSongs).
     */
    public void setPendingPurchase(RingBackToneDTO dto, PricingSubscriptionDTO subscription,
            PricingIndividualDTO individual, Map<String, String> contacts, String parentRefId) {
        pendingTune = dto;
        pendingSubscription = subscription;
        pendingIndividual = individual;
        pendingContacts = contacts;
        pendingParentRefId = parentRefId;
        purchaseCompleted = false;
    }

    /**
     * Stores serviceId as the pendingParentRefId, through setPendingPurchase, and records the
     * source.
     */
    public void setPurchaseDetails(RingBackToneDTO dto, PricingSubscriptionDTO subscription,
            PricingIndividualDTO individual, Map<String, String> contacts, String source, String serviceId) {
        setPendingPurchase(dto, subscription, individual, contacts, serviceId);
        pendingSource = source;
    }

    public boolean isPurchaseCompleted() {
        return purchaseCompleted;
    }

    public void setPendingLoginAction(Intent action) {
        pendingLoginAction = action;
    }

    public Intent getPendingLoginAction() {
        return pendingLoginAction;
    }

    /**
     * A connector callback that keeps the caller's listener, so helper callbacks can report to it.
     */
    public abstract static class PlaylistListener implements Callback2 {
        public final ResultCallback listener;

        public PlaylistListener(ResultCallback listener) {
            this.listener = listener;
        }
    }

    /**
     * Holds the caller's callback in the same way as PlaylistListener, for dynamic chart
     * callbacks.
     */
    public abstract static class DynamicChartListener implements Callback2 {
        public final ResultCallback listener;

        public DynamicChartListener(ResultCallback listener) {
            this.listener = listener;
        }
    }

    /**
     * Base for song-list ResultCallbacks that need both the connector and the caller's callback.
     */
    public abstract static class SongsListListener implements ResultCallback {
        public final RbtConnector connector;
        public final ResultCallback listener;

        public SongsListListener(RbtConnector connector, ResultCallback listener) {
            this.connector = connector;
            this.listener = listener;
        }
    }

    public static String getLogTag() {
        return "RbtConnector";
    }
}
