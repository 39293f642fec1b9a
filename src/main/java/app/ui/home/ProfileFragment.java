/*
 * Drives a profile and settings screen made of LabeledView rows. bindViews looks up each row,
 * hides or shows it from feature flags and connector config, and attaches the one shared
 * viewListener. initView then fills row values and switch states from AppPreferences. viewListener
 * routes taps by view id to other activities, dialogs or the bottom sheet, and routes switch
 * changes to preference writes, permission requests and connector calls. refreshState re-reads the
 * shuffle and contact-sync states whenever the fragment becomes visible and registers connector
 * listeners. Every view field is assigned only in bindViews, so each method that touches one
 * relies on it having run first.
 */
package app.ui.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;

import app.image.circle.AppUtils;
import app.prefs.AppPreferences;
import app.prefs.PreferenceStore;
import app.zendanix.tuneplans.SetCallerTuneBottomSheet2;
import app.deeplink.intent.ShareLinkBuilder;
import app.ui.confirmation.ConfirmationDialog;
import app.ui.callback.ConfirmationListener;
import app.dialog.DialogHelper;
import app.ui.DialogCallback;
import app.ui.FlagListener;
import app.image.circle.AppState;
import app.image.circle.PermissionConstants;
import app.model.holder.SwitchFlag;
import app.pricing.PricingDisplay;
import app.analytics.DefaultAnalyticsTracker;
import app.ui.base3.BaseFragment;
import app.ui.base.BaseActivity;
import app.tone.client.core.config.AppFeatureConfig;
import b.h.k.a.receiver.NetworkChangeReceiver;
import b.h.k.a.receiver.ReceiverManager;
import app.core.ui.shared.preview.listener.ChipClickListener;
import app.util.StringStore;

import com.onesignal.OneSignal;
import com.vallevel.baseline.http.api_action.dtos.UserSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.ShareAppDTO;
import com.vallevel.rbt.baseline.BuildConfig;
import com.vallevel.rbt.baseline.activities.AboutUsActivity;
import com.vallevel.rbt.baseline.activities.AppLanguageActivity;
import com.vallevel.rbt.baseline.activities.FeedbackActivity;
import com.vallevel.rbt.baseline.activities.GiftRbtActivity;
import com.vallevel.rbt.baseline.activities.MusicLanguageActivity;
import com.vallevel.rbt.baseline.activities.MyAccountActivity;
import com.vallevel.rbt.baseline.activities.PermissionActivity;
import com.vallevel.rbt.baseline.activities.SplashActivity;
import com.vallevel.rbt.baseline.activities.VideoActivity;
import com.vallevel.rbt.baseline.activities.WebViewActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.exception.IllegalFragmentBindingException;
import com.vallevel.rbt.baseline.util.AppConstant;
import com.vallevel.rbt.baseline.widget.LabeledView;
import com.vallevel.rbt.baseline.widget.chip.Chip;
import com.vallevel.rbt.du.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Profile and settings tab. It listens on a shared NetworkChangeReceiver, which it registers in
 * onCreate and releases in onDestroy, and it receives SwitchFlag events through the default
 * EventBus between initData and onDestroy.
 */
public class ProfileFragment extends BaseFragment implements View.OnClickListener, NetworkChangeReceiver.NetworkChangeListener {

    /**
     * Row and text views, all assigned in bindViews; most methods use them without a null check.
     */
    public LabeledView changePlanView, myAccountView, giftRbtView, permissionsView;
    public AppCompatTextView logoutText;
    public LabeledView changeNumberView, feedbackView, aboutAppView, contactSyncView, changeLanguageView, helpFaqView, changeAppLanguageView;
    public LabeledView appTourView, tallaVelView, shareAppView, unsubscribeView;
    public LabeledView termsView, notificationSwitch, personalizedShuffleView;
    /**
     * Read only by onResume: while true, every resume runs refreshState(true), not only visibility
     * changes.
     */
    public boolean loginAnalyticsPending;
    public TextView addMoreContactText;
    /**
     * Shared receiver obtained from ReceiverManager in onCreate and kept so onDestroy can remove
     * this fragment from the same instance's listener list.
     */
    public NetworkChangeReceiver gifterInfoReceiver;
    /**
     * Built lazily by the first showProgress call and then reused, so one blocking dialog serves
     * both the shuffle update and unsubscribe.
     */
    public Dialog progressDialog;


