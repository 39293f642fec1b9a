/*
 * Runs the splash screen's startup chain. Each step is an asynchronous connector call whose
 * callback starts the next one: app config, an optional phone-state permission, a one-time import
 * of old app data, store identification, then profile loading or authentication, dynamic-link
 * resolution, and finally the upgrade check that hands off to the launch intent. Login state, the
 * msisdn and store identity live in AppPreferences and the connector, and many steps read and
 * rewrite them, so the order of calls matters. Completed steps advance a six-step progress bar.
 * Failures either show a retry/exit dialog that restarts the chain, log the user out for
 * eligibility errors, or, for authentication failures, are tracked while the chain goes on.
 */
package com.vallevel.rbt.baseline.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.user.UserSessionManager;
import app.analytics.DefaultAnalyticsTracker;
import app.net.callback.ParamCallback;
import app.net.callback.ResultCallback;
import app.tone.client.core.config.AppFeatureConfig;
import app.prefs.AppPreferences;
import app.prefs.LocaleListener;
import app.deeplink.intent.DeepLinkIntents;
import app.dialog.DialogHelper;
import app.ui.callback.ConfirmationListener;
import app.notification.ProfileNotifier;
import app.activity.callbacks.SplashFetchCallback;
import app.activity.callbacks.SplashUpdateCallback;
import app.activity.callbacks.SplashUpgradeCallback;
import app.ui.base.BaseActivity;
import app.image.circle.AppUtils;
import app.image.circle.AppState;
import app.image.circle.PermissionConstants;
import app.meeting.sync.MeetingSdkInitializer;
import app.meeting.prefs.MeetingPrefs;

import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.RegistrationConfigManipulator;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.vallevel.baseline.http.api_action.dtos.HeaderResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.ListOfSongsResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.StoreIdentificationResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.AppConfigDataManipulator;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.UpgradeDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.application.RbtConnector;
import com.vallevel.rbt.baseline.util.AppConstant;
import com.vallevel.rbt.du.R;

public class SplashActivity extends BaseActivity {
  public ImageView ringLoader;
  public ProgressBar progressBar;
  /**
   * Number of steps finished in the current run. startInitialization resets it to 0, so a retry
   * redraws the bar from empty.
   */
  public int progressStep;
  public AppPreferences userData;
  /**
   * Reset to false by handleLaunchIntent just before the upgrade decision is handed to
   * SplashUpgradeCallback.
   */
  public boolean launchHandled;
  /**
   * Read from the launching intent and used up once by clearLoginPending, which sends the deferred
   * profile analytics and then turns the flag off.
   */
  public boolean loginAnalyticsPending;
  /**
   * Divisor for the progress bar: step n shows n*100/6 percent, truncated, and any step from 6 up
   * shows 100.
   */
  private final static int PROGRESS_STEPS = 6;

  @Override
  public void setupListeners() {
    final Animation rotateAnim = AnimationUtils.loadAnimation(getContext(),R.anim.rotate_anim);
    // Spins the ring loader for as long as the splash screen stays up.
    ringLoader.startAnimation(rotateAnim);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Clears the temporary store id that handleStoreIdentification saves for users who are not
    // logged in, so it is dropped when the splash screen goes away.
    BaselineApplication.instance.getConnector().saveTempStoreId(null,null);
  }

