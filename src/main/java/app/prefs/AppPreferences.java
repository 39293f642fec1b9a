/*
 * Wraps a single private SharedPreferences file behind a lazily created singleton and typed
 * getters and setters, many of them aliases that read or write the same key under another name.
 * Each write goes through a small helper that opens its own editor and calls apply, so the new
 * value is visible in memory at once while the disk write happens in the background. Lists are
 * kept as Gson JSON text and read back as ArrayList<String>, with a missing or empty value giving
 * an empty list. The access token is not kept in this file; it is read from AuthPrefs.
 */
package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.rbt.baseline.application.BaselineApplication;

import java.util.ArrayList;
import java.util.List;

import app.tones.sdk.client.prefs.AuthPrefs;

/**
 * All values live in the private "app_preferences" file. prefs, preferences and sharedPreferences
 * are the same SharedPreferences. Lists are stored as JSON arrays of strings.
 */
public class AppPreferences {

    /**
     * Set by getInstance; building an AppPreferences directly makes a separate wrapper over the
     * same file.
     */
    public static AppPreferences instance;
    public SharedPreferences prefs;
    public SharedPreferences preferences;
    public SharedPreferences sharedPreferences;

    public AppPreferences(Context context) {
        prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
        preferences = prefs;
        sharedPreferences = prefs;
    }

    /**
     * BaselineApplication.instance must already be set on the first call, because the constructor
     * calls getSharedPreferences on it.
     */
    public static AppPreferences getInstance() {
        if (instance == null) {
            instance = new AppPreferences(BaselineApplication.instance);
        }
        return instance;
    }

    /**
     * Each call is its own commit, so several puts in a row are several separate apply calls
     * rather than one batch.
     */
    private void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    private void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    private void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    /**
     * A null list is written as a null string, which the editor treats as removing the key, so
     * getList then returns an empty list; for example ["en","hi"] is stored as the text
     * ["en","hi"].
     */
    private void putList(String key, List<String> list) {
        putString(key, list == null ? null : new Gson().toJson(list));
    }

    /**
     * Text that is not a JSON array of strings makes Gson throw, and nothing here catches it.
     */
    private List<String> getList(String key) {
        String json = prefs.getString(key, null);
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        // The anonymous TypeToken subclass keeps the generic element type so that Gson builds
        // Strings.
        List<String> list = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
        // Gson returns null for the JSON text null, so this fallback also yields an empty list.
        return list != null ? list : new ArrayList<>();
    }

    // Login and identity

