/*
 * Bootstraps process-wide state when the app starts. attachBaseContext applies the stored locale,
 * then onCreate sets the static instance, starts crash reporting, checks and installs the HTTP
 * client configuration, and creates the RbtConnector that the other methods reach through
 * getConnector. The registration methods connect auto-detected profiles, call-state tracking and
 * meeting sync to broadcast receivers, and their callbacks lead back into
 * showZendaNixNotification, fetchZendaNixTune and recordCallEvent. Profile codes 101, 102, 104 and
 * 105 are shared by these paths and also serve as notification ids. Static members dereference
 * instance, so onCreate must run before they are used.
 */
package com.vallevel.rbt.baseline.application;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatDelegate;

import app.autodetect2.AutoDetectApp;
import app.autodetect2.ProfileListener;
import app.autodetect2.AutoDetectScheduler;
import app.autodetect.db.AutoDetectDbManager;
import app.autodetect.repo.AutoTuneRepository;
import app.velbevia.TallaVelManager;
import app.velbevia.listener.CallStateListener;
import app.tallavel.CallHandler;
import app.tallavel.event.CallEventListener;
import app.tallavel.prefs.PrefsStore;
import app.lib.http.client.AppClientConfig;
import app.tones.sdk.client.helper.ApiRequestHelper;
import app.lib.http.client.config.AppConfigBuilder;
import api.request.base.RequestParams;
import app.image.circle.AppUtils;
import app.user.UserSessionManager;
import app.meeting.sync.MeetingApplication;
import app.meeting.sync.MeetingSdkInitializer;
import app.meeting.sync.SyncCallback;
import app.net.callback.FullCallback;
import app.net.callback.ResultCallback;
import app.tone.client.core.config.AppFeatureConfig;
import app.prefs.AppDatabaseHelper;
import app.prefs.AppPreferences;
import app.prefs.LocaleManager;
import app.prefs.RingBackToneCallback;
import app.notification.ProfileNotifier;
import b.h.k.a.meetingprofile.MeetingProfileRecord;
import app.image.circle.AppState;
import app.image.circle.AppUtils;
import app.image.circle.PermissionConstants;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.firebase.FirebaseApp;
import com.google.gson.internal.LinkedTreeMap;
import com.vallevel.autoprofiledetection.AutoDetectConstants$PROFILE_TUNES;
import com.vallevel.autoprofiledetection.AutoDetectService;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.TallaVelCopyContentDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.AppConfigDataManipulator;
import com.vallevel.rbt.baseline.activities.TallaVelToCopyWidgetActivity;
import com.vallevel.rbt.baseline.exception.InsufficientDataException;
import com.vallevel.rbt.baseline.model.ContactModelDTO;
import com.vallevel.rbt.baseline.reciever.AutoDetectNotificationReceiver;
import com.vallevel.rbt.baseline.reciever.TallaVelNotificationReceiver;
import com.vallevel.rbt.baseline.reciever.MeetingAutoNotificationReceiver;
import com.vallevel.rbt.du.R;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class BaselineApplication extends Application {
    /**
     * Assigned once in the static initializer below from the simple class name.
     */
    public static String TAG;
    /**
     * Static and created lazily, either in attachBaseContext from the base context or in
     * getLocaleManager from the application context, whichever runs first.
     */
    public static LocaleManager localeManager;
    /**
     * Assigned at the start of onCreate. getConnector, showZendaNixNotification and the listeners
     * dereference it, so calling them before onCreate throws a NullPointerException.
     */
    public static BaselineApplication instance;
    /**
     * Created eagerly at the end of onCreate; getConnector also builds one lazily if it is still
     * null.
     */
    public RbtConnector connector;
    public AppFeatureConfig preferences;
    public ContactModelDTO contact;
    /**
     * One-request gate for fetchZendaNixTune: false while a deletePlayRule call is outstanding,
     * and set back to true by either callback.
     */
    public boolean canRequest = true;
    /**
     * Set by registerMeetingNotifications and stays null until then.
     */
    public MeetingSdkInitializer meetingNotifier;

    /**
     * Handed to MeetingSdkInitializer in registerMeetingNotifications, which invokes these two
     * hooks.
     */
    public SyncCallback meetingListener = new SyncCallback() {
        @Override
        public void onHit() {
            // The receiver buys the meeting tune whether or not the meeting sheet is open.
            sendBroadcast(new Intent("meeting").putExtra("meeting_params", "hit")
                    .setClass(BaselineApplication.this, MeetingAutoNotificationReceiver.class));
        }

        @Override
        public void onUpdate() {
            // Forwards to the listener that registerMeetingNotifications stored in
            // MeetingApplication.callback.
            MeetingApplication.callback.onUpdate();
        }
    };

    static {
        TAG = BaselineApplication.class.getSimpleName();
        // Runs once at class load, before any activity inflates layouts, so compat views can load
        // vector drawables from resources.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    /**
     * Runs before onCreate, while getApplicationContext is not yet usable, so preferences and
     * localeManager are built from newBase here.
     */
    @Override
    public void attachBaseContext(Context newBase) {
        if (preferences == null) {
            preferences = new AppFeatureConfig(newBase);
        }

        if (localeManager == null) {
            localeManager = new LocaleManager(newBase);
        }
        // The context returned by applyLocale becomes the base context, so resource lookups across
        // the application resolve in the stored locale.
        super.attachBaseContext(getLocaleManager().applyLocale(newBase));
    }

    /**
     * Uses the static instance rather than this, so it relies on onCreate having assigned
     * instance.
     */
    public RbtConnector getConnector() {
        if (connector == null) {
            connector = new RbtConnector(instance.getApplicationContext());
        }
        return connector;
    }

    public static void doNothing() {
    }

    public static void skip() {
    }

    /**
     * Analytics start only when the remote feature flag and the user's opt-in are both true; that
     * combined boolean goes to AppUtils.initFirebase.
     */
    public void enableAutoDetect() {
        AppUtils.initFirebase(instance, AppFeatureConfig.isFirebaseAnalyticsEnabled() && AppPreferences.getInstance().isOptedIn());
    }

    public void enableAutoDetectForDevice() {
        // Other manufacturers always call initOneSignal. The two matched manufacturers call it
        // only when SDK_INT is 24 or lower, or 27 or higher, so API 25 and 26 skip it: SDK 26
        // skips, SDK 28 initializes.
        if (!Build.MANUFACTURER.equalsIgnoreCase("lava") && !Build.MANUFACTURER.equalsIgnoreCase("xolo")) {
            AppUtils.initOneSignal(instance, AppPreferences.getInstance().isOptedIn());
        } else {
            int SDK_INT = Build.VERSION.SDK_INT;
            if (SDK_INT <= 24 || SDK_INT >= 27) {
                AppUtils.initOneSignal(instance, AppPreferences.getInstance().isOptedIn());
            }
        }
    }

    /**
     * The checks run in order and the first one that decides returns. With phone-state permissions
     * granted, copy support on and store identification off, the result is true without any login.
     * With store identification on, the result also needs a logged-in user and a non-empty access
     * token.
     */
    public boolean isSetupComplete() {
        if (!AppUtils.hasPermissions(this, PermissionConstants.phoneStatePermissions))
            return false;

        if (!AppFeatureConfig.isTallaVelToCopySupported2()) {
            return false;
        }

        if (!AppFeatureConfig.isStoreIdentificationSupported2()) {
            return true;
        }

        return AppPreferences.getInstance().isUserLoggedIn() && !TextUtils.isEmpty(AppPreferences.getInstance().getAccessToken());
    }

    public void registerAutoDetect() {
        // Without ringback features, auto-detection is turned off and nothing below runs, so no
        // receiver, listener or job is registered.
        if (!getConnector().canUseRingbackFeatures()) {
            AutoDetectScheduler.disableAutoDetect(getApplicationContext());
            return;
        }

        try {
            // A failed registration is printed and ignored, and scheduling still continues below.
            IntentFilter intentFilter = new IntentFilter("com.pkg.perform.Ruby");
            AutoDetectNotificationReceiver mReceiver = new AutoDetectNotificationReceiver();
            registerReceiver(mReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }

        Context applicationContext = getApplicationContext();
        // Leaving a condition (general, roaming out, low battery okay) calls fetchZendaNixTune to
        // remove the tune and cancel the offer. Entering it (silent, roaming, low battery) shows
        // the offer notification. General and silent share code 101, the roaming pair uses 102 and
        // the battery pair uses 104.
        ProfileListener listener = new ProfileListener() {

            @Override
            public void sendGeneralProfile() {
                String logTag = BaselineApplication.TAG;
                AppState.ensureInstance();
                fetchZendaNixTune(101);
            }

            @Override
            public void sendSilentProfile() {
                String logTag = BaselineApplication.TAG;
                AppState.ensureInstance();
                showZendaNixNotification(getApplicationContext(), 101);
            }

            @Override
            public void sendRoamingOutProfile() {
                String logTag = BaselineApplication.TAG;
                AppState.ensureInstance();
                fetchZendaNixTune(102);
            }

            @Override
            public void sendRoamingProfile() {
                String logTag = BaselineApplication.TAG;
                AppState.ensureInstance();
                showZendaNixNotification(getApplicationContext(), 102);
            }

            @Override
            public void sendLowBatteryProfile() {
                String logTag = BaselineApplication.TAG;
                AppState.ensureInstance();
                showZendaNixNotification(getApplicationContext(), 104);
            }

            @Override
            public void sendLowBatteryOkayProfile() {
                String logTag = BaselineApplication.TAG;
                AppState.ensureInstance();
                fetchZendaNixTune(104);
            }
        };
        // The package and receiver class names are saved in the auto-detect prefs so the library
        // can address AutoDetectNotificationReceiver explicitly.
        String packageName = this.getPackageName();
        String className = AutoDetectNotificationReceiver.class.getName();
        AutoDetectScheduler.startAutoDetectLegacy();
        // The static context and listener must be set before the job or service starts below,
        // because detection reads them.
        AutoDetectScheduler.context = applicationContext;
        AutoDetectApp.listener = listener;
        app.autodetect.prefs.PrefsStore.getInstance(applicationContext).putString("PACKAGE_NAME", packageName);
        app.autodetect.prefs.PrefsStore.getInstance(applicationContext).putString("CLASS_NAME", className);
        AutoDetectApp.listener = AutoDetectApp.listener;
        // From API 26 onward, background services are restricted, so detection runs as a scheduled
        // job with the enabled flag persisted. Older versions start AutoDetectService directly
        // with enable_all.
        if (Build.VERSION.SDK_INT >= 26) {
            app.autodetect.prefs.PrefsStore.getInstance(applicationContext).putBoolean("is_auto_detect_enabled", true);
            AutoDetectScheduler.scheduleDetectionJob();
        } else {
            AutoDetectScheduler.intent = new Intent(AutoDetectScheduler.context, AutoDetectService.class);
            AutoDetectScheduler.intent.putExtra("enable_all", true);
            AutoDetectScheduler.context.startService(AutoDetectScheduler.intent);
        }
    }

    public void registerTallaVelReceiver() {
        try {
            // The auth token is copied into the TallaVel prefs before the receiver is registered,
            // so it is already stored when notifications arrive.
            String authToken = AppUtils.getAuthToken();
            PrefsStore.getInstance(this).prefs
                    .edit()
                    .putString("auth_token", authToken)
                    .apply();
            IntentFilter intentFilter = new IntentFilter("digital_star_notification");
            TallaVelNotificationReceiver tallaVelNotificationReceiver = new TallaVelNotificationReceiver();
            registerReceiver(tallaVelNotificationReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Only call-end events matter, and start events are ignored. An incoming call records the
        // other number as "caller" and an outgoing call records it as "called". Null numbers are
        // dropped.
        CallStateListener callStateListener = new CallStateListener() {
            @Override
            public void onIncomingStart(String caller) {
            }

            @Override
            public void onIncomingEnd(String caller) {
                if (caller == null)
                    return;
                recordCallEvent(caller, "caller");
            }

            @Override
            public void onOutgoingStart(String called) {
            }

            @Override
            public void onOutgoingEnd(String called) {
                if (called == null)
                    return;
                recordCallEvent(called, "called");
            }
        };
        String packageName = this.getPackageName();
        String className = TallaVelNotificationReceiver.class.getName();
        // Detection is told which receiver class to target through the package and class names.
        new TallaVelManager(this).startDetection(callStateListener, packageName, className);
    }

    public void initTallaVelService() {
        try {
            // Stops TallaVel call detection; any exception is printed and swallowed.
            TallaVelManager.stopDetection(getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reapplies the stored locale to this application context, because a configuration change
        // such as a system language switch replaces the active configuration.
        getLocaleManager().applyLocale(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set first so that everything below, including the lambda and RbtConnector, can use the
        // static instance.
        instance = this;

        // Normally attachBaseContext has already created this, and the check avoids building a
        // second instance.
        if (preferences == null) {
            preferences = new AppFeatureConfig(this);
        }

        // Initialize crash analytics
        FirebaseApp.initializeApp(instance);
        // Crash reporting is installed only when the configuration flag enables it; FirebaseApp is
        // initialized either way.
        if (AppFeatureConfig.isCrashReportEnabled()) {
            Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().build()).build());
        }

        // Configure the HTTP library
        AppConfigBuilder builder = new AppConfigBuilder();
        builder.buildMode = "PRODUCTION";
        builder.apiVersion = "v3";
        builder.apiContentType = "json";
        builder.appLocalEncryptionSecret = "<APP_LOCAL_ENCRYPTION_SECRET>";
        builder.serverNameCatalog = "catalog";
        builder.serverNameStore = "store";
        builder.serverNameNotification = "notification";
        builder.storeId = "326";
        builder.apiEndPointCatalog = "https://catalog.media-store.example";
        builder.apiEndPointStore = "https://shop.media-store.example";
        builder.pushNotificationHost = "https://notifications.media-store.example";
        builder.networkUtilityHost = "https://auth.media-store.example";
        builder.authenticationApi = "https://auth.media-store.example";
        builder.dummyPurchaseApi = "https://vod.media-store.example";
        builder.feedbackHost = "https://shop.media-store.example";
        builder.firebaseDynamicLinkHost = "https://links.media-store.example";
        builder.cutRbtHostLink = "https://stream.media-stream.example";
        builder.certificatePinningKey = "sha256/O+IH1g1e/tvwi1V7v6ZkaHisFq2Z4tBdK2YxL8M3Z+8=";
        builder.storeIdentificationApi = "https://vod.media-store.example";
        builder.apiEndPointUserJourney = "https://notifications.media-store.example";
        builder.autoHeaderApiEndPoint = "";
        builder.storeQualifierName = instance.getApplicationContext().getString(R.string.store_qualifier_name);

        // Every field is required
        String buildMode = builder.buildMode;
        // Each check throws IllegalArgumentException, using the builder's message for that field,
        // so a null value stops startup. The checks test only for null, so an empty string passes.
        if (buildMode == null) {
            throw new IllegalArgumentException(builder.requiredFieldMessage("buildMode"));
        }
        String apiVersion = builder.apiVersion;
        if (apiVersion == null) {
            throw new IllegalArgumentException(builder.requiredFieldMessage("apiVersion"));
        }
        String apiContentType = builder.apiContentType;
        if (apiContentType == null) {
            throw new IllegalArgumentException(builder.requiredFieldMessage("apiContentType"));
        }
        String appLocalEncryptionSecret = builder.appLocalEncryptionSecret;
        if (appLocalEncryptionSecret == null) {
            throw new IllegalArgumentException(builder.requiredFieldMessage("appLocalEncryptionSecret"));
        }
        String serverNameCatalog = builder.serverNameCatalog;
        if (serverNameCatalog == null) {
            throw new IllegalArgumentException(builder.requiredFieldMessage("serverNameCatalog"));
        }
        String serverNameStore = builder.serverNameStore;
        if (serverNameStore == null) {
            throw new IllegalArgumentException(builder.requiredFieldMessage("serverNameStore"));
        }
        String serverNameNotification = builder.serverNameNotification;
        if (serverNameNotification == null) {
            throw new IllegalArgumentException(builder.requiredFieldMessage("serverNameNotification"));
        }
        String storeId = builder.storeId;
        if (storeId == null) {
            throw new IllegalArgumentException(builder.requiredFieldMessage("storeId"));
        }
        String apiEndPointCatalog = builder.apiEndPointCatalog;
        if (apiEndPointCatalog == null) {
            throw new IllegalArgumentException(builder.requiredFieldMessage("apiEndPointCatalog"));
        }
        String apiEndPointStore = builder.apiEndPointStore;
        if (apiEndPointStore == null) {
            throw new IllegalArgumentException(builder.requiredFieldMessage("apiEndPointStore"));
        }
        String pushNotificationHost = builder.pushNotificationHost;
        if (pushNotificationHost == null) {
            throw new IllegalArgumentException(builder.requiredFieldMessage("pushNotificationHost"));
        }
        String networkUtilityHost = builder.networkUtilityHost;
        if (networkUtilityHost == null) {
            throw new IllegalArgumentException(builder.requiredFieldMessage("networkUtilityHost"));
        }
        String authenticationApi = builder.authenticationApi;
        if (authenticationApi == null) {
            throw new IllegalArgumentException(builder.requiredFieldMessage("authenticationApi"));
        }
        String dummyPurchaseApi = builder.dummyPurchaseApi;
        if (dummyPurchaseApi == null) {
            throw new IllegalArgumentException(builder.requiredFieldMessage("dummyPurchaseApi"));
        }
        String feedbackHost = builder.feedbackHost;
        if (feedbackHost == null) {
            throw new IllegalArgumentException(builder.requiredFieldMessage("feedbackHost"));
        }
        String firebaseDynamicLinkHost = builder.firebaseDynamicLinkHost;
        if (firebaseDynamicLinkHost == null) {
            throw new IllegalArgumentException(builder.requiredFieldMessage("firebaseDynamicLinkHost"));
        }
        String cutRbtHostLink = builder.cutRbtHostLink;
        if (cutRbtHostLink == null) {
            throw new IllegalArgumentException(builder.requiredFieldMessage("cutRbtHostLink"));
        }
        String certificatePinningKey = builder.certificatePinningKey;
        if (certificatePinningKey == null) {
            throw new IllegalArgumentException(builder.requiredFieldMessage("certificatePinningKey"));
        }
        String storeIdentificationApi = builder.storeIdentificationApi;
        if (storeIdentificationApi == null) {
            throw new IllegalArgumentException(builder.requiredFieldMessage("storeIdentificationApi"));
        }
        String apiEndPointUserJourney = builder.apiEndPointUserJourney;
        if (apiEndPointUserJourney == null) {
            throw new IllegalArgumentException(builder.requiredFieldMessage("apiEndPointUserJourney"));
        }
        String autoHeaderApiEndPoint = builder.autoHeaderApiEndPoint;
        if (autoHeaderApiEndPoint == null) {
            throw new IllegalArgumentException(builder.requiredFieldMessage("autoHeaderApiEndPoint"));
        }
        String storeQualifierName = builder.storeQualifierName;
        if (storeQualifierName == null) {
            throw new IllegalArgumentException(builder.requiredFieldMessage("storeQualifierName"));
        }

        // Arguments are positional and must keep the same order as the locals checked above. The
        // last parameter is passed as null.
        com.vallevel.baseline.http.Configuration.init(new AppClientConfig(buildMode, apiVersion, apiContentType,
                appLocalEncryptionSecret, serverNameCatalog, serverNameStore, serverNameNotification, storeId,
                apiEndPointCatalog, apiEndPointStore, pushNotificationHost, networkUtilityHost, authenticationApi,
                dummyPurchaseApi, feedbackHost, firebaseDynamicLinkHost, cutRbtHostLink, certificatePinningKey,
                storeIdentificationApi, apiEndPointUserJourney, autoHeaderApiEndPoint, storeQualifierName, null));

        // Initialize the user session
        UserSessionManager.getInstance().init(getApplicationContext());

        // Set up data services
        if (AppPreferences.getInstance().isOptedIn()) {
            final Context appContext = instance;
            // Service setup runs on a plain background thread and only for opted-in users, so
            // onCreate does not block on it.
            new Thread(() -> AppUtils.initServices(appContext)).start();
        }
        // Replaces any connector that getConnector built lazily during startup.
        connector = new RbtConnector(instance.getApplicationContext());
    }

    @Override
    public void onTerminate() {
        // Android does not call onTerminate on production devices, so no cleanup can depend on it.
        super.onTerminate();
    }

    /**
     * Shows the offer notification for a profile code, throttled by the auto_profile_tunes table.
     * Because the method is static, it reaches the connector through instance.
     */
    public static void showZendaNixNotification(final Context context, int profileTune) {
        boolean isFamMember = instance.getConnector().checkFamilyRole(null);
        // Family members and accounts without ringback features return before any database work.
        if (isFamMember || !instance.getConnector().canUseRingbackFeatures())
            return;
        // AsyncTask keeps the SQLite reads and writes below off the calling thread.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                int id = profileTune;
                String tag = null;
                String title = null;
                String description = null;
                // Prefers the connector's context for string lookups and falls back to the
                // caller's context when that is null.
                Context appContext = instance.getConnector().getContext();
                if (appContext == null)
                    appContext = context;
                // Codes other than 101, 102, 104 and 105 leave tag null, so the block below is
                // skipped and nothing is shown.
                switch (profileTune) {
                    case 101:
                        tag = AutoDetectConstants$PROFILE_TUNES.SILENT.value();
                        title = appContext.getString(R.string.silent_title);
                        description = appContext.getString(R.string.silent_content_message);
                        break;
                    case 102:
                        tag = AutoDetectConstants$PROFILE_TUNES.ROAMING.value();
                        title = appContext.getString(R.string.roaming_title);
                        description = appContext.getString(R.string.roaming_content_message);
                        break;
                    case 104:
                        tag = AutoDetectConstants$PROFILE_TUNES.LOWBATTERY.value();
                        title = appContext.getString(R.string.lowbattery_title);
                        description = appContext.getString(R.string.lowbattery_content_message);
                        break;
                    case 105:
                        tag = AutoDetectConstants$PROFILE_TUNES.MEETING.value();
                        title = appContext.getString(R.string.meeting_notification_title);
                        description = appContext.getString(R.string.meeting_notification_content);
                        break;
                }

                if (!TextUtils.isEmpty(tag)) {

                    AutoTuneRepository mAutoTuneRepository = new AutoTuneRepository(context);

                    boolean shouldNotify = false;
                    long notifiedTs;
                    // init_time is the last time this tag was notified. A missing row gives -1,
                    // and shouldNotify then stays false, so a tag without a stored row is never
                    // shown.
                    Cursor cursor = ((AutoDetectDbManager) mAutoTuneRepository.dbHelper).readableDatabase()
                            .rawQuery("select * from auto_profile_tunes where tag = ?", new String[]{tag});
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        notifiedTs = cursor.getLong(cursor.getColumnIndex("init_time"));
                    } else {
                        notifiedTs = -1;
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    long currentTs = System.currentTimeMillis();
                    if (notifiedTs != -1) {
                        // If the stored time is in the future (for example after the clock moved
                        // back), the else branch resets it to now and notifies.
                        if (currentTs > notifiedTs) {
                            long passedTime = currentTs - notifiedTs;
                            SQLiteDatabase database = ((AutoDetectDbManager) mAutoTuneRepository.dbHelper).writableDatabase();
                            Cursor intervalCursor = database.rawQuery("select * from auto_profile_tunes where tag = ?", new String[]{tag});
                            long interval;
                            // The loop keeps the interval from the last matching row, and a
                            // missing row gives 0, so any positive elapsed time passes.
                            if (intervalCursor != null && intervalCursor.getCount() > 0 && intervalCursor.moveToFirst()) {
                                do {
                                    interval = intervalCursor.getLong(intervalCursor.getColumnIndex("interval"));
                                } while (intervalCursor.moveToNext());
                                intervalCursor.close();
                            } else {
                                interval = 0;
                            }
                            // The interval is stored in minutes. With interval 30 the limit is
                            // 1,800,000 ms: 20 minutes elapsed (1,200,000 ms) is suppressed, and
                            // 31 minutes (1,860,000 ms) notifies.
                            long minIntervalInMillis = TimeUnit.MINUTES.toMillis(interval);
                            if (minIntervalInMillis < passedTime) {
                                // The new timestamp is stored before showing, so the next check
                                // measures from this moment.
                                mAutoTuneRepository.markNotifiedAt(currentTs, tag, true);
                                shouldNotify = true;
                            }
                        } else {
                            mAutoTuneRepository.markNotifiedAt(currentTs, tag, true);
                            shouldNotify = true;
                        }
                    }
                    // Besides passing the throttle, the tag must be enabled and its tune must not
                    // already be set.
                    if (shouldNotify && !mAutoTuneRepository.isTuneSet(tag) && mAutoTuneRepository.isEnabled(tag)) {
                        String imageUrl = null;
                        Object object = mAutoTuneRepository.getProfile(tag);
                        // The cached profile is read as a LinkedTreeMap; primary_image, when
                        // present, becomes the notification image, otherwise imageUrl stays null.
                        if (null != object && object instanceof LinkedTreeMap) {
                            LinkedTreeMap<?, ?> treeMap = (LinkedTreeMap<?, ?>) object;
                            if (treeMap.containsKey("primary_image")) {
                                imageUrl = (String) treeMap.get("primary_image");
                            }
                        }
                        // Missing text is raised as InsufficientDataException and caught with
                        // NullPointerException below, so a bad profile only prints a trace and the
                        // background task ends normally.
                        try {
                            if (TextUtils.isEmpty(title)) {
                                throw new InsufficientDataException("Notification title is empty");
                            }
                            if (TextUtils.isEmpty(description)) {
                                throw new InsufficientDataException("Notification title is empty");
                            }
                            // The notification id equals the profile code, which is the same
                            // number fetchZendaNixTune passes to ProfileNotifier.cancel.
                            ProfileNotifier.create(context, new MeetingProfileRecord(id, "10039", "Auto Profile", title, description, imageUrl)).show();
                            // Marked as notified only after show() returns without throwing.
                            mAutoTuneRepository.markNotified(tag, true);
                        } catch (InsufficientDataException | NullPointerException e) {
                            e.printStackTrace();
                        }
                    }
                }

                return null;
            }


        }.execute();
    }

    /**
     * SQLite stores the user_version as a 4-byte big-endian integer at file offset 60. ByteBuffer
     * reads big-endian by default, so bytes 00 00 00 05 give 5. A missing or unreadable file
     * returns 0.
     */
    public int getDatabaseVersion(String databaseName) {
        int dbVersion = 0;
        try {
            File externalFile = getDatabasePath(databaseName);
            try (RandomAccessFile f = new RandomAccessFile(externalFile, "r")) {
                f.seek(60);
                byte[] buffer = new byte[4];
                f.read(buffer, 0, 4);
                ByteBuffer bb = ByteBuffer.wrap(buffer);
                dbVersion = bb.getInt();
            }
        } catch (Exception e) {
        }
        return dbVersion;
    }

    public String getCachedTrackId(String tag) {
        AutoTuneRepository autoDetectRepository = new AutoTuneRepository(this);
        // Returns the profile's id as a string, or null when the cached profile is missing, is not
        // a map, or has no id key.
        Object object = autoDetectRepository.getProfile(tag);
        String id = null;
        if (object != null && object instanceof LinkedTreeMap) {
            LinkedTreeMap<?, ?> profile = (LinkedTreeMap<?, ?>) object;
            if (profile.containsKey("id")) {
                id = profile.get("id").toString();
            }
        }
        return id;
    }

    public boolean tableExists(String tableName) {
        SQLiteDatabase db = AppDatabaseHelper.getInstance(this).getReadableDatabase();
        // Returns false for a null name or a closed database before querying.
        if (tableName == null || db == null || !db.isOpen()) {
            return false;
        }
        // Bound parameters match the type and name against sqlite_master, and COUNT(*) is greater
        // than zero exactly when the table exists.
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM sqlite_master WHERE type = ? AND name = ?", new String[]{"table", tableName});
        if (!cursor.moveToFirst()) {
            cursor.close();
            return false;
        }
        int count = cursor.getInt(0);
        cursor.close();
        return count > 0;
    }

    public String getStoredMsisdn(String tableName) {
        String responseMsisdn = null;
        // getting application db
        SQLiteDatabase db = AppDatabaseHelper.getInstance(this).getReadableDatabase();
        // A null tableName or an unavailable database returns null before any query runs.
        if (tableName == null || db == null || !db.isOpen()) {
            return responseMsisdn;
        }

        // Only the first row of userSettings with key MSISDN is used; column index 2 holds the
        // value that is returned.
        Cursor cur = db.rawQuery("select * from userSettings where key = 'MSISDN'", null);
        try {
            if (cur != null && cur.moveToFirst()) {
                if (cur.getCount() > 0) {
                    cur.moveToFirst();
                    String key = cur.getString(1);
                    String value = cur.getString(2);
                    responseMsisdn = value;
                    AppState.ensureInstance();
                }
            }
            if (cur != null) {
                cur.close();
            }
        } catch (Exception e) {
            // On an exception the cursor is closed and whatever was read so far is returned, which
            // is null if the failure came first.
            cur.close();
        }
        return responseMsisdn;
    }

    /**
     * Fetches the track and opens the copy widget on success, recording callNumber as offered.
     * Family members skip the fetch.
     */
    public void copyTallaVelTune(final String trackId, final String tallaVelSource, final String callState, final String callNumber) {
        final String languageCode = AppUtils.getDesiredApiLocale(getApplicationContext());
        RbtConnector connector = getConnector();
        FullCallback callback = new FullCallback() {
            @Override
            public void onSuccess(Object result) {
                // A null DTO or a DTO without an id leaves the callback without effect.
                RingBackToneDTO ringBackToneDTO = (RingBackToneDTO) result;
                if (ringBackToneDTO != null && ringBackToneDTO.getId() != null) {
                    Intent activityIntent = new Intent(getApplicationContext(), TallaVelToCopyWidgetActivity.class);
                    activityIntent.putExtra("call_state", callState);
                    activityIntent.putExtra("ringbackDTO", ringBackToneDTO);
                    activityIntent.putExtra("digital_star_source", tallaVelSource);
                    activityIntent.putExtra("contact_name", contact);
                    // Starting an activity from the Application context requires
                    // FLAG_ACTIVITY_NEW_TASK, and the clear flags drop any existing widget task so
                    // each offer starts fresh.
                    activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP |
                            Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(activityIntent);
                    try {
                        // The number is recorded only after the widget is launched, and a failure
                        // here does not undo the launch.
                        AppUtils.recordCallContact(getApplicationContext(), callNumber);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage) {
            }

            @Override
            public void onWarning(String message) {
            }
        };
        boolean isFamMember = connector.checkFamilyRole(null);
        if (!isFamMember) {
            String readLanguageCode = AppUtils.getDesiredApiLocale(connector.context);
            RequestParams.Builder paramsBuilder = new RequestParams.Builder();
            // name takes the locale from the application context and displayLanguage takes it from
            // the connector's context.
            paramsBuilder.name = languageCode;
            paramsBuilder.displayLanguage = readLanguageCode;

            ApiRequestHelper.fetchRingBackTone(trackId, new RequestParams(paramsBuilder), false, true, new RingBackToneCallback(connector, callback));
        }
    }

    /**
     * synchronized makes concurrent call-end events enter handleCall one at a time. The other
     * party's number flows through fetchTallaVelCopy into copyTallaVelTune as callNumber.
     */
    public synchronized void recordCallEvent(String calledOrCaller, String type) {
        getApplicationContext();
        String msisdn = AppPreferences.getInstance().getMsisdn();
        // Nothing is recorded until the user's own number is stored in preferences.
        if (calledOrCaller == null || msisdn == null)
            return;
        CallHandler callHandler = new CallHandler(this);
        callHandler.handleCall(type, calledOrCaller, msisdn, Calendar.getInstance(), new CallEventListener() {
            @Override
            public void onEvent(String calledMsisdn, String callerMsisdn, String callType) {
                getConnector().fetchTallaVelCopy(callerMsisdn, calledMsisdn, callType, new ResultCallback<TallaVelCopyContentDTO>() {
                    @Override
                    public void onSuccess(TallaVelCopyContentDTO content) {
                        // A copy is offered only when the response carries content with a non-null
                        // id.
                        if (content != null && content.getContent() != null && content.getContent().getId() != null) {
                            copyTallaVelTune(content.getContent().getId(), content.getSource(), callType, calledOrCaller);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                    }
                });
            }

            @Override
            public void onCallEnded() {
                AppState.ensureInstance();
            }
        });
    }

    public void registerMeetingNotifications(SyncCallback listener) {
        String packageName = this.getPackageName();
        String className = MeetingAutoNotificationReceiver.class.getName();

        // The SDK receives meetingListener, whose onUpdate forwards to the listener stored two
        // lines below.
        meetingNotifier = new MeetingSdkInitializer(this, meetingListener, packageName, className);
        MeetingSdkInitializer.getJobManager(instance);
        // Sync is scheduled before the receiver is registered; a failed registration is printed
        // and does not cancel the scheduled sync.
        meetingNotifier.scheduleSync(true);
        MeetingApplication.callback = listener;

        try {
            IntentFilter intentFilter = new IntentFilter("meeting");
            MeetingAutoNotificationReceiver mReceiver = new MeetingAutoNotificationReceiver();
            registerReceiver(mReceiver, intentFilter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasDatabase(String databaseName) {
        // Access app package internal directory - path
        File dbFile = getDatabasePath(databaseName);
        // Check for existence
        boolean exists = dbFile.exists();
        return exists;
    }

    public LocaleManager getLocaleManager() {
        // Fallback for when attachBaseContext has not already created the manager.
        if (localeManager == null) {
            localeManager = new LocaleManager(getApplicationContext());
        }
        return localeManager;
    }

    /**
     * Handles the end of a profile condition: if a tune is set for the tag, its play rule is
     * deleted and the local flags are cleared, and the offer notification is always cancelled.
     */
    public void fetchZendaNixTune(int profileTune) {
        String tag = null;
        String trackId = null;
        AutoDetectConstants$PROFILE_TUNES profile = null;
        // For each code, the track id comes from the loaded remote app config when present and
        // otherwise from the cached profile.
        switch (profileTune) {
            case 101:
                profile = AutoDetectConstants$PROFILE_TUNES.SILENT;
                tag = profile.value();
                if (AppConfigDataManipulator.getZendaNixAppConfig() != null) {
                    trackId = AppConfigDataManipulator.getZendaNixAppConfig().getSilent().getTrackid();
                } else {
                    trackId = getCachedTrackId(tag);
                }
                break;
            case 102:
                profile = AutoDetectConstants$PROFILE_TUNES.ROAMING;
                tag = profile.value();
                if (AppConfigDataManipulator.getZendaNixAppConfig() != null) {
                    trackId = AppConfigDataManipulator.getZendaNixAppConfig().getRoaming().getTrackid();
                } else {
                    trackId = getCachedTrackId(tag);
                }
                break;
            case 104:
                profile = AutoDetectConstants$PROFILE_TUNES.LOWBATTERY;
                tag = profile.value();
                if (AppConfigDataManipulator.getZendaNixAppConfig() != null) {
                    trackId = AppConfigDataManipulator.getZendaNixAppConfig().getLowBattery().getTrackid();
                } else {
                    trackId = getCachedTrackId(tag);
                }
                break;
            case 105:
                if (AppConfigDataManipulator.getZendaNixAppConfig() != null) {
                    trackId = AppConfigDataManipulator.getZendaNixAppConfig().getMeeting().getTrackid();
                } else {
                    trackId = getCachedTrackId(null);
                }
                break;
        }
        AutoTuneRepository autoTuneRepository = new AutoTuneRepository(getApplicationContext());
        // Deletion is attempted only when the tag is enabled, non-empty and currently tuned.
        if (autoTuneRepository.isEnabled(tag) && !TextUtils.isEmpty(tag) && autoTuneRepository.isTuneSet(tag)) {
            String reference = autoTuneRepository.getReferenceId(tag);
            // `canRequest` allows one outstanding fetch. It is cleared before the call and set back
            // to true when the call completes.
            if (!TextUtils.isEmpty(reference) && canRequest) {
                canRequest = false;
                final String finalTag = tag;
                final String finalTrackId = trackId;
                getConnector().deletePlayRule(reference, new ResultCallback() {
                    @Override
                    public void onSuccess(Object result) {
                        // The result is cast to String, and the local state is cleared only after
                        // the server call succeeds.
                        String fileUrl = (String) result;
                        canRequest = true;
                        autoTuneRepository.setTuned(finalTag, false);
                        autoTuneRepository.setTuneWithReference(finalTrackId, false, "0");
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        // On failure only the gate reopens; the tune flags stay set, so the next
                        // call tries the deletion again.
                        canRequest = true;
                    }
                });
            }
        }

        // Runs even when no deletion happens. The id is the profile code, matching the id used
        // when the notification was shown.
        ProfileNotifier.cancel(getApplicationContext(), profileTune);
    }
}
