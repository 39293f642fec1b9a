/*
 * Collects user profile data and event parameters from preferences, the connector, cached user
 * info and tone or pricing DTOs, and forwards them to Firebase Analytics and CleverTap, each only
 * when AppFeatureConfig enables it. Callers reach it through getInstance, which decides once, from
 * the stored analytics preference, whether to hand out this tracker or a no-op listener. Each
 * track method fills an ArrayMap, often through buildTuneEventParams and then addUserStatus, and
 * passes it with a numeric code to sendEvent. sendEvent turns the code into an event name, removes
 * null values and pushes the same data to both services. sendUserProfile builds a separate profile
 * map that becomes Firebase user properties and a CleverTap profile.
 */
package app.analytics;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import app.tone.client.core.config.AppFeatureConfig;
import app.prefs.AppPreferences;
import app.image.circle.AppUtils;
import app.util.StringStore;
import androidx.collection.ArrayMap;

import com.clevertap.android.sdk.CleverTapAPI;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.PricingSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.UserInfoDTO;
import com.vallevel.baseline.http.api_action.dtos.UserSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.AvailabilityDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.UserType;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.application.RbtConnector;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps no instance state of its own, so every event reads user, subscription and login data fresh
 * at the moment it is built, and two events built moments apart can report different user_type or
 * user_status values.
 */
public class DefaultAnalyticsTracker implements AppEventListener {

    /**
     * Volatile so that the double-checked locking in getInstance makes a fully constructed
     * listener visible to other threads. It is public and non-final, so any code that assigns it
     * directly skips the preference check in getInstance.
     */
    public static volatile AppEventListener instance = null;

    /**
     * Returns the shared listener: this tracker when analytics is enabled, a no-op listener otherwise.
     */
    public static AppEventListener getInstance() {
        // The unlocked check avoids taking the class lock once a listener exists. The second check
        // inside the lock stops two threads that both saw null from each creating a listener.
        if (instance == null) {
            synchronized (DefaultAnalyticsTracker.class) {
                if (instance == null) {
                    Context context = BaselineApplication.instance;

                    // The choice is made only on the first call. Changing the analytics preference
                    // later does not swap the stored listener unless instance is set back to null.
                    if (AppPreferences.getInstance().isAnalyticsEnabled()) {
                        instance = new DefaultAnalyticsTracker();
                    } else {
                        instance = new NoOpAnalyticsListener();
                    }
                }
            }
        }
        return instance;
    }

    @Override
    public void handleIntent(Intent intent) {
        // Intent handling goes only to CleverTapManager. Firebase plays no part here.
        CleverTapManager.getInstance().handleIntent(intent);

    }

    @Override
    public void onDone() {
        // Passing true makes sendUserProfile deliver the profile to CleverTap with pushProfile
        // instead of onUserLogin.
        sendUserProfile(true);
    }