    /**
     * One listener shared by all rows; it picks the action by comparing the tapped view's id
     * against each field's id, so a row bound in bindViews without a matching branch here does
     * nothing on tap.
     */
    public LabeledView.ItemListener viewListener = new LabeledView.ItemListener() {
        @Override
        public void onClick(LabeledView aView) {
            int viewId = aView.getId();
            // Plans are changed on the account screen, so the change-plan row opens it too.
            if (viewId == myAccountView.getId() || viewId == changePlanView.getId()) {
                Intent intent = new Intent(getHostActivity(), MyAccountActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // Request code 2342 is matched in onActivityResult, which refreshes the screen
                // when the account screen returns.
                startActivityForResult(intent, 2342);
            } else if (viewId == giftRbtView.getId()) {
                Intent intent = new Intent(getHostActivity(), GiftRbtActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intent);

            } else if (viewId == changeNumberView.getId()) {
                showChangeNumberSheet();
            } else if (viewId == appTourView.getId()) {
                Intent intent = new Intent(getHostActivity(), VideoActivity.class);
                intent.putExtra("key:called-source-bool", true);
                startActivity(intent);
            } else if (viewId == helpFaqView.getId()) {
                // The FAQ and terms rows open the same WebViewActivity and differ only in the
                // heading text and the WebViewType passed under "load".
                Intent intent = new Intent(getHostActivity(), WebViewActivity.class);
                intent.putExtra("heading", getResources().getString(R.string.label_help_faq));
                intent.putExtra("load", AppConstant.WebViewType.FAQ);
                startActivity(intent);
            } else if (viewId == termsView.getId()) {
                Intent intent = new Intent(getHostActivity(), WebViewActivity.class);
                intent.putExtra("heading", getResources().getString(R.string.label_terms_conditions));
                intent.putExtra("load", AppConstant.WebViewType.TNC);
                startActivity(intent);
            } else if (viewId == feedbackView.getId()) {
                Intent intent = new Intent(getHostActivity(), FeedbackActivity.class);
                startActivity(intent);
            } else if (viewId == aboutAppView.getId()) {
                Intent intent = new Intent(getHostActivity(), AboutUsActivity.class);
                startActivity(intent);
            } else if (viewId == permissionsView.getId()) {
                Intent intent = new Intent(getHostActivity(), PermissionActivity.class);
                startActivity(intent);

            } else if (viewId == changeLanguageView.getId()) {
                Bundle b = new Bundle();
                b.putString("key:intent-caller-source", "profile page");
                getHostActivity().launchActivityChecked(MusicLanguageActivity.class, b, false, false);
            } else if (viewId == shareAppView.getId()) {
                // When the share config is null the tap is ignored; otherwise the share text and
                // link are joined with one space before being shared.
                ShareAppDTO shareAppDTO = BaselineApplication.instance.getConnector().getShareAppConfig();
                if (shareAppDTO != null) {
                    ShareLinkBuilder.startShareIntent(getAttachedContext(), shareAppDTO.getmShareText() + " " + shareAppDTO.getmShareLink());
                }
            } else if (viewId == changeAppLanguageView.getId()) {
                getHostActivity().launchActivityChecked(AppLanguageActivity.class, null, false, false);
                // This row's checked state serves as the new-feature mark set by
                // refreshAppLanguageNotice, so opening the language screen clears it.
                changeAppLanguageView.setChecked(false);

            } else if (viewId == unsubscribeView.getId()) {

                // The host activity can be null once the fragment is detached; in that case no
                // dialog is shown and nothing happens.
                Context context = getHostActivity();

                // Only the positive button acts: it runs the static unsubscribe, which shows the
                // progress dialog and calls the connector.
                ConfirmationListener listener = new ConfirmationListener() {
                    @Override
                    public void onNegativeClick(DialogInterface dialog, int which) {
                    }

                    @Override
                    public void onPositiveClick(DialogInterface dialog, int which) {
                        unsubscribe(ProfileFragment.this);
                    }
                };

                if (context != null) {

                    String title = context.getString(R.string.unsubscribe_dialog_title);
                    String msg = context.getString(R.string.unsubscribe_dialog_message);
                    String positiveButton = context.getString(R.string.unsubscribe_dialog_positive_button);
                    String negativeButton = context.getString(R.string.unsubscribe_dialog_negative_button);

                    Dialog dialog = new ConfirmationDialog(context, true, title, false,
                            msg, false, positiveButton, negativeButton, listener);

                    dialog.setCancelable(true);
                    dialog.show();
                }

            }

        }

        @Override
        public void onCheckedChanged(LabeledView aView, boolean checked) {
            // Switch rows report here with the new state; each branch below handles one row.
            if (aView.getId() == notificationSwitch.getId()) {

                // With isGRPREnabled2 false the change applies at once: the preference, the push
                // subscription and the analytics call all follow the new value. Otherwise a yes/no
                // dialog decides.
                if (!AppFeatureConfig.isGRPREnabled2()) {
                    getAttachedContext();
                    SharedPreferences.Editor editor = AppPreferences.getInstance().preferences.edit();
                    editor.putBoolean("app_notification_status", checked);
                    editor.apply();
                    OneSignal.setSubscription(checked);
                    DefaultAnalyticsTracker.getInstance().onDone();
                } else {
                    // Turning on: cancel puts the switch back, e.g. checked=true gives
                    // !checked=false, so the switch goes off and both notification and consent are
                    // stored false; OK stores enabled=true and refreshes with true.
                    if (checked) {
                        DialogHelper.showYesNoDialog(getActivity(), getString(R.string.gdpr_title), getString(R.string.gdpr_message), getString(R.string.gdpr_ok), getString(R.string.gdpr_cancel), false, new ConfirmationListener() {
                            @Override
                            public void onNegativeClick(DialogInterface dialog, int which) {
                                setNotificationSwitch(ProfileFragment.this, !checked);
                                getActivity();
                                AppPreferences.getInstance().setNotificationEnabled(!checked);
                                getActivity();
                                AppPreferences.getInstance().setGdprConsentGiven(!checked);
                                AppUtils.refreshAsync(BaselineApplication.instance, false);
                            }

                            @Override
                            public void onPositiveClick(DialogInterface dialog, int which) {
                                getActivity();
                                AppPreferences.getInstance().setNotificationEnabled(true);
                                AppUtils.refreshAsync(BaselineApplication.instance, true);
                            }
                        });
                    } else {
                        // Turning off: cancel restores the switch, e.g. checked=false gives
                        // !checked=true, so enabled and consent are stored true and the refresh
                        // gets true; OK refreshes with false and stores enabled=false.
                        DialogHelper.showYesNoDialog(getActivity(), getString(R.string.gdpr_title_notification_disabling), getString(R.string.gdpr_message_notification_disabling), getString(R.string.gdpr_disabling_ok), getString(R.string.gdpr_disabling_cancel), false, new ConfirmationListener() {
                            @Override
                            public void onNegativeClick(DialogInterface dialog, int which) {
                                setNotificationSwitch(ProfileFragment.this, !checked);
                                getActivity();
                                AppPreferences.getInstance().setNotificationEnabled(!checked);
                                getActivity();
                                AppPreferences.getInstance().setGdprConsentGiven(!checked);
                                AppUtils.refreshAsync(BaselineApplication.instance, true);
                            }

                            @Override
                            public void onPositiveClick(DialogInterface dialog, int which) {
                                AppUtils.refreshAsync(BaselineApplication.instance, false);
                                getActivity();
                                AppPreferences.getInstance().setNotificationEnabled(false);
                            }
                        });
                    }
                }
                // Runs in both branches right after the dialog is shown, before it is answered, so
                // "app_notification_status" holds the toggled value until a dialog button changes
                // the state again.
                getAttachedContext();
                StringStore.saveBoolean(AppPreferences.getInstance().preferences, "app_notification_status", checked);
            } else if (aView.getId() == contactSyncView.getId()) {
                // Turning contact sync on without contact permission stores a callback on the host
                // activity and requests with code 101. Grant adds the account and turns the switch
                // on only if contact sync is still supported; denial clears the sync request and
                // turns it off.
                if (checked) {
                    if (!AppUtils.hasPermissions(getAttachedContext(), PermissionConstants.contactPermissions)) {
                        getHostActivity().permissionCallback = new BaseActivity.PermissionCallback() {
                            @Override
                            public void onPermissionGranted() {
                                if (AppFeatureConfig.isContactSyncSupported2()) {
                                    BaselineApplication.instance.getConnector().addAccount(getActivity());
                                    contactSyncView.setOn();
                                }
                            }

                            @Override
                            public void onPermissionDenied() {
                                getAttachedContext();
                                AppPreferences.getInstance().setSyncRequested(false);
                                contactSyncView.setOff();
                            }
                        };
                        getHostActivity().checkAndRequestPermissions(101, getHostActivity().permissionCallback, PermissionConstants.contactPermissions);
                    } else {
                        BaselineApplication.instance.getConnector().addAccount(getActivity());
                    }
                }
                getAttachedContext();
                // The status key takes the tapped value at once, whatever the later permission
                // result is; turning the switch off does nothing but this write.
                StringStore.saveBoolean(AppPreferences.getInstance().preferences, "app_contact_sync_status", checked);
            } else if (aView.getId() == tallaVelView.getId()) {
                // On with phone-state permission: enable and sync slots, but only once setup is
                // complete. On without permission: request with code 103 and wait. Off: disable
                // the preference and re-init the tallaVel service.
                if (checked) {
                    if (AppUtils.hasPermissions(getAttachedContext(), PermissionConstants.phoneStatePermissions)) {
                        if (BaselineApplication.instance.isSetupComplete()) {
                            getHostActivity();
                            AppPreferences.getInstance().setContactSyncEnabled(true);
                            BaselineApplication.instance.getConnector().syncTallaVelSlots();
                        }
                    } else {
                        // The switch goes off first so it shows off until the grant callback turns
                        // it back on; a denial therefore leaves it off.
                        tallaVelView.setOff();
                        getHostActivity().checkAndRequestPermissions(103, new BaseActivity.PermissionCallback() {
                            @Override
                            public void onPermissionGranted() {
                                if (BaselineApplication.instance.isSetupComplete()) {
                                    getHostActivity();
                                    AppPreferences.getInstance().setContactSyncEnabled(true);
                                    BaselineApplication.instance.getConnector().syncTallaVelSlots();
                                    tallaVelView.setOn();
                                }
                            }

                            @Override
                            public void onPermissionDenied() {

                            }
                        }, PermissionConstants.phoneStatePermissions);
                    }
                } else {
                    getHostActivity();
                    AppPreferences.getInstance().setContactSyncEnabled(false);
                    BaselineApplication.instance.initTallaVelService();
                }
            } else if (aView.getId() == personalizedShuffleView.getId()) {
                // The switch shows the requested state at once and a blocking progress dialog
                // covers the connector call; ShuffleUpdateCallback receives this fragment and the
                // requested value.
                if (checked) {
                    personalizedShuffleView.setOn();
                } else {
                    personalizedShuffleView.setOff();
                }
                showProgress(true);
                BaselineApplication.instance.getConnector().updateShuffleStatus("Profile page", checked, new ShuffleUpdateCallback(ProfileFragment.this, checked));
            }
        }
    };

    @Override
    public void onNetworkChanged() {
        // A fresh ChildCountListener for this fragment is handed to the connector on every network
        // change.
        BaselineApplication.instance.getConnector().addChildCountListener(new ChildCountListener(this));
    }

    /**
     * Not cancelable, so the user must press OK, and only that press moves the shuffle switch to
     * match aBool.
     */
    public final void showShuffleResultDialog(boolean aBool) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setMessage(aBool == true ? getString(R.string.personalized_shuffle_enabled_success_message) :
                getString(R.string.personalized_shuffle_disable_success_message)).setCancelable(false)
                .setPositiveButton(R.string.personalized_shuffle_ok_button, (dialog, id) -> {
                    if (aBool == true) {
                        personalizedShuffleView.setOn();
                    } else {
                        personalizedShuffleView.setOff();
                    }
                });
        builder.create().show();
    }