    public boolean isLoggedIn() {
        return prefs.getBoolean("is_user_logged_in", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        putBoolean("is_user_logged_in", loggedIn);
    }

    // The login state, under the names its readers use.

    public boolean isUserLoggedIn() {
        // This alias and the six after it all read is_user_logged_in, so a single setLoggedIn call
        // changes all of them.
        return isLoggedIn();
    }

    public boolean isRegistered() {
        return isLoggedIn();
    }

    public boolean isUserRegistered() {
        return isLoggedIn();
    }

    public boolean isUserActive() {
        return isLoggedIn();
    }

    public boolean isHomeRedirectEnabled() {
        return isLoggedIn();
    }

    public boolean isFirstStepDone() {
        return isLoggedIn();
    }

    public boolean isOnboardingDone() {
        return isLoggedIn();
    }

    /**
     * Null until a number is saved; saveMobileNumber and getRegisteredMsisdn use this same key.
     */
    public String getMsisdn() {
        return prefs.getString("user_msisdn", null);
    }

    public void setMsisdn(String msisdn) {
        putString("user_msisdn", msisdn);
    }

    public void saveMobileNumber(String msisdn) {
        setMsisdn(msisdn);
    }

    public String getRegisteredMsisdn() {
        return getMsisdn();
    }

    public String getEmail() {
        return prefs.getString("user_email", null);
    }

    public String getAccessToken() {
        // Defaults to an empty string rather than null, unlike the other string getters in this
        // class.
        return AuthPrefs.getInstance(BaselineApplication.instance).prefs.getString("auth_token", "");
    }

    public void setLoginTime(long time) {
        putLong("logged_in_time_stamp", time);
    }

    public void setLoginPending(boolean pending) {
        putBoolean("app_login_pending", pending);
    }

    public void setNumberChanged(boolean changed) {
        putBoolean("app_number_changed", changed);
    }

    public void setAutoLogin(boolean autoLogin) {
        putBoolean("app_auto_login", autoLogin);
    }

    public void setRefreshRequired(boolean required) {
        putBoolean("app_refresh_required", required);
    }

    public void setOldAppDataRead(boolean read) {
        putBoolean("is_old_app_data_read", read);
    }

    public int getAppLaunchCount() {
        return prefs.getInt("app_launch_count", 0);
    }

    public int getStoredVersionCode() {
        // -1 means no version has been recorded yet, which is lower than any real version code.
        return prefs.getInt("app_last_version_installed", -1);
    }

    public void setStoredVersionCode(int versionCode) {
        // Opens its own editor because there is no int helper.
        prefs.edit().putInt("app_last_version_installed", versionCode).apply();
    }

    // Store and operator

    public String getStoreId() {
        return prefs.getString("store_id", null);
    }

    /**
     * getUserStoreId, getStoreName and getSubscriberId all return the store_id value.
     */
    public String getUserStoreId() {
        return getStoreId();
    }

    public String getStoreName() {
        return getStoreId();
    }

    public String getSubscriberId() {
        return getStoreId();
    }

    public void setStoreIdentified(boolean identified) {
        // Only false has an effect: it removes store_id and temp_store_id in one apply, while true
        // writes nothing.
        if (!identified) {
            prefs.edit().remove("store_id").remove("temp_store_id").apply();
        }
    }

    public String getOperatorName() {
        return prefs.getString("store_operator_name", null);
    }

    public void setOperatorName(String operatorName) {
        putString("store_operator_name", operatorName);
    }

    public String getBrandName() {
        return getOperatorName();
    }

    public String getSubscriberPassword() {
        return getOperatorName();
    }

    public String getServerTimeDiff() {
        // Kept as text and null when absent; any parsing is left to the caller.
        return prefs.getString("prefs_server_time_diff", null);
    }

    // Content languages

    public boolean isMusicLanguageSelected() {
        return prefs.getBoolean("is_music_language_selected", false);
    }

    public void setMusicLanguageSelected(boolean selected) {
        putBoolean("is_music_language_selected", selected);
    }

    /**
     * hasSelectedLanguages, isContentLanguageSet and setContentLanguageSelected all go through the
     * is_music_language_selected flag.
     */
    public boolean hasSelectedLanguages() {
        return isMusicLanguageSelected();
    }

    public boolean isContentLanguageSet() {
        return isMusicLanguageSelected();
    }

    public void setContentLanguageSelected(boolean selected) {
        setMusicLanguageSelected(selected);
    }

    public List<String> getContentLanguages() {
        // Each call parses the stored JSON afresh, so edits to the returned list are not saved
        // until it is passed back to a setter; getContentLanguageCodes, getLanguages and getIds
        // read this same list.
        return getList("user_selected_language_codes");
    }

    public void setMusicLanguages(List<String> languages) {
        putList("user_selected_language_codes", languages);
    }

    public List<String> getContentLanguageCodes() {
        return getContentLanguages();
    }

    public void setContentLanguageCodes(ArrayList<String> languages) {
        setMusicLanguages(languages);
    }

    public List<String> getLanguages() {
        return getContentLanguages();
    }

    public List<String> getIds() {
        return getContentLanguages();
    }

    public void setContentLanguageLabels(String labels) {
        // The display labels live under their own key as one string, so nothing here keeps them in
        // step with the language codes.
        putString("user_selected_languages", labels);
    }

    // Recently played songs, with a parallel list of play times

    public List<String> getRecentSongs() {
        // Song ids and play times are two separate keys; entry i of one matches entry i of the
        // other only if callers write both lists together.
        return getList("recent_song_ids");
    }

    public void setRecentSongs(List<String> songIds) {
        putList("recent_song_ids", songIds);
    }

    public List<String> getRecentSongTimes() {
        return getList("recent_song_times");
    }

    public void setRecentSongTimes(List<String> times) {
        putList("recent_song_times", times);
    }

    /**
     * getRecommendationTimestamps and getUpgradeTimestamps both return the recent_song_times list.
     */
    public List<String> getRecommendationTimestamps() {
        return getRecentSongTimes();
    }

    public List<String> getUpgradeTimestamps() {
        return getRecentSongTimes();
    }

    public void setUpgradeTimestamps(List<String> times) {
        setRecentSongTimes(times);
    }

    public String getUpgradeTimestamp() {
        // Reads its own single-string key, not the timestamp list that getUpgradeTimestamps
        // returns.
        return prefs.getString("app_upgrade_timestamp", null);
    }

    // Consent, analytics and notifications

    public boolean isGdprAccepted() {
        // Consent defaults to false when never written, while analytics and notifications below
        // default to true.
        return prefs.getBoolean("app_gdpr_accepted", false);
    }

    public void setGdprAccepted(boolean accepted) {
        putBoolean("app_gdpr_accepted", accepted);
    }

    public void setGdprConsentGiven(boolean given) {
        setGdprAccepted(given);
    }

    public boolean isAnalyticsEnabled() {
        return prefs.getBoolean("app_analytics_enabled", true);
    }

    public void setAnalyticsEnabled(boolean enabled) {
        putBoolean("app_analytics_enabled", enabled);
    }

    public boolean isOptedIn() {
        return isAnalyticsEnabled();
    }

    public boolean isNotificationEnabled() {
        // isEnabled and isPushEnabled return this same value, which is true until it is written as
        // false.
        return prefs.getBoolean("app_notification_status", true);
    }

    public void setNotificationEnabled(boolean enabled) {
        putBoolean("app_notification_status", enabled);
    }

    public boolean isEnabled() {
        return isNotificationEnabled();
    }

    public boolean isPushEnabled() {
        return isNotificationEnabled();
    }

    public boolean isOneSignalEnabled() {
        return prefs.getBoolean("app_onesignal_enabled", false);
    }

    public void setOneSignalEnabled(boolean enabled) {
        putBoolean("app_onesignal_enabled", enabled);
    }

    public String getOneSignalId() {
        return prefs.getString("onesignal_player_id", null);
    }

    public String getDeviceMsisdn() {
        return getOneSignalId();
    }

    public String getFcmToken() {
        return prefs.getString("firebase_token", null);
    }

    public String getAutoDetectMsisdn() {
        return getFcmToken();
    }

    public boolean isNewFeatureBadgePending() {
        // Defaults to true, so the badge counts as pending until the key is written false
        // elsewhere.
        return prefs.getBoolean("is_notify_new_app_language_feature", true);
    }

    // Server sync of device ids

    public void setPreLoginSynced(boolean synced) {
        putBoolean("app_ids_pre_login_synced", synced);
    }

    public void setPostLoginSynced(boolean synced) {
        putBoolean("app_ids_post_login_synced", synced);
    }

    public void setZendaNixSynced(boolean synced) {
        // setZendaNixSynced writes the pre-login flag, and setSyncRequired writes the post-login
        // flag.
        setPreLoginSynced(synced);
    }

    public void setSyncRequired(boolean synced) {
        setPostLoginSynced(synced);
    }

    // Coach marks

    public boolean isDiscoverCoachMarkShown() {
        return prefs.getBoolean("discover_coach_mark", false);
    }

    public boolean isTriggerShown() {
        return isDiscoverCoachMarkShown();
    }

    public boolean isStoreCoachMarkShown() {
        return prefs.getBoolean("store_coach_mark", false);
    }

    public boolean isCoachMarkShown() {
        return prefs.getBoolean("set_coach_mark", false);
    }

    // Rating prompt

    public void setRated(boolean rated) {
        putBoolean("app_rating_is_rated", rated);
    }

    public void setAppRated(boolean rated) {
        setRated(rated);
    }

    public void setRemindMeLater(boolean remind) {
        putBoolean("app_rating_is_remind_me_later", remind);
    }

    public void setRatingRemindLater(boolean remind) {
        setRemindMeLater(remind);
    }

    public void setNoThanks(boolean noThanks) {
        putBoolean("app_rating_is_no_thanks", noThanks);
    }

    public void setRatingNoThanks(boolean noThanks) {
        setNoThanks(noThanks);
    }

    public void setShownInSession(boolean shown) {
        putBoolean("app_rating_shown_in_session", shown);
    }

    public void setRatingShownInSession(boolean shown) {
        setShownInSession(shown);
    }

    public void setRatingNoThanksDate(long time) {
        putLong("app_rating_no_thanks_date", time);
    }

    public void setRatingPromptTime(long time) {
        // Writes the same app_rating_no_thanks_date key as setRatingNoThanksDate.
        setRatingNoThanksDate(time);
    }

    // Contacts and the call-copy (digital star) feature

    public boolean isContactSyncActive() {
        // Reads the same key that setSyncRequested writes.
        return prefs.getBoolean("app_contact_sync_status", false);
    }

    public void setSyncRequested(boolean requested) {
        putBoolean("app_contact_sync_status", requested);
    }

    public void setSyncPending(boolean pending) {
        // Stores the inverse under a completion key: setSyncPending(true) writes false, and
        // setSyncPending(false) writes true.
        putBoolean("contact_sync_completion_status", !pending);
    }

    public void setContactSyncEnabled(boolean enabled) {
        // Writes the is_digital_star_enabled key, not app_contact_sync_status.
        putBoolean("is_digital_star_enabled", enabled);
    }

    public void setContactPermissionGranted(boolean granted) {
        putBoolean("app_contact_permission_granted", granted);
    }

    // Activity, family and purchases

    public void setActivityPendingTime(long time) {
        putLong("activity_pending_in_millies", time);
    }

    public int getGiftDisplayCount() {
        return prefs.getInt("gift_display_count", 0);
    }

    public void setLastPurchaseTime(long time) {
        // The time and the description are separate keys, each written with its own apply.
        putLong("last_subscription_time_stamp", time);
    }

    public void setLastPurchaseDescription(String description) {
        putString("last_subscription_description", description);
    }
}