    /**
     * Sends the user profile to the enabled analytics services.
     */
    public void sendUserProfile(boolean withCallBack) {

        // Returns before any preference or DTO is read when neither service is enabled, so
        // disabled analytics costs no profile work.
        if (!AppFeatureConfig.isFirebaseAnalyticsEnabled() && !AppFeatureConfig.isCleverTapAnalyticsEnabled()) {
            return;
        }

        HashMap<String, Object> profile = new HashMap<String, Object>();
        BaselineApplication context = BaselineApplication.instance;

        final AppPreferences appPreferences = AppPreferences.getInstance();
        final RbtConnector connector = BaselineApplication.instance.getConnector();
        final UserInfoDTO info = AppUtils.getUserInfo();
        final UserSubscriptionDTO subscriptionDTO = AppUtils.getUserSubscription();

        String date = null;
        String oneSignalId = null;

        // The stored language string is put as is. If the key is missing, the null value is
        // removed later by the sweep before sending.
        if (appPreferences.isContentLanguageSet()) {
            profile.put("Content_language", appPreferences.preferences.getString("user_selected_languages", null));
        }

        profile.put("App_language", BaselineApplication.instance.getConnector().getDeviceLocale());
        profile.put("Registration", appPreferences.isRegistered() ? "Registered" : "Not registered yet");
        profile.put("User_store_id", appPreferences.getUserStoreId());

        // A missing or zero login timestamp means no login was recorded, so Last_login_date is
        // left out rather than reported as the epoch.
        if (appPreferences.preferences.getLong("logged_in_time_stamp", 0L) > 0L) {
            Calendar c = Calendar.getInstance();
            c.clear();
            // Date.toString formats the instant in the device's default time zone, so the reported
            // text depends on that zone.
            c.setTimeInMillis(appPreferences.preferences.getLong("logged_in_time_stamp", 0L));
            Date dat = c.getTime();
            if (dat != null) {
                date = dat.toString();
            }
        }

        if (!TextUtils.isEmpty(date)) {
            profile.put("Last_login_date", date);
        }

        // Subscribed follows the connector's logged-in flag, not the status field of the
        // subscription DTO read above.
        profile.put("Subscribed", connector.isUserLoggedIn() ? "Subscribed" : "Not subscribed yet");
        // The raw millisecond value is sent as text. With nothing stored it becomes "0", which is
        // not null and therefore survives the null sweep.
        profile.put("Subscription_date", String.valueOf(appPreferences.preferences.getLong("last_subscription_time_stamp", 0L)));

        oneSignalId = appPreferences.getOneSignalId();

        profile.put("OneSignal_Id", oneSignalId);

        // With no cached user info, User_Id and Operator are absent, which also leaves
        // tune_user_id null further down.
        if (info != null) {
            profile.put("User_Id", info.getId());
            profile.put("Operator", info.getOperator_name());
        }

        if (subscriptionDTO != null) {
            profile.put("Circle", subscriptionDTO.getCircle());

            if (subscriptionDTO.getCatalog_subscription() != null) {
                profile.put("Subscription_plan_id", subscriptionDTO.getCatalog_subscription().getId());
                profile.put("Subscription_plan", subscriptionDTO.getCatalog_subscription().getName());

                String length = null;
                String unit = null;
                String validity = null;
                // Validity is built only when both parts are non-empty: length "30" and unit
                // "days" give "30 days". Otherwise a null is put, and the sweep removes it.
                if (subscriptionDTO.getCatalog_subscription().getPeriod() != null) {
                    length = subscriptionDTO.getCatalog_subscription().getPeriod().getLength();
                    unit = subscriptionDTO.getCatalog_subscription().getPeriod().getUnit();
                    if (!TextUtils.isEmpty(length) && !TextUtils.isEmpty(unit)) {
                        validity = StringStore.concat(length, " ", unit);
                    }
                }
                profile.put("Validity", validity);
            }

            profile.put("Last_charge_date", subscriptionDTO.getStart_date());

            // This comparison ignores case, unlike addUserStatus, which uses exact equals. Any
            // other status, including an empty one, reports "No".
            if (!TextUtils.isEmpty(subscriptionDTO.getStatus()) && UserType.SUSPENDED.getValue().equalsIgnoreCase(subscriptionDTO.getStatus())) {
                profile.put("Suspended", "Under Suspension");
            } else {
                profile.put("Suspended", "No");
            }
        }

        // App_language, Registration and User_store_id are always put above, so this branch runs
        // whenever at least one service is enabled.
        if (profile.size() > 0) {

            // Removing through the values view deletes every entry whose value is null, not just
            // the first match. Neither service ever receives a null property.
            profile.values().removeAll(Collections.singleton(null));

            // Read after the sweep, so it is null when no user ID was recorded. It is used both as
            // the Firebase user ID and as the CleverTap Identity.
            final String tune_user_id = profile.containsKey("User_Id") ? (String) profile.get("User_Id") : null;

            /**
             * Firebase Analytics
             */
            if (AppFeatureConfig.isFirebaseAnalyticsEnabled()) {
                //obtain firebase analytics instance
                FirebaseAnalytics firebaseAnalytics = FirebaseManager.getInstance().getAnalytics();
                if (firebaseAnalytics != null) {
                    // setUserProperty accepts only text, so non-String values are skipped. The
                    // MSG-* booleans are added after this loop, so they never reach Firebase
                    // anyway.
                    for (Map.Entry<String, Object> entry : profile.entrySet()) {
                        if (entry.getValue() != null && entry.getValue() instanceof String) {
                            firebaseAnalytics.setUserProperty(entry.getKey(), (String) entry.getValue());
                        }
                    }
                    firebaseAnalytics.setUserId(tune_user_id);
                }
            }

            /**
             * Clever Tap
             */
            if (AppFeatureConfig.isCleverTapAnalyticsEnabled()) {
                CleverTapAPI cleverTap = CleverTapManager.getInstance().getCleverTap();
                if (cleverTap != null) {

                    // Identity and the MSG-* keys go only into the CleverTap profile, because
                    // Firebase has already been handled. Email and SMS are always reported as off;
                    // push follows the stored preference.
                    if (!TextUtils.isEmpty(tune_user_id)) {
                        profile.put("Identity", tune_user_id);
                    }

                    profile.put("MSG-email", false);
                    Context context1 = BaselineApplication.instance;
                    profile.put("MSG-push", AppPreferences.getInstance().isPushEnabled());
                    profile.put("MSG-sms", false);

                    // onDone passes true, which updates the current profile with pushProfile.
                    // trackUserProfileAsync passes false, which sends the profile through
                    // onUserLogin keyed by the Identity set above.
                    if (withCallBack) {
                        cleverTap.pushProfile(profile);
                    } else {
                        cleverTap.onUserLogin(profile);
                    }

                    Context context2 = BaselineApplication.instance;
                    // The stored FCM token is sent again on every profile send. An empty token is
                    // skipped.
                    String token = AppPreferences.getInstance().getFcmToken();
                    if (!TextUtils.isEmpty(token)) {
                        cleverTap.pushFcmRegistrationId(token, true);
                    }
                }
            }
        }
    }