    /**
     * Restarts from the splash screen with login analytics pending.
     */
    public final void restartForLogin(boolean restart) {
        // A false argument does nothing; true relaunches SplashActivity with the login analytics
        // flag set in the extras.
        if (restart) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("key:login-event-analytics-pending", true);
            getHostActivity().launchActivityChecked(SplashActivity.class, bundle, true, true);
        }
    }

    /**
     * Reflect current subscription information.
     */
    public final void updateSubscriptionInfo() {
        // When the account row is hidden by config this returns early and leaves its value as it
        // is.
        if (!AppFeatureConfig.isShowMyAccount2()) {
            return;
        }

        // Active users get the plan text from PricingDisplay with line breaks turned into
        // separators, e.g. "Gold\nMonthly" becomes "Gold / Monthly"; any exception while building
        // it blanks the row, as does an inactive user.
        if (BaselineApplication.instance.getConnector().isUserActive()) {
            try {
                Context context = getContext();
                PricingDisplay display = null;
                UserSubscriptionDTO dto = BaselineApplication.instance.getConnector().getUserSubscription();
                if (context != null && dto != null) {
                    display = new PricingDisplay(context, null);
                    display.applySubscription(dto);
                }
                String planDetail = display.fullText.replaceAll("\n", " / ");
                myAccountView.setValue(planDetail);
            } catch (Exception e) {
                e.printStackTrace();
                myAccountView.setValue("");
            }
        } else {
            myAccountView.setValue("");
        }
    }

    public void setLoginAnalyticsPending(boolean bool) {
        loginAnalyticsPending = bool;
    }

    /**
     * The dialog is made on the first call whatever the argument, so a first call with false
     * creates it and dismisses it at once. It is not cancelable, so only a later
     * showProgress(false) removes it.
     */
    public void showProgress(boolean show) {
        if (progressDialog == null) {
            progressDialog = DialogHelper.createBlockingDialog(getHostActivity());
            progressDialog.setCancelable(false);
        }
        if (show) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_profile;
    }

    @Override
    public void initData() {
        // Paired with the unregister in onDestroy; greenrobot EventBus throws if the same
        // subscriber registers twice, so this must run at most once between registrations.
        EventBus.getDefault().register(this);
    }

    /**
     * Delivered on the main thread, so the switch can be updated directly; the event's enabled
     * value replaces the initial true.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SwitchFlag event) {
        boolean mNotificationStatus = true;
        mNotificationStatus = event.enabled;
        if (mNotificationStatus) {
            notificationSwitch.setOn();
        } else {
            notificationSwitch.setOff();
        }
    }


    @Override
    public String createPageTag() {
        return ProfileFragment.class.getSimpleName();
    }

    /**
     * Both result overloads forward the sheet's continued flag, and true relaunches through the
     * splash screen via restartForLogin.
     */
    public final void showChangeNumberSheet() {
        SetCallerTuneBottomSheet2 bottomSheet = new SetCallerTuneBottomSheet2();
        bottomSheet.listener = new DialogCallback() {
            @Override
            public void onShow(DialogInterface dialog) {
            }

            @Override
            public void onResult(DialogInterface dialog, boolean continued, String tag) {
                handleNumberChanged(ProfileFragment.this, continued);
            }

            @Override
            public void onResult(DialogInterface dialog, boolean continued, String tag, Object extra) {
                handleNumberChanged(ProfileFragment.this, continued);
            }
        };
        // Shown on the child fragment manager, so the sheet belongs to this fragment rather than
        // to the activity.
        bottomSheet.show(getChildFragmentManager(), bottomSheet.getTag());
    }

    /**
     * Keeps only the app-locale codes that also appear in the build's supported list, in the
     * config's order.
     */
    public final ArrayList<String> getSupportedAppLanguages() {
        // Keeps values from the connector's locale map that appear in the build list, e.g. map
        // {1:"en", 2:"ar", 3:"fr"} with supported ["en","ar"] gives ["en","ar"]; a value repeated
        // in the map is added once per entry.
        List<String> supportedLanguages = BuildConfig.SUPPORTED_LANGUAGES;
        ArrayList<String> languages = new ArrayList<>();
        for (Map.Entry<Integer, String> entry : BaselineApplication.instance.getConnector().getAppLocaleMap().entrySet()) {
            if (supportedLanguages.contains(entry.getValue()))
                languages.add(entry.getValue());
        }
        return languages;
    }

    /**
     * Shows the app-language mark at most on the first qualifying call: the flag defaults to true,
     * is read into the row, then saved as false, so later calls read false.
     */
    public void refreshAppLanguageNotice() {
        getAttachedContext();
        AppPreferences appPreferences = AppPreferences.getInstance();

        if (appPreferences == null) {
            return;
        }

        // Same conditions as the ones bindViews uses to show the row, so the mark is only set on a
        // visible row.
        if (changeAppLanguageView != null && getSupportedAppLanguages().size() > 1 && AppFeatureConfig.isMultiAppLanguageSupported()) {
            // check for notifying the new feature added
            if (AppFeatureConfig.isAppNewFeatureBadgeSupported2()) {
                changeAppLanguageView.setChecked(appPreferences.preferences.getBoolean("is_notify_new_app_language_feature", true));
            } else {
                changeAppLanguageView.setChecked(false);
            }

            SharedPreferences.Editor editor = appPreferences.preferences.edit();
            editor.putBoolean("is_notify_new_app_language_feature", false);
            editor.apply();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the account screen re-runs refreshState(true) through setUserVisibleHint,
        // for example to pick up a changed plan.
        if (requestCode == 2342) {
            setUserVisibleHint(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast checks only that the host implements ItemBinder; any other host makes attach
        // fail with IllegalFragmentBindingException.
        try {
            ItemBinder binder = (ItemBinder) context;
        } catch (ClassCastException e) {
            getPageTag();
            e.getMessage();
            AppState.log();
            throw new IllegalFragmentBindingException("Must implement AdapterInternalCallback");
        }

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same receiver instance is shared through ReceiverManager. Because this fragment has
        // just been added, the list is never empty here, so the receiver is registered for
        // "gifter_info_refresh_intent" on every onCreate.
        gifterInfoReceiver = ReceiverManager.getInstance(BaselineApplication.instance.getApplicationContext()).getReceiver();
        NetworkChangeReceiver receiver = gifterInfoReceiver;
        receiver.listeners.add(this);
        ArrayList<NetworkChangeReceiver.NetworkChangeListener> listeners = receiver.listeners;
        if (listeners != null && listeners.size() > 0) {
            IntentFilter filter = new IntentFilter("gifter_info_refresh_intent");
            receiver.context.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes only this fragment, and unregisters the shared receiver only when no listeners
        // remain, so other listeners keep receiving broadcasts.
        NetworkChangeReceiver receiver = gifterInfoReceiver;
        if (receiver != null) {
            ArrayList<NetworkChangeReceiver.NetworkChangeListener> listeners = receiver.listeners;
            if (listeners != null && listeners.size() > 0) {
                receiver.listeners.remove(this);
            }
            ArrayList<NetworkChangeReceiver.NetworkChangeListener> remaining = receiver.listeners;
            if (remaining != null && remaining.size() <= 0) {
                try {
                    receiver.context.unregisterReceiver(receiver);
                } catch (Exception e) {
                    // receiver may already be unregistered
                }
            }
        }
        // Matches the registration in initData.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshState(false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Mirrors the code-103 grant callback in the tallaVel branch; with the platform's
        // PERMISSION_GRANTED being 0, all-zero results mean every requested permission was
        // granted.
        if (103 == requestCode) {
            if (AppUtils.allZero(grantResults)) {
                if (BaselineApplication.instance.isSetupComplete()) {
                    getHostActivity();
                    AppPreferences.getInstance().setContactSyncEnabled(true);
                    BaselineApplication.instance.getConnector().syncTallaVelSlots();
                    tallaVelView.setOn();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without the pending flag, resume does not refresh; visibility changes and the
        // account-screen result do.
        if (loginAnalyticsPending) {
            refreshState(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Every visibility change goes to refreshState, which acts only when the fragment becomes
        // visible.
        super.setUserVisibleHint(isVisibleToUser);
        refreshState(isVisibleToUser);
    }

    @Override
    public void initArguments(final Bundle aBundle) {

    }

    /**
     * Does nothing for false. For true it syncs the shuffle row with the connector, registers a
     * FlagListener and a ChildCountListener, and recomputes the contact-sync switch.
     */
    public void refreshState(boolean visible) {
        if (visible) {
            // Without shuffle settings the row is hidden entirely; with them its state follows
            // isUdsOptedIn.
            if (BaselineApplication.instance.getConnector().hasShuffleSettings()) {
                if (BaselineApplication.instance.getConnector().isUdsOptedIn()) {
                    personalizedShuffleView.setOn();
                } else {
                    personalizedShuffleView.setOff();
                }
                personalizedShuffleView.setVisibility(View.VISIBLE);
            } else {
                personalizedShuffleView.setVisibility(View.GONE);
            }

            // A new FlagListener is added on each visible refresh; enabled or visibility changes
            // reload the subscription text through refreshSubscription.
            BaselineApplication.instance.getConnector().addFlagListener(new FlagListener() {
                @Override
                public void onEnabledChanged(boolean set) {
                    refreshSubscription(ProfileFragment.this);
                }

                @Override
                public void onVisibilityChanged(boolean unset) {
                    refreshSubscription(ProfileFragment.this);
                }

                @Override
                public void onSelectionChanged(boolean changed) {

                }
            });
            if (AppFeatureConfig.isContactSyncSupported2()) {
                getHostActivity();
                // The switch shows on only when the preference is active and contact permission is
                // still held, so a revoked permission shows off even if the preference says
                // active.
                if (AppPreferences.getInstance().isContactSyncActive() && AppUtils.hasPermissions(getAttachedContext(), PermissionConstants.contactPermissions)) {
                    if (contactSyncView != null) {
                        contactSyncView.setOn();
                    }
                } else {
                    if (contactSyncView != null) {
                        contactSyncView.setOff();
                    }
                }
            }

            BaselineApplication.instance.getConnector().addChildCountListener(new ChildCountListener(this));
        }
    }


    @Override
    public void initView(View viewMain) {
        // The number is shown only when change-number is supported; otherwise the value is blank,
        // matching bindViews hiding the row.
        if (AppFeatureConfig.isChangeNumberSupported2()) {
            getHostActivity();
            changeNumberView.setValue(AppPreferences.getInstance().getMsisdn());
        } else {
            changeNumberView.setValue("");
        }
        getHostActivity();
        if (AppPreferences.getInstance().isNotificationEnabled()) {
            notificationSwitch.setOn();
        } else {
            notificationSwitch.setOff();
        }
        if (BaselineApplication.instance.isSetupComplete()) {
            getHostActivity();
            // This key defaults to true, so before any write the switch shows on once setup is
            // complete; before setup it always shows off.
            boolean tallaVelStatus = AppPreferences.getInstance().preferences.getBoolean("is_digital_star_enabled", true);
            if (tallaVelStatus) {
                tallaVelView.setOn();
            } else {
                tallaVelView.setOff();
            }
        } else {
            tallaVelView.setOff();
        }
        if (AppFeatureConfig.isContactSyncSupported2()) {
            getHostActivity();
            if (AppPreferences.getInstance().isContactSyncActive() && AppUtils.hasPermissions(getAttachedContext(), PermissionConstants.contactPermissions)) {
                contactSyncView.setOn();
            } else {
                contactSyncView.setOff();
            }
        }
        // The version comes from the package manager; any lookup failure leaves the about row
        // blank.
        String versionName = null;
        try {
            PackageInfo packageInfo = getHostActivity().getPackageManager().getPackageInfo(getHostActivity().getPackageName(), 0);
            versionName = packageInfo.versionName;
            aboutAppView.setValue(versionName);
        } catch (Exception e) {
            aboutAppView.setValue("");
        }
    }

    @Override
    public void bindViews(View root) {
        CardView cardView = (CardView) root.findViewById(R.id.card_profile_picture);
        CardView cardView2 = (CardView) root.findViewById(R.id.card_avatar_selector);
        AppCompatImageView imageView = (AppCompatImageView) root.findViewById(R.id.iv_profile_picture);
        notificationSwitch = (LabeledView) root.findViewById(R.id.labeled_switch_notification);
        contactSyncView = (LabeledView) root.findViewById(R.id.labeled_switch_contact_sync);
        tallaVelView = (LabeledView) root.findViewById(R.id.labeled_digital_star);
        changePlanView = (LabeledView) root.findViewById(R.id.labeled_change_plan);
        myAccountView = (LabeledView) root.findViewById(R.id.labeled_my_account);
        giftRbtView = (LabeledView) root.findViewById(R.id.labeled_gift_rbt);
        changeNumberView = (LabeledView) root.findViewById(R.id.labeled_change_number);
        changeLanguageView = (LabeledView) root.findViewById(R.id.labeled_change_language);
        appTourView = (LabeledView) root.findViewById(R.id.labeled_app_tour);
        helpFaqView = (LabeledView) root.findViewById(R.id.labeled_help_faq);
        aboutAppView = (LabeledView) root.findViewById(R.id.labeled_about_app);
        permissionsView = (LabeledView) root.findViewById(R.id.labeled_permissions);
        termsView = (LabeledView) root.findViewById(R.id.labeled_terms_condition);
        feedbackView = (LabeledView) root.findViewById(R.id.labeled_feedback);
        shareAppView = (LabeledView) root.findViewById(R.id.labeled_share_app);
        personalizedShuffleView = (LabeledView) root.findViewById(R.id.labeled_personalized_shuffle);
        changeAppLanguageView = (LabeledView) root.findViewById(R.id.labeled_change_app_language);
        Chip chip = (Chip) root.findViewById(R.id.chip_add_more_contact_root_set_action);
        // The chip opens the same GiftRbtActivity as the gift row, but through
        // launchActivityChecked.
        chip.setOnChipClickListener(new ChipClickListener() {
            @Override
            public void onChipClick(View view) {
                getHostActivity().launchActivityChecked(GiftRbtActivity.class, null, false, false);

            }
        });
        addMoreContactText = (TextView) root.findViewById(R.id.tv_add_more_contact_root_set_action);
        logoutText = (AppCompatTextView) root.findViewById(R.id.tv_logout);
        unsubscribeView = (LabeledView) root.findViewById(R.id.labeled_unsubscribe);

        // The notification listener is set here unconditionally; the row's visibility is decided
        // later from the feature config.
        notificationSwitch.setListener(viewListener);
        if (AppFeatureConfig.isShowMyAccount2()) {
            myAccountView.setListener(viewListener);
            myAccountView.setVisibility(View.VISIBLE);
        } else {
            myAccountView.setVisibility(View.GONE);
        }
        if (AppFeatureConfig.isContactSyncSupported2()) {
            contactSyncView.setListener(viewListener);
            contactSyncView.setVisibility(View.VISIBLE);
        } else {
            contactSyncView.setVisibility(View.GONE);
        }

        if (AppFeatureConfig.isShowVideoTutorial()) {
            appTourView.setListener(viewListener);
            appTourView.setVisibility(View.VISIBLE);
        } else {
            appTourView.setVisibility(View.GONE);
        }
        if (AppFeatureConfig.isTallaVelToCopySupported2()) {
            tallaVelView.setListener(viewListener);
            tallaVelView.setVisibility(View.VISIBLE);
        } else {
            tallaVelView.setVisibility(View.GONE);
        }
        // The music-language row is shown only with more than one catalog language; a null map
        // hides it.
        Map<String, String> languages = BaselineApplication.instance.getConnector().getCatalogLanguages();
        if (languages != null && languages.size() > 1) {
            changeLanguageView.setListener(viewListener);
            changeLanguageView.setVisibility(View.VISIBLE);
        } else
            changeLanguageView.setVisibility(View.GONE);

        // Any failure reading the feature config keeps the default false, so the notification row
        // is hidden; feedback below works the same way.
        boolean isNotificationToggleSupported = false;
        try {
            isNotificationToggleSupported = BaselineApplication.instance.getConnector()
                    .getFeatureConfig().isShowNotificationToggleSupported();
        } catch (Exception e) {
        }
        notificationSwitch.setVisibility(isNotificationToggleSupported ? View.VISIBLE : View.GONE);

        if (AppFeatureConfig.isChangeNumberSupported2()) {
            changeNumberView.setListener(viewListener);
            changeNumberView.setVisibility(View.VISIBLE);
        } else {
            changeNumberView.setVisibility(View.GONE);
        }
        boolean isFeedbackSupported = false;
        try {
            isFeedbackSupported = BaselineApplication.instance.getConnector()
                    .getFeatureConfig().isFeedbackSupported();
        } catch (Exception e) {
        }
        if (isFeedbackSupported) {
            feedbackView.setListener(viewListener);
            feedbackView.setVisibility(View.VISIBLE);
        } else {
            feedbackView.setVisibility(View.GONE);
        }
        // The permissions row is hidden only when special caller and tallaVel-to-copy are both
        // unsupported and isDisableZendaNix2 is true; every other combination shows it.
        if (!AppFeatureConfig.isSpecialCallerSupported2()) {
            if (!AppFeatureConfig.isTallaVelToCopySupported2()) {
                if (AppFeatureConfig.isDisableZendaNix2()) {
                    AppFeatureConfig.isRtSupported2();
                    permissionsView.setVisibility(View.GONE);
                } else {
                    permissionsView.setVisibility(View.VISIBLE);
                }
            } else {
                permissionsView.setVisibility(View.VISIBLE);
            }

        } else {
            permissionsView.setVisibility(View.VISIBLE);
        }
        if (getSupportedAppLanguages().size() > 1 && AppFeatureConfig.isMultiAppLanguageSupported()) {
            changeAppLanguageView.setListener(viewListener);
            changeAppLanguageView.setVisibility(View.VISIBLE);
            // A saved locale takes priority; without one the current locale's language code is
            // used for the display name.
            String selectedLocale = PreferenceStore.getInstance(getHostActivity()).getSelectedLocale();
            if (selectedLocale == null) {
                selectedLocale = BaselineApplication.instance.getLocaleManager().getCurrentLocale(BaselineApplication.instance.getApplicationContext(), true, false).getLanguage();
            }
            changeAppLanguageView.setValue(AppUtils.getLanguageName(getAttachedContext(), selectedLocale));
        } else
            changeAppLanguageView.setVisibility(View.GONE);

        changePlanView.setListener(viewListener);
        giftRbtView.setListener(viewListener);
        helpFaqView.setListener(viewListener);
        aboutAppView.setListener(viewListener);
        permissionsView.setListener(viewListener);
        termsView.setListener(viewListener);
        shareAppView.setListener(viewListener);
        personalizedShuffleView.setListener(viewListener);
        logoutText.setOnClickListener(this);

        // Only users the connector allows to unsubscribe see the row, so the unsubscribe branch of
        // viewListener is reachable only then.
        if (BaselineApplication.instance.getConnector().canUnsubscribe()) {

            unsubscribeView.setListener(viewListener);
            unsubscribeView.setVisibility(View.VISIBLE);
        } else {
            unsubscribeView.setVisibility(View.GONE);
        }

        getHostActivity();
        // Example: with no saved time the default 0 makes the elapsed time far above 86,400,000
        // ms. If contact sync is active and the completion flag is stored false (default true), a
        // sync is requested, pending is set true, and the method returns early.
        long appLaunchTime = AppPreferences.getInstance().preferences.getLong("app_launch_time_sync", 0);
        getHostActivity();
        boolean isContactSyncEnabled = AppPreferences.getInstance().isContactSyncActive();
        if ((System.currentTimeMillis() - appLaunchTime) > TimeUnit.MILLISECONDS.convert(24, TimeUnit.HOURS) && isContactSyncEnabled) {
            getHostActivity();
            if (!AppPreferences.getInstance().preferences.getBoolean("contact_sync_completion_status", true)) {
                BaselineApplication.instance.getConnector().requestContactsSync();
                getHostActivity();
                AppPreferences.getInstance().setSyncPending(true);
                return;
            }
        }
        getHostActivity();
        // Reached whenever no new sync was requested above, so the pending flag is cleared.
        AppPreferences.getInstance().setSyncPending(false);

    }

    /**
     * Shows the blocking progress dialog before the connector call; UnsubscribeCallback receives
     * the fragment.
     */
    public static void unsubscribe(ProfileFragment fragment) {
        fragment.showProgress(true);
        BaselineApplication.instance.getConnector().unsubscribe(new UnsubscribeCallback(fragment));
    }

    /**
     * Static helper taking the fragment explicitly; the FlagListener callbacks in refreshState
     * call it.
     */
    public static void refreshSubscription(ProfileFragment fragment) {
        fragment.updateSubscriptionInfo();
    }

    /**
     * Used by the dialog cancel handlers to put the switch back without going through viewListener
     * logic.
     */
    public static void setNotificationSwitch(ProfileFragment fragment, boolean on) {
        if (on) {
            fragment.notificationSwitch.setOn();
        } else {
            fragment.notificationSwitch.setOff();
        }
    }

    /**
     * Connects the change-number sheet result to restartForLogin; false leaves everything as it
     * is.
     */
    public static void handleNumberChanged(ProfileFragment fragment, boolean changed) {
        fragment.restartForLogin(changed);
    }
}