  @Override
  public void onBackPressed() {}

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    switch (requestCode) {
      // 103 is the request code startInitialization uses for the phone-state permissions. Whatever
      // the user answers, the chain moves on to the old-data check.
      case 103:
        checkOldAppDataState();
        break;
    }

  }

  @Override
  public int getLayoutResId() {
    return R.layout.activity_splash;
  }

  @Override
  public String resolveScreenName() {
    return SplashActivity.class.getSimpleName();
  }

  @Override
  public void initViews() {
    ringLoader = findViewById(R.id.splash_ring_loader_imageview);
    progressBar = findViewById(R.id.splash_progressbar);
  }

  @Override
  public void preCreate(Bundle bundle) {
    getContext();
    userData = AppPreferences.getInstance();

    // A logged-out user must not carry a stale number or store identity into the chain, so the
    // number is cleared in both stores and both store ids are cleared as well.
    if(!userData.isLoggedIn()) {
      userData.setMsisdn(null);
      UserSessionManager.getInstance().saveMsisdn(null);
      BaselineApplication.instance.getConnector().updateStoreIdentity(null,null);
      BaselineApplication.instance.getConnector().saveTempStoreId(null,null);
    }

    // These two flags are reset on every launch, whatever state the last session left them in.
    userData.setRefreshRequired(false);
    SharedPreferences.Editor contactTouchEditor = userData.preferences.edit();
    contactTouchEditor.putBoolean("app_contact_touch_status", false);
    contactTouchEditor.apply();

    // No recorded version: disable the new app language feature notification
    int lastVersionInstalled = userData.preferences.getInt("app_last_version_installed", -1);
    if (lastVersionInstalled == -1) {
      getContext();
      SharedPreferences.Editor languageFeatureEditor = AppPreferences.getInstance().preferences.edit();
      languageFeatureEditor.putBoolean("is_notify_new_app_language_feature", false);
      languageFeatureEditor.apply();
    }

    // Set the app version code for first install
    if (lastVersionInstalled <= 0) {
      try {
        PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        // Both -1 and 0 count as not recorded. Once a positive code is stored, this block is
        // skipped, so later upgrades never overwrite it here. For example, -1 with versionCode 42
        // stores 42.
        if (lastVersionInstalled < packageInfo.versionCode) {
          SharedPreferences.Editor versionEditor = userData.preferences.edit();
          versionEditor.putInt("app_last_version_installed", packageInfo.versionCode);
          versionEditor.apply();
        }
      } catch (PackageManager.NameNotFoundException nameNotFoundException) {
        // If the lookup fails, nothing is stored, so the next launch tries again.
        getScreenName();
        nameNotFoundException.getMessage();
        AppState.log();
      }
    }
  }

  @Override
  public void handleIntent(Intent intent) {
    // Defaults to false when the extra is absent, so no deferred profile analytics are sent.
    loginAnalyticsPending = intent.getBooleanExtra("key:login-event-analytics-pending", false);
  }

  @Override
  public void setupViews() {

  }

  @Override
  public void loadData(Bundle savedInstanceState) {
    AppPreferences appPreferences = AppPreferences.getInstance();
    SharedPreferences.Editor launchCountEditor = appPreferences.preferences.edit();
    // Read, increment, write: applying updates the in-memory preferences at once and writes to
    // disk in the background.
    launchCountEditor.putInt("app_launch_count", appPreferences.getAppLaunchCount() + 1);
    launchCountEditor.apply();
    SharedPreferences.Editor timeSyncEditor = AppPreferences.getInstance().preferences.edit();
    timeSyncEditor.putLong("app_launch_time_sync", System.currentTimeMillis());
    timeSyncEditor.apply();
    startInitialization();
  }

  public void startInitialization() {
    // Restarting from 0 matters because the dialog's retry button calls this method again.
    progressStep = 0;
    progressBar.setProgress(0);
    // Automatic number detection is switched on only for whichever number, device or
    // auto-detected, is still empty.
    if (TextUtils.isEmpty(AppPreferences.getInstance().getDeviceMsisdn())) {
      BaselineApplication.instance.enableAutoDetectForDevice();
    }
    if (TextUtils.isEmpty(AppPreferences.getInstance().getAutoDetectMsisdn())) {
      BaselineApplication.instance.enableAutoDetect();
    }

    // Every later step runs inside this callback, so nothing else starts until the config call
    // answers. A failure goes straight to the error dialog.
    BaselineApplication.instance.getConnector().initializeAppConfig(new PermissionResultHandler() {
      @Override
      public void onSuccess(String result) {
        advanceProgressBar();
        // When supported, the phone-state permission is asked first and the chain resumes through
        // onRequestPermissionsResult with code 103. Otherwise it goes straight to the old-data
        // check.
        if (AppFeatureConfig.isTallaVelToCopySupported2()) {
          checkAndRequestPermissions(103, new SplashUpdateCallback(this),
                  PermissionConstants.phoneStatePermissions);
        } else {
          checkOldAppDataState();
        }
      }

      @Override
      public void onFailure(String message) {
        showErrorDialog(message);
      }

    }, AppUtils.getDesiredApiLocale(this));
  }

  public final void checkOldAppDataState() {
    // The is_old_app_data_read flag makes the import one-time. Each branch of readOldAppData that
    // moves on sets it, so later launches go straight to store identification.
    if (!AppPreferences.getInstance().preferences.getBoolean("is_old_app_data_read", false)) {
      readOldAppData();
    } else {
      checkStoreIdentification();
    }
  }

  public void readOldAppData() {
    // The connector answers with one of three outcomes. The two missing-data outcomes continue the
    // chain only when appinstalled is false.
    BaselineApplication.instance.getConnector().checkSplashState(new SplashActivity$StoreCheckCallback() {
     @Override
      public void onOldDataMissingTracked(boolean appinstalled) {
        if (!appinstalled) {
          AppPreferences.getInstance().setOldAppDataRead(true);
          DefaultAnalyticsTracker.getInstance().trackAlreadyRegistered(false);
          checkStoreIdentification();
        }
      }
      @Override
      public void onOldDataMissing(boolean appinstalled) {
        if (!appinstalled) {
          AppPreferences.getInstance().setOldAppDataRead(true);
          checkStoreIdentification();
        }
      }

      @Override
      public void onOldDataMsisdn(String msisdn) {
        // A found number is accepted only when its length lies within the configured minimum and
        // maximum, inclusive. For example, with bounds 9 and 12 a 10-digit number logs the user
        // in, while an 8-digit one is treated like no number at all.
        if (msisdn != null && !msisdn.isEmpty() && msisdn.length() >= RegistrationConfigManipulator.getMinMsisdnLength()
                && msisdn.length() <= RegistrationConfigManipulator.getMaxMsisdnLength()) {
          userData.setMsisdn(msisdn);
          userData.setLoggedIn(true);
          AppPreferences.getInstance().setOldAppDataRead(true);
          DefaultAnalyticsTracker.getInstance().trackAlreadyRegistered(true);
          checkStoreIdentification();
        } else {
          AppPreferences.getInstance().setOldAppDataRead(true);
          DefaultAnalyticsTracker.getInstance().trackAlreadyRegistered(false);
          checkStoreIdentification();
        }
      }
    });
  }

  public final void checkStoreIdentification() {
    // A logged-in user with a number gets it copied into the session manager before the store
    // lookup starts.
    if ((userData.getMsisdn() != null && !userData.getMsisdn().isEmpty()) && userData.isLoggedIn()) {
      UserSessionManager.getInstance().saveMsisdn(userData.getMsisdn());
    }
    // The store lookup runs only when the feature is on and no store name is saved yet. Otherwise
    // the chain loads the profile for a logged-in user with a number, or authenticates everyone
    // else.
    if (AppFeatureConfig.isStoreIdentificationSupported2() && TextUtils.isEmpty(userData.getStoreName())) {
      BaselineApplication.instance.getConnector().identifyStore(null, new ParamCallback() {
                @Override
                public void onResult(Object object, String message) {
                  ErrorResponse errorResponse = (ErrorResponse) object;

                  // For a logged-out user, any lookup failure is passed over and the chain goes to
                  // dynamic links. A logged-in user continues only on the four operator, circle or
                  // store errors; any other error shows the retry dialog.
                  if (!userData.isLoggedIn()) {
                    advanceProgressBar();
                    handleDynamicLinks();
                  } else if (errorResponse != null && (errorResponse.getCode() == ErrorCode.operator_not_supported ||
                          errorResponse.getCode() == ErrorCode.OPERATOR_NOT_SUPPORTED ||
                          errorResponse.getCode() == ErrorCode.CIRCLE_NOT_SUPPORTED ||
                          errorResponse.getCode() == ErrorCode.STORE_NOT_CONFIGURED)) {
                    advanceProgressBar();
                    handleDynamicLinks();
                  } else {
                    showErrorDialog(message);
                  }
                }

                @Override
                public void onSuccess(Object response) {
                  final StoreIdentificationResponseDTO storeIDResponse = (StoreIdentificationResponseDTO) response;
                  advanceProgressBar();
                  // The bar advances before the result is applied, because
                  // handleStoreIdentification may add a step of its own.
                  handleStoreIdentification(storeIDResponse);
                }

                @Override
                public void onFailure(String message) {
                }
              }
      );
    } else {
      if ((userData.getMsisdn() != null && !userData.getMsisdn().isEmpty()) && userData.isLoggedIn()) {
       loadUserProfile();
      } else {
        authenticate();

      }
    }
  }

  public final void handleStoreIdentification(StoreIdentificationResponseDTO storeIDResponse){
    // Computed before the identity is saved below, so the comparison sees the state from before
    // this response.
    boolean isDifferentStore = BaselineApplication.instance.getConnector().
            isDifferentStore(storeIDResponse.getStoreId());
    // Logged-in users get the id saved as their store identity. Others only get it as a temporary
    // id, which onDestroy and handleLaunchState clear again.
    if ((userData.getMsisdn() != null && !userData.getMsisdn().isEmpty()) && userData.isLoggedIn())
    {
      BaselineApplication.instance.getConnector().updateStoreIdentity(storeIDResponse.getStoreId(), storeIDResponse.getOperatorName());
    } else {
      BaselineApplication.instance.getConnector().saveTempStoreId(storeIDResponse.getStoreId(), storeIDResponse.getOperatorName());
    }

    if ((userData.getMsisdn() != null && !userData.getMsisdn().isEmpty()) && userData.isLoggedIn())
    {
      if (isDifferentStore) {
        // A changed store gets a fresh app config before the profile loads. If that fails, the
        // store identity just saved is cleared before the error dialog appears.
        BaselineApplication.instance.getConnector().initializeAppConfig(new ResultCallback<String>() {
          @Override
          public void onSuccess(String result) {
            loadUserProfile();
          }

          @Override
          public void onFailure(String message) {
            BaselineApplication.instance.getConnector().updateStoreIdentity(null, null);
            showErrorDialog(message);
          }
        }, AppUtils.getDesiredApiLocale(getContext()));
      } else {
        loadUserProfile();
      }
    } else {
      // Without a logged-in number, authentication has to establish one before the chain goes
      // further.
      advanceProgressBar();
      authenticate();
    }
  }

  public void loadUserProfile() {
    // The session manager is given the number again, because this method is also reached directly
    // from checkStoreIdentification.
    UserSessionManager.getInstance().saveMsisdn(userData.getMsisdn());
    BaselineApplication.instance.getConnector().loadDefaultRingback(new ResultCallback<String>() {
      @Override
      public void onSuccess(String result) {
        // A logged-out user reaching this path skips the song fetch and goes straight to dynamic
        // links.
        if (userData.isLoggedIn()) {
          fetchSongs();
        } else {
          advanceProgressBar();
          handleDynamicLinks();
        }
      }

      @Override
      public void onFailure(String message) {
        // Mobile-network errors are not tracked as failed auto-logins. Other messages are matched
        // case-insensitively to a fixed reason, the last matching check winning, or the raw
        // message is used. The error dialog follows in every case.
        if (!message.equalsIgnoreCase(getString(R.string.error_handler_mobile_network))) {
          String errorMsisdnReason = null;

           if(message.equalsIgnoreCase(getString(R.string.error_handler_resource_forbidden))) {
             errorMsisdnReason = "user not eligible to access";
           }
            if(message.equalsIgnoreCase(getString(R.string.error_operator_not_supported))) {
                    errorMsisdnReason = "operator not supported";
            }
            if(message.equalsIgnoreCase(getString(R.string.error_handler_general_error))) {
              errorMsisdnReason = "technical error";
            }
          if (TextUtils.isEmpty(errorMsisdnReason)) {
            errorMsisdnReason = message;
          }

          DefaultAnalyticsTracker.getInstance().trackAutoLogin (BaselineApplication.instance.getConnector().getDefaultStoreId(), false, errorMsisdnReason);
        }
        showErrorDialog(message);
      }
    });
  }

 public void fetchMsisdn() {
    BaselineApplication.instance.getConnector().fetchRingbackUrl(new FetchResultHandler() {
      @Override
      public void onSuccess(String result) {
        advanceProgressBar();
        // The number is read from AppUtils.getUserInfo() once the call succeeds, then stored as
        // logged in, both in preferences and in the session manager.
        String msisdn = AppUtils.getUserInfo().getMsisdn();
        userData.setMsisdn(msisdn);
        userData.setLoggedIn(true);
        UserSessionManager.getInstance().saveMsisdn(msisdn);

        // When the feature is off for non-registered users, the flag is loaded with
        // SplashFetchCallback receiving the answer. When it is on, the chain goes straight to
        // dynamic links.
        if(!AppFeatureConfig.isZendaNixSupportedForNonRegisteredUser2()) {
          BaselineApplication.instance.getConnector().loadZendaNixDataFlag(new SplashFetchCallback(this));
        } else {
          handleDynamicLinks();
        }
      }

      @Override
      public void onFailure(String message) {
        showErrorDialog(message);
      }
    });
  }

  public final void authenticate() {
    // Either call serves as the authentication step. On failure, showError tracks the reason and
    // still moves on to dynamic links instead of stopping at a dialog.
    if(AppConfigDataManipulator.isDigitalAuthenticationSupported()) {
      BaselineApplication.instance.getConnector().fetchHeaderResponse(new ResultCallback<HeaderResponseDTO>() {
        @Override
        public void onSuccess(HeaderResponseDTO result) {
          advanceProgressBar();
          handleLaunchState();
        }

        @Override
        public void onFailure(String message) {
          advanceProgressBar();
          showError(message);
        }
      });
    } else {
      BaselineApplication.instance.getConnector().loadDefaultRingback(new ResultCallback<String>() {
        @Override
        public void onSuccess(String result) {
          advanceProgressBar();
          handleLaunchState();
        }

        @Override
        public void onFailure(String message) {
          advanceProgressBar();
          showError(message);
        }
      });
    }
  }

  public final void handleLaunchState() {
    // Reaching this method means authentication succeeded, so a successful auto-login is recorded
    // first.
    DefaultAnalyticsTracker.getInstance().trackAutoLogin(BaselineApplication.instance.getConnector().getDefaultStoreId(), true, null);

    if (AppFeatureConfig.isStoreIdentificationSupported2()) {
      // The saved store id becomes the permanent identity and the temporary one is cleared. As in
      // handleStoreIdentification, the difference is checked before saving.
      String storeId = userData.getStoreId();
      boolean isDifferentStore = BaselineApplication.instance.getConnector().
              isDifferentStore(storeId);
      BaselineApplication.instance.getConnector().updateStoreIdentity(storeId, userData.getOperatorName());
      BaselineApplication.instance.getConnector().saveTempStoreId(null, null);

      // A different store needs its config reloaded before the number is fetched. Only this path
      // spends an extra progress step.
      if (isDifferentStore) {
        BaselineApplication.instance.getConnector().initializeAppConfig(new ResultCallback<String>() {

          @Override
          public void onSuccess(String result) {
            advanceProgressBar();
            fetchMsisdn();
          }

          @Override
          public void onFailure(String message) {
            showErrorDialog(message);
          }

        }, AppUtils.getDesiredApiLocale(getContext()));
      } else {
        fetchMsisdn();
      }
    } else {
      fetchMsisdn();
    }
  }

  public final void advanceProgressBar() {
    // For example, step 4 shows 4*100/6 = 66. A logged-out user going through store lookup,
    // authentication and a store change reaches 8 steps, hence the clamp at 100.
    progressStep += 1;
    if (progressStep >= PROGRESS_STEPS) {
      progressBar.setProgress(100);
    } else {
      progressBar.setProgress(progressStep * 100 / PROGRESS_STEPS);
    }
  }


  public void showErrorDialog(String message) {
    // Nothing is shown once the activity is no longer alive.
    if (isActivityAlive()) {
      // Forbidden and circle-not-supported mean this user cannot go on, so all login and store
      // state is cleared and the start screen opens with no retry. Other messages get the
      // retry/exit dialog.
      if (message.equals(getString(R.string.error_handler_resource_forbidden)) ||
              message.equals(getString(R.string.error_handler_circle_not_supported))) {
        userData.setLoggedIn(false);
        userData.setMsisdn(null);
        UserSessionManager.getInstance().saveMsisdn(null);
        BaselineApplication.instance.getConnector().updateStoreIdentity(null,null);
        BaselineApplication.instance.getConnector().saveTempStoreId(null,null);
        userData.setAutoLogin(false);
        routeToStartScreen((Bundle) null);
      } else {
        DialogHelper.showConfirmDialog(SplashActivity.this, null, message, getString(R.string.retry),
                getString(R.string.exit), false, false, dialogListener);
      }
    }
  }

  public void showError(String message) {
    // Same reason mapping as in loadUserProfile's failure branch: mobile-network errors go
    // untracked, and unmatched messages are tracked as they are.
    if (!message.equalsIgnoreCase(getString(R.string.error_handler_mobile_network))) {

      String errorMsisdnReason = null;

      if(message.equalsIgnoreCase(getString(R.string.error_handler_resource_forbidden))) {
        errorMsisdnReason = "user not eligible to access";
      }
      if(message.equalsIgnoreCase(getString(R.string.error_operator_not_supported))) {
        errorMsisdnReason = "operator not supported";
      }
      if(message.equalsIgnoreCase(getString(R.string.error_handler_general_error))) {
        errorMsisdnReason = "technical error";
      }
      if (TextUtils.isEmpty(errorMsisdnReason)) {
        errorMsisdnReason = message;
      }

      DefaultAnalyticsTracker.getInstance().
              trackAutoLogin (BaselineApplication.instance.getConnector().getDefaultStoreId(),
                      false, errorMsisdnReason);
    }
    // The store identity is dropped so it does not stay tied to a failed login.
    if (AppFeatureConfig.isStoreIdentificationSupported2()) {
      BaselineApplication.instance.getConnector().updateStoreIdentity(null, null);
    }

    // Unlike showErrorDialog, this keeps the chain going after the failure.
    advanceProgressBar();
    handleDynamicLinks();
  }

  public final void fetchSongs() {
    // Songs are best effort: success and failure take the same path, so a failed song list never
    // holds up startup.
    BaselineApplication.instance.getConnector().loadUserSongs(false, new ResultCallback<ListOfSongsResponseDTO>() {
      @Override
      public void onSuccess(ListOfSongsResponseDTO listOfSongsResponseDTO) {
        DefaultAnalyticsTracker.getInstance().onDone();
        clearLoginPending();
        advanceProgressBar();
        handleDynamicLinks();
      }

      @Override
      public void onFailure(String message) {
        DefaultAnalyticsTracker.getInstance().onDone();
        clearLoginPending();
        advanceProgressBar();
        handleDynamicLinks();
      }
    });
  }

  public void clearLoginPending() {
    // Guarded so the profile analytics go out at most once per activity, even if songs are fetched
    // again after a retry.
    if (loginAnalyticsPending) {
      DefaultAnalyticsTracker.getInstance().trackUserProfileAsync();
      loginAnalyticsPending = false;
    }
  }

  public final void handleDynamicLinks() {
    // Firebase is initialized on the application object before the dynamic-links instance is
    // fetched.
    FirebaseApp.initializeApp(BaselineApplication.instance);
    FirebaseDynamicLinks dynamicLinks = FirebaseDynamicLinks.getInstance();
    Intent launchIntent = getIntent();
    Task<PendingDynamicLinkData> linkTask = dynamicLinks.getDynamicLink(launchIntent);
    // The listeners are bound to the activity, so the Task API drops them if the activity stops
    // first.
    linkTask.addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
      @Override
      public void onSuccess(PendingDynamicLinkData dynamicLink) {
        Uri deepLink = null;
        Intent deepLinkIntent = null;

        // A pending dynamic link takes priority over the intent's own data. If the link object
        // exists but has no URI, no deep link is used at all.
        if (dynamicLink != null) {
          Uri linkData = dynamicLink.getLink();
          if (linkData != null) {
            deepLink = linkData;
          }
        } else {
          deepLink = getIntent().getData();
        }

        if (deepLink != null) {
          deepLinkIntent = DeepLinkIntents.deepLinkIntent(SplashActivity.this, deepLink.toString());
        }

        // Without a usable deep link, the original launch intent is passed on unchanged.
        Intent intent = deepLinkIntent != null ? deepLinkIntent : getIntent();
        advanceProgressBar();
        handleLaunchIntent(intent);
      }
    }).addOnFailureListener(this, new OnFailureListener() {
      @Override
      public void onFailure(Exception e) {
        // When link resolution fails, the intent's own data URI is the only deep-link source left.
        Uri deepLink = getIntent().getData();
        Intent deepLinkIntent = null;

        if (deepLink != null) {
          deepLinkIntent = DeepLinkIntents.deepLinkIntent(SplashActivity.this, deepLink.toString());
        }

        Intent intent = deepLinkIntent != null ? deepLinkIntent : getIntent();
        advanceProgressBar();
        handleLaunchIntent(intent);
      }
    });
  }

  public final void handleLaunchIntent(final Intent intent) {
    // This counter is separate from app_launch_count in AppPreferences: it is a long in
    // MeetingPrefs under the same key.
    MeetingSdkInitializer.appContext = this;
    long appLaunchCount = MeetingPrefs.getInstance(MeetingSdkInitializer.appContext).prefs.getLong("app_launch_count", 0L) + 1L;
    SharedPreferences.Editor launchCountEditor = MeetingPrefs.getInstance(MeetingSdkInitializer.appContext).prefs.edit();
    launchCountEditor.putLong("app_launch_count", appLaunchCount);
    launchCountEditor.apply();
    BaselineApplication.instance.getConnector().syncTallaVelSlots();
    BaselineApplication.instance.getConnector().setCachedRecommendation(null);
    advanceProgressBar();
    // Cleared before the upgrade callback runs, so each pass through this method starts unhandled.
    launchHandled = false;

    RbtConnector connector = BaselineApplication.instance.getConnector();
    SplashUpgradeCallback upgradeCallback = new SplashUpgradeCallback(this, intent);
    String appVersion = connector.context.getString(R.string.app_version);
    UpgradeDTO upgradeAppconfig = AppConfigDataManipulator.getUpgradeAppconfig();
    // With no upgrade config or an empty version field, the app counts as up to date. For example,
    // with minimum 2.0 and latest 2.5, app 2.3 gets an optional upgrade, app 1.9 a mandatory one,
    // and 2.5 or later is up to date.
    if (upgradeAppconfig != null) {
      String minimumSupportedVersion = upgradeAppconfig.getMinimumSupportedVersion();
      String latestVersion = upgradeAppconfig.getLatestVersion();
      String upgradeMessage = upgradeAppconfig.getUpgradeMessage();
      if (minimumSupportedVersion != null && minimumSupportedVersion.length() > 0 && latestVersion != null
              && latestVersion.length() > 0) {
        // Supported but older than the latest version
        if (compareVersions(appVersion, minimumSupportedVersion) >= 0 && compareVersions(appVersion, latestVersion) < 0) {
          upgradeCallback.onOptionalUpgrade(true, upgradeMessage);
          return;
        }
        // Below the minimum supported version
        if (compareVersions(appVersion, minimumSupportedVersion) < 0) {
          upgradeCallback.onMandatoryUpgrade(true, upgradeMessage);
          return;
        }
      }
    }
    upgradeCallback.onUpToDate();
  }

  /**
   * Compares dotted versions part by part, padding the shorter one with 0, so 1.2 equals 1.2.0.
   * Returns the sign-bearing result of the first part that differs, or 0.
   */
  private static int compareVersions(String a, String b) {
    String[] x = a.split("\\.");
    String[] y = b.split("\\.");
    for (int i = 0; i < Math.max(x.length, y.length); i++) {
      String p = i < x.length ? x[i].trim() : "0";
      String q = i < y.length ? y[i].trim() : "0";
      int c;
      // Parts of 1 to 18 digits compare as numbers, so 1.10 ranks above 1.9, and 18 digits always
      // fit in a long. Any other part compares as text, so 3b ranks above 3.
      if (p.matches("\\d{1,18}") && q.matches("\\d{1,18}")) {
        c = Long.compare(Long.parseLong(p), Long.parseLong(q));
      } else {
        c = p.compareTo(q);
      }
      if (c != 0) {
        return c;
      }
    }
    return 0;
  }

  /**
   * Backs the retry/exit dialog from showErrorDialog: exit closes the splash screen, and retry
   * reruns the whole chain from app config with the bar reset.
   */
  public final ConfirmationListener dialogListener = new ConfirmationListener() {
    @Override
    public void onNegativeClick(DialogInterface dialog, int which) {
      finish();
    }

    @Override
    public void onPositiveClick(DialogInterface dialog, int which) {
      startInitialization();
    }
  };

  public void handleNewIntent(Intent intent) {
    // Auto-detection and notifications are re-armed before routing away.
    BaselineApplication.instance.registerAutoDetect();
    AppUtils.enableNotifications();

    if (intent != null) {
      // 0 is both the default for a missing extra and the value that skips cancelling, so only a
      // non-zero id cancels its notification.
      int notificationId = intent.getIntExtra("KEY:EXTRA_NOTIFICATION_ID", 0);
      // cancel notification
      if (notificationId != 0) {
        ProfileNotifier.cancel(this, notificationId);
      }
      // The intent's extras, if any, are forwarded to the start screen.
      routeToStartScreen(intent.getExtras());
    } else {
      routeToStartScreen((Bundle) null);
    }
  }

  /**
   * The app-config reply that goes on to the phone-state permission; SplashUpdateCallback
   * continues from the permission answer through outer.
   */
  public abstract class PermissionResultHandler implements ResultCallback<String> {
    /**
     * Bound to the enclosing activity when the anonymous subclass is created in
     * startInitialization.
     */
    public final SplashActivity outer = SplashActivity.this;
  }

  /**
   * The ringback-url reply that goes on to the auto-profile flag; SplashFetchCallback continues
   * from its answer through outer.
   */
  public abstract class FetchResultHandler implements ResultCallback<String> {
    public final SplashActivity outer = SplashActivity.this;
  }

  /**
   * Static forwarders that take the activity as a parameter and call the matching instance method
   * on it.
   */
  public static void checkOldAppData(SplashActivity activity) {
    activity.checkOldAppDataState();
  }

  public static void handleDynamicLinks(SplashActivity activity) {
    activity.handleDynamicLinks();
  }

  public static Context getContextOf(SplashActivity activity) {
    return activity.getContext();
  }

  public static void advanceProgress(SplashActivity activity) {
    activity.advanceProgressBar();
  }
}