    @Override
    public void trackUserProfileAsync() {

        // Each call starts a new plain thread, so the flush and the profile building stay off the
        // caller's thread. Repeated calls run concurrently with no ordering between them.
        new Thread(() -> {

            // The flush is issued before sendUserProfile runs and only when CleverTap is enabled.
            // The profile then goes out through onUserLogin.
            if (AppFeatureConfig.isCleverTapAnalyticsEnabled()) {
                CleverTapAPI cleverTap = CleverTapManager.getInstance().getCleverTap();
                cleverTap.flush();
            }

            //send user props
            sendUserProfile(false);

        }).start();
    }

    /**
     * Builds the common parameters for purchase-flow events from either a RingBackToneDTO or a
     * ChartItemDTO. Any other data type leaves the tune fields null, and sendEvent's sweep then
     * drops them. source and purchaseType are copied as given, and mobileNumber is reported under
     * the network_type key.
     */
    public ArrayMap<String, Object> buildTuneEventParams(String source, String mobileNumber,
                                                      String purchaseType, Object data,
                                                      PricingSubscriptionDTO subscription, PricingIndividualDTO individualDTO,
                                                      Map<String, String> spCallerInfo) {
        String tune_id = null;
        String tune_name = null;
        String tune_type = null;
        String tune_sub_type = null;
        String tune_category_name = null;
        String user_type = null;
        // -1 means "not a cut tone". Only a value of 0 or more makes cut_start_time appear in the
        // map.
        int cut_start_time = -1;

        String purchase_plan_id = null;
        String purchase_plan_name = null;

        String tune_language = null;
        String tune_genre = null;

        // Only ever holds "Special caller" or "All". The caller entries inside spCallerInfo are
        // not reported; only whether the map is non-empty matters.
        StringBuilder _caller = new StringBuilder();
        boolean isSPCallerSelected = (spCallerInfo != null && spCallerInfo.size() > 0);

        ArrayMap<String, Object> map = new ArrayMap<String, Object>();

        if (data instanceof RingBackToneDTO) {
            tune_id = ((RingBackToneDTO) data).getId();
            // The track name is preferred, and the plain name is the fallback when the track name
            // is empty.
            tune_name = !TextUtils.isEmpty(((RingBackToneDTO) data).getTrackName()) ? ((RingBackToneDTO) data).getTrackName() : ((RingBackToneDTO) data).getName();
            tune_type = AppUtils.toSourceName(((RingBackToneDTO) data).getType());
            tune_sub_type = AppUtils.getEModeSource(((RingBackToneDTO) data).getType(), ((RingBackToneDTO) data).getSubType());
            // A cut tone's start is divided by 1000 into whole units: 45500 gives 45, and any
            // value below 1000 gives 0. A tone that is not cut keeps -1 and is omitted below.
            cut_start_time = ((RingBackToneDTO) data).isCut() ? ((RingBackToneDTO) data).getCutStart() >= 1000 ? ((RingBackToneDTO) data).getCutStart() / 1000 : 0 : -1;
            tune_category_name = ((RingBackToneDTO) data).getCanonicalName();

            tune_language = ((RingBackToneDTO) data).getLanguage();
            tune_genre = ((RingBackToneDTO) data).getGenreName();

        } else if (data instanceof ChartItemDTO) {
            tune_id = String.valueOf(((ChartItemDTO) data).getId());
            tune_name = !TextUtils.isEmpty(((ChartItemDTO) data).getCaption()) ? ((ChartItemDTO) data).getCaption() : ((ChartItemDTO) data).getChartName();
            tune_type = AppUtils.toSourceName(((ChartItemDTO) data).getType());
            tune_sub_type = AppUtils.getEModeSource(((ChartItemDTO) data).getType(), ((ChartItemDTO) data).getSubType());
            tune_category_name = ((ChartItemDTO) data).getCanonicalName();
        }

        // New or Existing comes from the connector's logged-in state at the moment this map is
        // built.
        user_type = BaselineApplication.instance.getConnector().isUserLoggedIn() ? "Existing" : "New";

        _caller.append(isSPCallerSelected ? "Special caller" : "All");

        // A subscription takes precedence when both plans are passed. For individual pricing, the
        // plan name slot holds that pricing's ID rather than a description.
        if (subscription != null) {
            purchase_plan_id = subscription.getId();
            purchase_plan_name = !TextUtils.isEmpty(subscription.getName()) ? subscription.getName() : subscription.getShort_description();
        } else if (individualDTO != null) {
            purchase_plan_id = individualDTO.getCatalogSubscriptionId();
            purchase_plan_name = individualDTO.getID();
        }

        map.put("source", source);
        // The tune and plan fields are put even when null. sendEvent strips them, so the receiving
        // services never see null values.
        map.put("tune_id", tune_id);
        map.put("tune_name", tune_name);
        map.put("tune_type", tune_type);
        map.put("tune_subtype", tune_sub_type);

        if (cut_start_time > -1) {
            map.put("cut_start_time", cut_start_time);
        }

        map.put("user_type", user_type);
        map.put("caller", _caller.toString());
        map.put("purchase_plan_id", purchase_plan_id);
        map.put("purchase_plan_name", purchase_plan_name);
        map.put("purchase_type", purchaseType);
        map.put("network_type", mobileNumber);

        // Category, language and genre are added only when non-empty. They are therefore absent
        // instead of empty for a chart item, which sets no language or genre.
        if (!TextUtils.isEmpty(tune_category_name)) {
            map.put("category_name", AppUtils.translateCardTitle(tune_category_name));
        }

        if (!TextUtils.isEmpty(tune_language)) {
            map.put("tune_language", tune_language);
        }

        if (!TextUtils.isEmpty(tune_genre)) {
            map.put("tune_genre", tune_genre);
        }

        return map;
    }

    /**
     * Adds user_current_plan and a readable user_status to the given map in place and returns the
     * same map. When the connector has no subscription, the map comes back unchanged. The
     * subscription is read from the connector here, while sendUserProfile reads it from AppUtils.
     */
    public ArrayMap<String, Object> addUserStatus(ArrayMap<String, Object> params) {
        UserSubscriptionDTO userSubscriptionDTO = BaselineApplication.instance.getConnector().getUserSubscription();

        String status = null;

        if (userSubscriptionDTO != null) {
            if (userSubscriptionDTO.getCatalog_subscription() != null) {
                params.put("user_current_plan", userSubscriptionDTO.getCatalog_subscription().getName());
            }

            status = userSubscriptionDTO.getStatus();

            // Exact, case-sensitive comparison against each UserType value. A status that matches
            // none of them, or a differently cased one, becomes null.
            if (!TextUtils.isEmpty(status)) {
                if (UserType.ACTIVE.getValue().equals(status)) {
                    status = "Active";
                } else if (UserType.DELAYED_ACTIVATION.getValue().equals(status)) {
                    status = "Delayed Activation";
                } else if (UserType.NEW_USER.getValue().equals(status)) {
                    status = "New User";
                } else if (UserType.CANCELLED.getValue().equals(status)) {
                    status = "Cancelled";
                } else if (UserType.DEACTIVATED.getValue().equals(status)) {
                    status = "Deactivated";
                } else if (UserType.ACTIVATION_PENDING.getValue().equals(status)) {
                    status = "Activation Pending";
                } else if (UserType.CONSENT_PENDING.getValue().equals(status)) {
                    status = "Consent Pending";
                } else if (UserType.SUSPENDED.getValue().equals(status)) {
                    status = "Suspended";
                } else if (UserType.EXPIRED.getValue().equals(status)) {
                    status = "Expired";
                } else if (UserType.GRACE.getValue().equals(status)) {
                    status = "Grace";
                } else if (UserType.DEACTIVATION_PENDING.getValue().equals(status)) {
                    status = "Deactivation Pending";
                } else {
                    status = null;
                }
            } else {
                status = null;
            }

            // Put even when null. sendEvent's sweep then removes it, so the event carries no
            // user_status rather than an empty one.
            params.put("user_status", status);
        }

        return params;
    }

    /**
     * Whenever user clicks on the ring back tone.
     */
    @Override
    public void trackTuneSetClick(String source, RingBackToneDTO data) {

        // A null tone sends nothing.
        if (data == null) {
            return;
        }

        // Double-brace initialization creates an anonymous ArrayMap subclass that captures source
        // and data. The fields match the tone part of buildTuneEventParams, without the plan,
        // caller or network keys. Language and genre are put unfiltered here, so an empty string
        // is sent while a null is dropped.
        ArrayMap<String, Object> params = new ArrayMap<String, Object>() {{

            put("source", source);
            put("tune_id", data.getId());
            put("tune_name", !TextUtils.isEmpty(data.getTrackName()) ? data.getTrackName() : data.getName());
            put("tune_type", AppUtils.toSourceName(data.getType()));
            put("tune_subtype", AppUtils.getEModeSource(data.getType(), data.getSubType()));

            if (data.isCut()) {
                put("cut_start_time", data.getCutStart() >= 1000 ? data.getCutStart() / 1000 : 0);
            }

            put("user_type", BaselineApplication.instance.getConnector().isUserLoggedIn() ? "Existing" : "New");

            if (!TextUtils.isEmpty(data.getCanonicalName())) {
                put("category_name", AppUtils.translateCardTitle(data.getCanonicalName()));
            }

            put("tune_language", data.getLanguage());
            put("tune_genre", data.getGenreName());
        }};

        addUserStatus(params);

        // Code 1 is sent as set_click.
        sendEvent(1, params);
    }

    /**
     * When user clicks on confirm magic button.
     */
    @Override
    public void trackSetConfirm(String source, String mobileNumber,
                  Object data,
                  PricingSubscriptionDTO subscription, PricingIndividualDTO individualDTO,
                  Map<String, String> spCallerInfo) {
        // purchaseType is "Both" when a subscription is given, "Tune" when only individual pricing
        // is given, and otherwise null, which sendEvent drops.
        trackSetConfirmWithPurchaseType(source, mobileNumber, subscription != null ? "Both" : individualDTO != null ? "Tune" : null, data, subscription, individualDTO, spCallerInfo);
    }

    @Override
    public void trackSetConfirmWithPurchaseType(String source, String mobileNumber,
                  String purchaseType,
                  Object data,
                  PricingSubscriptionDTO subscription, PricingIndividualDTO individualDTO,
                  Map<String, String> spCallerInfo) {

        ArrayMap<String, Object> params = buildTuneEventParams(source, mobileNumber, purchaseType,
                data, subscription, individualDTO, spCallerInfo);

        addUserStatus(params);

        // Code 2 is sent as set_confirm.
        sendEvent(2, params);
    }

    @Override
    public void trackSecondConsent(String source, String mobileNumber, Object data, PricingSubscriptionDTO subscription, PricingIndividualDTO individualDTO, Map<String, String> spCallerInfo, String priority, String consent) {
        ArrayMap<String, Object> params = buildTuneEventParams(source, mobileNumber,
                subscription != null ? "Both" : individualDTO != null ? "Tune" : null,
                data, subscription, individualDTO, spCallerInfo);

        // The priority argument is reported as user_consent_type alongside the shared purchase
        // fields.
        params.put("user_consent_type", priority);
        params.put("user_consent", consent);

        addUserStatus(params);

        // Code 4 is sent as set_second_consent.
        sendEvent(4, params);
    }

    @Override
    public void trackAutoLogin(String storeId_msisdn, boolean success, String source) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("storeid", storeId_msisdn);
        params.put("status", success ? "Success" : "Failure");
        // The source argument is reported as failure_reason, and only on failure. Code 10 is sent
        // as auto_login.
        if (!success && !TextUtils.isEmpty(source)) {
            params.put("failure_reason", source);
        }

        sendEvent(10, params);
    }

    @Override
    public void trackLoginEvent(String source) {

        // An empty source sends nothing, since login_source would be the only field in the event.
        if (TextUtils.isEmpty(source)) {
            return;
        }

        ArrayMap<String, Object> params = new ArrayMap<>();

        params.put("login_source", source);

        sendEvent(11, params);
    }

    @Override
    public void trackOtpRequest(boolean success, int counter_per_session, int resend_counter, String source) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("status", success ? "Success" : "Failure");
        // The counters are stored as Integers, so Firebase receives them through putInt and
        // CleverTap receives them as numbers.
        params.put("attempt_counter_per_session", counter_per_session);
        params.put("resend_otp", resend_counter);
        if (!success && !TextUtils.isEmpty(source)) {
            params.put("failure_reason", source);
        }

        // Code 6 is sent as otp_request.
        sendEvent(6, params);
    }

    /**
     * Reports whether the updated app MSISDN was retrieved.
     *
     * @param status true when retrieved
     */
    @Override
    public void trackAlreadyRegistered(boolean status) {

        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("updated_app_msisdn_status", status ? "Retrieved" : "Not retrieved");

        // Code 12 is sent as already_registered.
        sendEvent(12, params);
    }

    @Override
    public void trackOtpValidation(boolean success, String source) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("status", success ? "Success" : "Failure");
        if (!success && !TextUtils.isEmpty(source)) {
            params.put("failure_reason", source);
        }

        // Code 7 is sent as otp_validation, with the same failure_reason rule as the OTP request.
        sendEvent(7, params);
    }

    /**
     * Reports which plans were shown for a tone, a chart item or a raw availability list. In each
     * case the first non-empty plan list sets display_object and the plan count, and the plan
     * names or IDs are joined with commas in list order. Any other data, including null, reports
     * that nothing was displayed and uses msg, or a default text, as failure_reason.
     */
    @Override
    public void trackPricingDisplay(String source, Object data, String msg) {

        String category_name = null;
        String display_status = "Yes";
        String display_object = null;
        int caller_count = 0;

        StringBuilder _caller = new StringBuilder();

        ArrayMap<String, Object> params = new ArrayMap<>();

        if (data instanceof RingBackToneDTO) {
            category_name = ((RingBackToneDTO) data).getCanonicalName();
            List<PricingSubscriptionDTO> subscription = ((RingBackToneDTO) data).getPricingSubscriptionDTOS();
            List<PricingIndividualDTO> individualDTOS = ((RingBackToneDTO) data).getPricingIndividualDTOS();

            if (subscription != null && subscription.size() > 0) {
                // The count is the full list size, including null or unnamed entries that the loop
                // skips. For example, three plans with one unnamed give a count of 3 but only two
                // names.
                caller_count = subscription.size();
                display_object = "subscription plan";

                for (PricingSubscriptionDTO dto : subscription) {
                    if (dto == null
                            || TextUtils.isEmpty(dto.getName())) {
                        continue;
                    }
                    if (_caller.length() > 0) {
                        _caller.append(",");
                    }
                    _caller.append(dto.getName());
                }

            } else if (individualDTOS != null && individualDTOS.size() > 0) {
                caller_count = individualDTOS.size();
                display_object = "content pricing plan";

                // An individual plan must have a non-empty short description to be listed, but it
                // is listed by its ID.
                for (PricingIndividualDTO dto : individualDTOS) {
                    if (dto == null
                            || TextUtils.isEmpty(dto.getShortDescription())) {
                        continue;
                    }
                    if (_caller.length() > 0) {
                        _caller.append(",");
                    }
                    _caller.append(dto.getID());
                }
            }
        } else if (data instanceof ChartItemDTO) {

            category_name = ((ChartItemDTO) data).getCanonicalName();

            if (((ChartItemDTO) data).getAvailability() != null && ((ChartItemDTO) data).getAvailability().size() > 0) {
                // Only the first availability entry is read, and each element is cast to
                // AvailabilityDTO.
                List<PricingIndividualDTO> individualDTOS = ((AvailabilityDTO) ((ChartItemDTO) data).getAvailability().get(0)).getIndividual();

                if (individualDTOS != null && individualDTOS.size() > 0) {
                    caller_count = individualDTOS.size();
                    display_object = "content pricing plan";

                    for (PricingIndividualDTO dto : individualDTOS) {
                        if (dto == null
                                || TextUtils.isEmpty(dto.getShortDescription())) {
                            continue;
                        }
                        if (_caller.length() > 0) {
                            _caller.append(",");
                        }
                        _caller.append(dto.getID());
                    }
                }
            }

        } else if (data instanceof List) {

            // The unchecked cast always succeeds for a List at runtime. A wrong element type only
            // fails at list.get(0), where the catch swallows it, leaving display_status "Yes" with
            // no plan fields.
            try {
                List<AvailabilityDTO> list = (List<AvailabilityDTO>) data;
                if (list.size() > 0) {
                    List<PricingIndividualDTO> individualDTOS = list.get(0).getIndividual();

                    if (individualDTOS != null && individualDTOS.size() > 0) {
                        caller_count = individualDTOS.size();
                        display_object = "content pricing plan";
                        try {
                            for (PricingIndividualDTO dto : individualDTOS) {
                                if (dto == null
                                        || TextUtils.isEmpty(dto.getShortDescription())) {
                                    continue;
                                }
                                if (_caller.length() > 0) {
                                    _caller.append(",");
                                }
                                _caller.append(dto.getID());
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }
            } catch (Exception ignored) {

            }

        } else {
            //no data available
            display_status = "N0";
            if (!TextUtils.isEmpty(msg)) {
                params.put("failure_reason", msg);
            } else {
                params.put("failure_reason", "backend did not return any plans");
            }
        }

        params.put("display_status", display_status);
        params.put("source", source);

        // The three plan fields are added together and only when a plan list was found. If every
        // entry was skipped, plan_name_and_order is sent as an empty string.
        if (!TextUtils.isEmpty(display_object)) {
            params.put("display_object", display_object);
            params.put("number_of_plans_displayed", caller_count);
            params.put("plan_name_and_order", _caller.toString());
        }

        if (!TextUtils.isEmpty(category_name)) {
            params.put("category_name", AppUtils.translateCardTitle(category_name));
        }

        // Code 9 is sent as pricing_display.
        sendEvent(9, params);
    }

    @Override
    public String getTrackerId() {
        // The tracker ID is always the CleverTap ID, whether or not Firebase is enabled.
        return CleverTapManager.getInstance().getCleverTapId();
    }

    @Override
    public void trackSetUpgrade(String source, Object data,
                  PricingSubscriptionDTO subscription, PricingIndividualDTO individualDTO,
                  Map<String, String> spCallerInfo,
                  String upgrade_from_plan_id, String upgrade_to_plan_id,
                  boolean isConfirmed) {

        // Null data sends nothing, unlike trackSetConfirm, which still reports an event without
        // tone data.
        if (data == null) return;

        String purchaseType = null;
        if (subscription != null) {
            purchaseType = "Both";
        } else if (individualDTO != null) {
            purchaseType = "Tune";
        }

        // mobileNumber is passed as null, so upgrade events never carry network_type.
        ArrayMap<String, Object> params = buildTuneEventParams(source, null, purchaseType,
                data, subscription, individualDTO, spCallerInfo);

        params.put("upgrade_from_plan_id", upgrade_from_plan_id);
        params.put("upgrade_to_plan_id", upgrade_to_plan_id);
        params.put("user_upgrade_status", isConfirmed ? "Confirm" : "Cancel");

        addUserStatus(params);

        // Code 3 is sent as set_upgrade.
        sendEvent(3, params);

    }

    @Override
    public void trackPersonalizedShuffleState(String source, boolean isPersonalized) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("source", source);
        params.put("state_of_personalized_shuffle", isPersonalized ? "Enabled" : "Disabled");

        // Code 13 is sent as personalized_shuffle_state.
        sendEvent(13, params);
    }

    @Override
    public void trackContentLanguageSelection(String source, String languages) {
        if (TextUtils.isEmpty(languages)) {
            return;
        }
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("source", source);
        // Commas become " / ", so "hi,en" gives "hi / en". Only the outer whitespace is trimmed,
        // so "hi, en" gives "hi /  en" with two spaces.
        params.put("language_selected", languages.trim().replaceAll(",", " / "));

        sendEvent(14, params);
    }

    @Override
    public void trackVideoTutorial(boolean completed) {
        ArrayMap<String, Object> params = new ArrayMap<>();
        params.put("view_status", completed ? "watched" : "skipped");

        // Code 15 uses the same event name whether the tutorial was watched or skipped. Only
        // view_status tells the two apart.
        sendEvent(15, params);
    }

    @Override
    public void trackPreview(String source, boolean isAudio, RingBackToneDTO data) {
        if (data == null) {
            return;
        }

        // Carries the same tone fields as trackTuneSetClick, plus preview_content, which is
        // "Audio" or "Video" depending on isAudio.
        ArrayMap<String, Object> params = new ArrayMap<String, Object>() {{

            put("source", source);
            put("tune_id", data.getId());
            put("tune_name", !TextUtils.isEmpty(data.getTrackName()) ? data.getTrackName() : data.getName());
            put("tune_type", AppUtils.toSourceName(data.getType()));
            put("tune_subtype", AppUtils.getEModeSource(data.getType(), data.getSubType()));

            if (data.isCut()) {
                put("cut_start_time", data.getCutStart() >= 1000 ? data.getCutStart() / 1000 : 0);
            }

            put("user_type", BaselineApplication.instance.getConnector().isUserLoggedIn() ? "Existing" : "New");

            if (!TextUtils.isEmpty(data.getCanonicalName())) {
                put("category_name", AppUtils.translateCardTitle(data.getCanonicalName()));
            }

            put("tune_language", data.getLanguage());
            put("tune_genre", data.getGenreName());

            put("preview_content", (isAudio ? "Audio" : "Video"));
        }};

        addUserStatus(params);

        // Code 16 is sent as Preview.
        sendEvent(16, params);
    }

    /**
     * Maps a numeric code to an event name, removes null values and sends the same parameters to
     * Firebase as a Bundle and to CleverTap as a map. Null or empty params, and codes with no
     * name, send nothing. The null removal changes the caller's map in place.
     */
    public void sendEvent(final int event, ArrayMap<String, Object> params) {

        // The emptiness check runs before null removal. A map whose values are all null passes
        // here and goes out as an event with no parameters.
        if (params == null || params.size() <= 0) {
            return;
        }

        String eventName = null;

        switch (event) {
            case 6:
                eventName = "otp_request";
                break;
            case 7:
                eventName = "otp_validation";
                break;
            case 1:
                eventName = "set_click";
                break;
            case 8:
                eventName = "auto_registration";
                break;
            case 10:
                eventName = "auto_login";
                break;
            case 2:
                eventName = "set_confirm";
                break;
            case 5:
                eventName = "set_subscription_purchase";
                break;
            case 3:
                eventName = "set_upgrade";
                break;
            case 12:
                eventName = "already_registered";
                break;
            case 9:
                eventName = "pricing_display";
                break;
            case 11:
                eventName = "login_event";
                break;
            case 13: {
                eventName = "personalized_shuffle_state";
                break;
            }
            case 14: {
                eventName = "content_language_selection";
                break;
            }
            case 15: {
                eventName = "video_tutorial_skipped";
                break;
            }
            case 16: {
                eventName = "Preview";
                break;
            }
            case 17: {
                eventName = "Search";
                break;
            }
            case 18: {
                eventName = "User_Defined_Shuffle";
                break;
            }
            case 19: {
                eventName = "Name_Tune_Creation";
                break;
            }
            case 4:
                eventName = "set_second_consent";
                break;
            case 20:
                eventName = "Redirection_popup";
                break;

            default:
                break;
        }

        // A code not listed in the switch leaves eventName null, so the event is dropped silently.
        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        params.values().removeAll(Collections.singleton(null));

        if (AppFeatureConfig.isFirebaseAnalyticsEnabled()) {
            //obtain firebase analytics instance
            FirebaseAnalytics analytics = FirebaseManager.getInstance().getAnalytics();
            if (analytics != null) {
                Bundle bundle = new Bundle();

                // Only String, Integer, Float and Boolean values are copied into the Bundle. Any
                // other type, such as Long or Double, is left out of the Firebase event, while
                // CleverTap still receives it.
                for (Map.Entry<String, Object> entry : params.entrySet()) {
                    if (entry.getValue() != null) {
                        if (entry.getValue() instanceof String) {
                            bundle.putString(entry.getKey(), (String) entry.getValue());
                        } else if (entry.getValue() instanceof Integer) {
                            bundle.putInt(entry.getKey(), (Integer) entry.getValue());
                        } else if (entry.getValue() instanceof Float) {
                            bundle.putFloat(entry.getKey(), (Float) entry.getValue());
                        } else if (entry.getValue() instanceof Boolean) {
                            bundle.putBoolean(entry.getKey(), (Boolean) entry.getValue());
                        }
                    }
                }
                analytics.logEvent(eventName, bundle);
            }//fb ends
        }

        if (AppFeatureConfig.isCleverTapAnalyticsEnabled()) {
            CleverTapAPI cleverTapAPI = CleverTapManager.getInstance().getCleverTap();
            if (cleverTapAPI != null) {
                // CleverTap gets the whole map, including any values the Bundle loop skipped.
                cleverTapAPI.pushEvent(eventName, params);
            }
        }
    }


    @Override
    public void trackSearch(String searchKeyword, String searchMode, String tag, String tagType, boolean isTextSearch, boolean isResultExists) {

        // Sends only when a keyword or a tag is present. Whichever of the two is null is dropped
        // in sendEvent.
        if (TextUtils.isEmpty(searchKeyword) && TextUtils.isEmpty(tag)) {
            return;
        }
        ArrayMap<String, Object> params = new ArrayMap<String, Object>() {{
            put("keyword", searchKeyword);
            put("search_mode", isTextSearch ? "Text" : "Voice");
            put("tag", tag);
            put("tag_type", tagType);
            put("search_source", searchMode);
            put("results_shown", isResultExists ? "Yes" : "N0");
        }};

        // Code 17 is sent as Search.
        sendEvent(17, params);


    }

    /**
     * Name tune creation.
     */
    @Override
    public void trackNameTuneCreation(String name, String language, String voice) {
        // Name, language and voice are sent as given, and nulls are dropped. Because the empty
        // check runs before null removal, all three null still produce a Name_Tune_Creation event
        // with no parameters.
        sendEvent(19, new ArrayMap<String, Object>() {{
            put("name", name);
            put("language", language);
            put("voice", voice);
        }});
    }

    @Override
    public void trackRedirectionPopup(boolean isPopupVisible, boolean isPopupClicked) {

        sendEvent(20, new ArrayMap<String, Object>() {{
            // The flags are stored as Booleans, so Firebase receives them through putBoolean. Code
            // 20 is sent as Redirection_popup.
            put("shown", isPopupVisible);
            put("clicked", isPopupClicked);
        }});
    }

    @Override
    public void trackUserDefinedShuffle(int requestCode, String shuffle_id, String name, String tuneId, String tuneTitle, String language, String failureStory) {

        // The user ID comes from the cached user info and is added only when non-empty. Without
        // cached info, the event carries no user_id.
        String user_id = null;
        String result = null;
        UserInfoDTO info = AppUtils.getUserInfo();
        if (info != null) {
            user_id = info.getId();
        }

        ArrayMap<String, Object> params = new ArrayMap<>();
        if (!TextUtils.isEmpty(user_id)) {
            params.put("user_id", user_id);
        }
        params.put("shuffle_id", shuffle_id);
        params.put("shuffle_title", name);
        // requestCode values 1 to 4 map to Create, Delete, Add Song and Remove Song. Any other
        // code leaves operation null, and sendEvent drops it.
        switch (requestCode) {
            case 1:
                result = "Create";
                break;
            case 2:
                result = "Delete";
                break;
            case 3:
                result = "Add Song";
                break;
            case 4:
                result = "Remove Song";
                break;
        }

        params.put("operation", result);
        if (!TextUtils.isEmpty(failureStory)) {
            params.put("failure_reason", failureStory);
        }

        if (!TextUtils.isEmpty(tuneId)) {
            params.put("tune_id", tuneId);
        }

        if (!TextUtils.isEmpty(tuneTitle)) {
            params.put("tune_title", tuneTitle);
        }

        if (!TextUtils.isEmpty(language)) {
            params.put("tune_language", language);
        }

        // Code 18 is sent as User_Defined_Shuffle.
        sendEvent(18, params);
    }

    @Override
    public void trackShuffleOperation(int requestCode, String id, String name, String status) {
        // No tune details are passed, and status is forwarded as the failure text. A non-empty
        // status therefore appears as failure_reason.
        trackUserDefinedShuffle(requestCode, id, name, null, null, null, status);
    }
}
