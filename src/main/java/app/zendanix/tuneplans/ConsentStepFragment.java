/*
 * Runs a two-step phone sign-in inside a bottom sheet: the user enters a mobile number, which is
 * checked and sent to the connector to request an OTP, then enters the OTP (typed or filled from
 * an SMS by SmsReceiver), which is verified against mobileNumber. A successful OTP either resets
 * stored session data for a number change (mFlowType 2) or goes on through completeSignIn and
 * finishVerification. Every outcome, good or bad, ends in notifyResult, which reports back through
 * resultCallback.bind. Success also calls resultCallback.refresh. The attempt counters,
 * mobileNumber and the SMS receiver are shared between the text watchers, the network callbacks
 * and the lifecycle methods. The receiver is registered from onStart or requestOtp and
 * unregistered in onStop.
 */
package app.zendanix.tuneplans;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ContentLoadingProgressBar;

import app.analytics.DefaultAnalyticsTracker;
import app.callback.Callback2;
import app.tone.client.core.config.AppFeatureConfig;
import app.dialog.DialogHelper;
import app.image.circle.AppUtils;
import app.net.callback.ResultCallback;
import app.prefs.AppPreferences;
import app.prefs.PreferenceStore;
import app.ui.Binder;
import app.ui.base3.BaseFragment;
import app.ui.confirmation.SingleButtonInfoDialog;
import app.ui.preview.PreviewSheet;
import app.image.circle.AppUtils;
import app.user.UserSessionManager;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.auth.api.phone.SmsRetrieverClient;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.textfield.TextInputLayout;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.rbt.baseline.activities.WebViewActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.util.AppConstant;
import com.vallevel.rbt.baseline.util.customview.RegularTextView;
import com.vallevel.rbt.du.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each view field is null until bindViews runs, and the listeners and callbacks below use them
 * directly. So none of them may fire before the view is bound.
 */
public class ConsentStepFragment extends BaseFragment {
    public ViewGroup otpLayout;
    public AppCompatEditText mobileInput;
    public AppCompatEditText otpInput;
    public ContentLoadingProgressBar mobileProgress,otpProgress;
    public AppCompatImageView mobileCheck,otpCheck;
    public TextInputLayout mobileInputLayout, otpInputLayout;
    public RegularTextView  termsView;
    public RegularTextView  resendView;
    public Animation showAnimation,hideAnimation;
    /**
     * Non-null means the receiver is registered on the host activity. registerSmsReceiver returns
     * early while it is set, and onStop unregisters it and sets it back to null.
     */
    public SmsReceiver mSMSBroadcastReceiver;
    /**
     * The host's hook. bind(this) is called for every finished outcome, and refresh(this,
     * ringBackTone) runs only after a successful OTP. A null value means nobody is told.
     */
    public Binder<BaseFragment, RingBackToneDTO> resultCallback;
    public RingBackToneDTO ringBackTone;
    /**
     * The number the OTP is verified against in submitOtp and stored on sign-in. requestOtp
     * compares a new number with it to decide whether to reset the attempt counters.
     */
    public String mobileNumber;
    public String callerSource;
    public String eventSource;
    /**
     * -1 means no showcase. bindViews builds a PreviewSheet only when this is above -1 and
     * ringBackTone is non-null.
     */
    public int showcaseStep = -1;
    /**
     * Read from the connector in bindViews and turned into milliseconds in onStop. For example, 2
     * minutes becomes 2 * 60000 = 120000 ms.
     */
    public int mResendIntervalMinutes;
    /**
     * Set from the asynchronous result of startSmsRetriever. SmsReceiver drops broadcasts while it
     * is false, so an SMS that arrives before the task succeeds is ignored.
     */
    public boolean mIsSmsRetrieverApiSuccess;
    public PreviewSheet showcaseView;
    // 1: registration, 2: change number, 3: home login
    public int mFlowType = 1;
    /**
     * Both counters are set to zero when requestOtp gets a number that differs from mobileNumber,
     * and both are sent with the OTP-request analytics event. Only mMobileAttempts is incremented
     * here, once per requestOtp.
     */
    public int mMobileAttempts = 0;
    public int mOtpAttempts = 0;
    /**
     * Resend sends the current field text straight to validateMsisdn with a SubmitCallback. It
     * skips requestOtp's receiver registration, counter handling and loading state.
     * setResendEnabled(false) blocks it by making the view unclickable.
     */
    public View.OnClickListener resendListener = view -> {
        BaselineApplication.instance.getConnector().validateMsisdn(mobileInput.getText().toString(), new SubmitCallback(ConsentStepFragment.this));
    };
    /**
     * Submits the number when the keyboard's Done action is pressed. It returns false, so the
     * event is not consumed and the default IME handling still runs.
     */
    public TextView.OnEditorActionListener mobileEditorListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                submitMobile(ConsentStepFragment.this, mobileInput.getText().toString());
            }

            return false;
        }
    };
    /**
     * Opens WebViewActivity with a heading string and the terms-and-conditions load type as
     * extras.
     */
    public View.OnClickListener termsClickListener = view -> {
        Intent confirmationIntent = new Intent(getHostActivity(), WebViewActivity.class);
        confirmationIntent.putExtra("heading", getResources().getString(R.string.label_terms_conditions));
        confirmationIntent.putExtra("load", AppConstant.WebViewType.TNC);
        startActivity(confirmationIntent);

    };
    public TextWatcher mobileTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        // Runs on every edit. It puts the mobile field back to idle, hides any OTP area already
        // shown for the earlier number and clears the error. When the length reaches
        // AppConstant.listSpacing, which is also submitMobile's upper bound and the length given
        // to applyInputFilters, the number is submitted at once.
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            setIdle(mobileInput, mobileProgress, mobileCheck);
            // setOtpVisible(true) plays the bottom_down animation before hiding. The visibility
            // check means the animation only plays when there is something visible to slide away.
            if (otpLayout.getVisibility() == View.VISIBLE) {
                setOtpVisible(true);
            }
            mobileInputLayout.setErrorEnabled(false);
            if (charSequence.toString().length() == AppConstant.listSpacing) {
                submitMobile(ConsentStepFragment.this, charSequence.toString());
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };
    public TextWatcher otpTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

        }

        // Each keystroke, and each auto-fill from SmsReceiver, goes to submitOtp. Input shorter
        // than AppConstant.columnCount is ignored there, so verification starts as soon as the
        // code reaches full length.
        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            submitOtpFor(ConsentStepFragment.this, (charSequence.toString()));
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    public static int getMobileAttempts(ConsentStepFragment fragment) {
        return fragment.mMobileAttempts;
    }

    public static int getOtpAttempts(ConsentStepFragment fragment) {
        return fragment.mOtpAttempts;
    }

    public static int getFlowType(ConsentStepFragment fragment) {
        return fragment.mFlowType;
    }

    public static void completeSignInFor(ConsentStepFragment fragment) {
        fragment.completeSignIn();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_registration_bs;
    }

    /**
     * Same as the three-argument factory with a null caller source.
     */
    public static ConsentStepFragment newInstance(RingBackToneDTO ringBackTone, int showcaseStep) {
        return newInstance(null, ringBackTone, showcaseStep);
    }

    /**
     * Packs the arguments that initArguments reads back. The flow-type key "key:data-2" is not
     * written here, so a fragment made by this factory keeps mFlowType 1 unless that key is added
     * to its arguments.
     */
    public static ConsentStepFragment newInstance(String callerSource, RingBackToneDTO ringBackTone, int showcaseStep) {
        ConsentStepFragment fragment = new ConsentStepFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key:intent-caller-source", callerSource);
        bundle.putSerializable("key:data-item", ringBackTone);
        bundle.putInt("key:data-1", showcaseStep);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void initArguments(Bundle arguments) {
        if (arguments != null) {
            callerSource = arguments.getString("key:intent-caller-source");
            if (arguments.containsKey("key:data-item")) {
                ringBackTone =(RingBackToneDTO) arguments.getSerializable("key:data-item");
            }
            if (arguments.containsKey("key:data-1")) {
                showcaseStep = arguments.getInt("key:data-1", 1);
            }
            if (arguments.containsKey("key:data-2")) {
                // The current mFlowType is the fallback, so the flow stays 1 when the stored value
                // can't be read.
                mFlowType = arguments.getInt("key:data-2", mFlowType);
            }

            switch (mFlowType) {
                case 2:
                    eventSource = "Change number";
                    break;
                case 3:
                    eventSource = "Home login click";
                    break;
                case 1:
                    eventSource = "Set click";
                    break;
            }
        }
    }

    @Override
    public String createPageTag() {
        return ConsentStepFragment.class.getSimpleName();
    }

    @Override
    public void initData() {
        DefaultAnalyticsTracker.getInstance().trackLoginEvent(eventSource);
    }

    @Override
    public void bindViews(View view) {
        otpLayout = (ViewGroup) view.findViewById(R.id.layout_otp_bottom_sheet_registration);
        mobileInput = (AppCompatEditText) view.findViewById(R.id.et_mobile_bottom_sheet_registration);
        otpInput = (AppCompatEditText) view.findViewById(R.id.et_otp_bottom_sheet_registration);
        mobileProgress = (ContentLoadingProgressBar) view.findViewById(R.id.progress_mobile_bottom_sheet_registration);
        otpProgress = (ContentLoadingProgressBar) view.findViewById(R.id.progress_otp_bottom_sheet_registration);
        mobileCheck = (AppCompatImageView) view.findViewById(R.id.iv_check_mobile_bottom_sheet_registration);
        otpCheck = (AppCompatImageView) view.findViewById(R.id.iv_check_otp_bottom_sheet_registration);
        mobileInputLayout = (TextInputLayout) view.findViewById(R.id.mobile_text_input_layout);
        termsView = (RegularTextView) view.findViewById(R.id.tnc_text_second);
        resendView = (RegularTextView) view.findViewById(R.id.resend_otp);
        AppUtils.applyFont(attachedContext, mobileInputLayout, "Roboto-Light.ttf");
        otpInputLayout = (TextInputLayout) view.findViewById(R.id.otp_text_input_layout);
        AppUtils.applyFont(attachedContext, otpInputLayout, "Roboto-Light.ttf");
        // The resend limit is read once here, so a change on the connector side takes effect only
        // when the view is bound again.
        mResendIntervalMinutes = BaselineApplication.instance.getConnector().getResendOtpLimit();
        mobileInput.addTextChangedListener(mobileTextWatcher);
        otpInput.addTextChangedListener(otpTextWatcher);
        mobileInput.setOnEditorActionListener(mobileEditorListener);
        termsView.setOnClickListener(termsClickListener);
        AppUtils.applyFont(attachedContext, mobileInput, "Roboto-Medium.ttf");
        AppUtils.applyFont(attachedContext, otpInput, "Roboto-Medium.ttf");
        resendView.setOnClickListener(resendListener);
        setOtpVisible(false);
        setIdle(mobileInput, mobileProgress, mobileCheck);
        setIdle(otpInput, otpProgress, otpCheck);
        AppUtils.applyInputFilters(mobileInput, AppConstant.listSpacing, new int[]{3, 4});
        AppUtils.applyInputFilters(otpInput, AppConstant.columnCount, new int[]{3, 4});

        // A showcase needs both a track to show and a step of 0 or more.
        if (ringBackTone != null) {
            if (showcaseStep > -1) {
                showcaseView = new PreviewSheet(callerSource, showcaseStep, attachedContext, (ViewGroup) view.findViewById(R.id.layout_showcase_bottom_sheet));
            }
        }
    }

    @Override
    public void initView(View view) {
        if (showcaseView != null && ringBackTone != null) {
            showcaseView.updateTrack(true, ringBackTone);
        }
    }

    public static void submitMobile(ConsentStepFragment fragment, String mobileNo) {
        // Validates the number, then starts either a store lookup or an OTP request. The isEmpty
        // test runs first, so a null or empty string never reaches trim(). A trimmed length below
        // AppConstant.itemSpacing or above AppConstant.listSpacing is rejected with the
        // invalid-number error and an immediate notifyResult.
        fragment.mobileInputLayout.setErrorEnabled(false);
        if (TextUtils.isEmpty(mobileNo) || mobileNo.trim().length() < AppConstant.itemSpacing || mobileNo.trim().length() > AppConstant.listSpacing) {
            if (fragment.otpLayout.getVisibility() == View.VISIBLE) {
                fragment.setOtpVisible(true);
            }
            fragment.setIdle(fragment.mobileInput, fragment.mobileProgress, fragment.mobileCheck);
            fragment.showMobileError(fragment.getString(R.string.mobile_no_invalid));
            fragment.notifyResult();
            return;
        }

        AppUtils.hideKeyboard(fragment.attachedContext, fragment.mobileInput);
        // When store identification is on, the number first goes to fetchStringByIdCallback with
        // an ActivationCallback that carries the number. Otherwise the OTP is requested at once.
        if (AppFeatureConfig.isStoreIdentificationSupported2()) {
            BaselineApplication.instance.getConnector().fetchStringByIdCallback(mobileNo, new ActivationCallback(fragment, mobileNo));
        } else {
            fragment.requestOtp(mobileNo);
        }
    }

    public static void handleMobileError(ConsentStepFragment fragment, ErrorResponse error) {
        // Handles a failed number validation. The isAdded guard drops responses that arrive after
        // the fragment is detached, because the views and string resources are needed below.
        if (!fragment.isAdded()) {
            return;
        }
        fragment.setIdle(fragment.mobileInput, fragment.mobileProgress, fragment.mobileCheck);
        if (ErrorCode.MAX_ATTEMPTS_REACHED.equals(error.getCode())) {
            fragment.setResendEnabled(false);
        }
        String errorMsg = AppUtils.getMobileErrorMessage(fragment.attachedContext, error);
        if (fragment.getActivity() != null) {
            // The forbidden and circle-not-supported messages open the forbidden dialog instead of
            // showing an inline error. With no activity, neither is shown, but analytics and
            // notifyResult still run.
            if (errorMsg.equals(fragment.getActivity().getString(R.string.error_handler_resource_forbidden))
                    || errorMsg.equals(fragment.getActivity().getString(R.string.error_handler_circle_not_supported))) {
                showForbiddenDialog(fragment.getActivity());
            } else {
                fragment.showMobileError(errorMsg);
            }
        }

        // Analytics are skipped for the mobile-network error message.
        if (!errorMsg.equalsIgnoreCase(fragment.getString(R.string.error_handler_mobile_network))) {
            String errorReason = null;
            if (error.getCode() != null) {
                // Matched by ErrorCode ordinal
                switch (error.getCode().ordinal()) {
                    case 5:
                        errorReason = "operator not supported";
                        break;
                    case 13:
                    case 38:
                        errorReason = "technical error";
                        break;
                    case 57:
                        errorReason = "user not eligible to access";
                        break;
                    default:
                        break;
                }
            }
            if (TextUtils.isEmpty(errorReason)) {
                errorReason = errorMsg;
            }
            DefaultAnalyticsTracker.getInstance().trackOtpRequest(false, fragment.mMobileAttempts, fragment.mOtpAttempts, errorReason);
        }
        fragment.notifyResult();
    }

    public static void submitOtpFor(ConsentStepFragment fragment, String otp) {
        fragment.submitOtp(otp);
    }

    public static void requestOtpFor(ConsentStepFragment fragment, String mobileNo) {
        fragment.requestOtp(mobileNo);
    }

    public final void requestOtp(String mobileNo) {
        // The receiver is registered before the request is sent, so the SMS Retriever is already
        // listening when the code arrives.
        registerSmsReceiver();
        // A null mobileNumber never equals mobileNo, so the first request always resets. The
        // counter then becomes 1.
        if (!mobileNo.equals(mobileNumber)) {
            mMobileAttempts = 0;
            mOtpAttempts = 0;
        }
        setLoading(mobileInput, mobileProgress, mobileCheck);
        mobileInputLayout.setErrorEnabled(false);
        mMobileAttempts += 1;
        BaselineApplication.instance.getConnector().validateMsisdn(mobileNo, new OtpSentCallback(this, mobileNo));
    }

    public final void setLoading(AppCompatEditText editText, ContentLoadingProgressBar progressBar, AppCompatImageView checkView) {
        // One of three field states. Loading disables the field and swaps the check icon for the
        // spinner. INVISIBLE keeps both views' space, so the layout does not shift between states.
        editText.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        checkView.setVisibility(View.INVISIBLE);
    }

    public final void setValid(AppCompatEditText editText, ContentLoadingProgressBar progressBar, AppCompatImageView checkView) {
        // Valid state: the field is editable again and the check icon is shown.
        editText.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);
        checkView.setVisibility(View.VISIBLE);
    }

    public final void setIdle(AppCompatEditText editText, ContentLoadingProgressBar progressBar, AppCompatImageView checkView) {
        // Idle state: the field is editable, with neither the spinner nor the check showing.
        editText.setEnabled(true);
        progressBar.setVisibility(View.INVISIBLE);
        checkView.setVisibility(View.INVISIBLE);
    }

    public void showMobileError(String errorText) {
        // The failure text style is set before the error is enabled and set, so the message
        // appears in that style.
        mobileInputLayout.setErrorTextAppearance(R.style.TextAppearance_App_TextInputLayout_Failure);
        mobileInputLayout.setErrorEnabled(true);
        mobileInputLayout.setError(errorText);
    }

    public final void registerSmsReceiver() {
        // Safe to call more than once. While a receiver is registered, neither the SMS Retriever
        // nor a new receiver is started.
        if (mSMSBroadcastReceiver != null) {
            return;
        }

        // Reset first so SmsReceiver ignores messages until this run's task reports success.
        mIsSmsRetrieverApiSuccess = false;
        SmsRetrieverClient client = SmsRetriever.getClient(attachedContext);
        Task<Void> task = client.startSmsRetriever();

        task.addOnSuccessListener((OnSuccessListener<Void>) aVoid -> mIsSmsRetrieverApiSuccess = true);
        task.addOnFailureListener(e -> mIsSmsRetrieverApiSuccess = false);

        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        mSMSBroadcastReceiver = new SmsReceiver();
        // Registered on the host activity, so onStop must unregister from that same activity.
        getHostActivity().registerReceiver(mSMSBroadcastReceiver, intentFilter);

    }

    public final void submitOtp(String otp) {
        // Short or empty input returns silently, because the OTP watcher calls this on every
        // keystroke.
        if (TextUtils.isEmpty(otp) || otp.trim().length() < AppConstant.columnCount) {
            return;
        }

        AppUtils.hideKeyboard(attachedContext, otpInput);
        setLoading(otpInput, otpProgress, otpCheck);
        otpInputLayout.setErrorEnabled(false);

        BaselineApplication.instance.getConnector().fetchStringPairWithSign(mobileNumber, otp, new Callback2<String>() {
            @Override
            public void onSuccess(String index) {
                // Drops the result if the fragment was detached while the OTP was being checked.
                if (!isAdded()) {
                    return;
                }
                UserSessionManager.getInstance().saveMsisdn(null);
                DefaultAnalyticsTracker.getInstance().trackOtpValidation(true, null);

                // Number change: the old subscriber id and password are read before both
                // preference stores are cleared, since the clear would erase them. In-memory
                // caches and saved session data are dropped, and the new number and login state
                // are written after the clear. The store identity is passed the old credentials
                // only when store identification is on.
                if (mFlowType == 2) {

                    String prevSubscriberId = AppPreferences.getInstance().getSubscriberId();
                    String prevSubscriberPwd = AppPreferences.getInstance().getSubscriberPassword();
                    UserSessionManager.getInstance().saveMsisdn(null);

                    AppUtils.userSubscription = null;
                    UserSessionManager.getInstance().saveSubscriptionInfo(null);
                    AppUtils.userLanguageSetting = null;
                    UserSessionManager.getInstance().saveAuthToken(null);
                    AppUtils.userInfo = null;
                    UserSessionManager.getInstance().saveUserInfo(null);
                    UserSessionManager.getInstance().saveMsisdn(null);

                    AppUtils.songs = null;
                    AppUtils.purchasedSongList = null;
                    AppUtils.songIds = null;
                    AppUtils.purchasedSongIds = null;
                    AppUtils.recommendation = null;
                    AppUtils.parentInfo = null;
                    AppUtils.childInfo = null;

                    getHostActivity();
                    AppPreferences.getInstance().preferences.edit().clear().apply();
                    PreferenceStore.getInstance(getHostActivity()).preferences.edit().clear().apply();

                    getHostActivity();
                    AppPreferences.getInstance().setMsisdn(mobileNumber);
                    getHostActivity();
                    AppPreferences.getInstance().setLoggedIn(true);
                    getHostActivity();
                    AppPreferences.getInstance().setLoginTime(System.currentTimeMillis());
                    UserSessionManager.getInstance().saveMsisdn(mobileNumber);

                    if (AppFeatureConfig.isStoreIdentificationSupported2()) {
                        BaselineApplication.instance.getConnector().updateStoreIdentity(prevSubscriberId, prevSubscriberPwd);
                    } else {
                        BaselineApplication.instance.getConnector().updateStoreIdentity(null, null);
                    }

                    BaselineApplication.instance.getConnector().saveTempStoreId(null, null);

                    getHostActivity();
                    // Written after the clear, so the number-changed flag survives it.
                    AppPreferences.getInstance().setNumberChanged(true);
                    // Here bind runs before refresh, the reverse of the order in
                    // finishVerification.
                    notifyResult();
                    if (resultCallback != null) {
                        resultCallback.refresh(ConsentStepFragment.this, ringBackTone);
                    }
                } else {
                    // Registration or home login: the verified number is stored before any store
                    // handling.
                    UserSessionManager.getInstance().saveMsisdn(mobileNumber);

                    if (AppFeatureConfig.isStoreIdentificationSupported2()) {
                        String prevSubscriberId = AppPreferences.getInstance().getSubscriberId();
                        String prevSubscriberPwd = AppPreferences.getInstance().getSubscriberPassword();
                        // Computed before updateStoreIdentity runs. When the store differs, the
                        // app config is reloaded with a ShuffleConfirmCallback instead of going
                        // straight to completeSignIn.
                        boolean isShuffleNeeded = BaselineApplication.instance.getConnector().isDifferentStore(prevSubscriberId);
                        BaselineApplication.instance.getConnector().updateStoreIdentity(prevSubscriberId, prevSubscriberPwd);
                        BaselineApplication.instance.getConnector().saveTempStoreId(null, null);
                        if (isShuffleNeeded) {
                            BaselineApplication.instance.getConnector().initializeAppConfig(new ShuffleConfirmCallback(ConsentStepFragment.this), AppUtils.getDesiredApiLocale(getActivity()));
                        } else {
                            completeSignIn();
                        }
                    } else {
                        BaselineApplication.instance.getConnector().updateStoreIdentity(null, null);
                        BaselineApplication.instance.getConnector().saveTempStoreId(null, null);
                        completeSignIn();
                    }
                }
            }

            @Override
            public void onError(ErrorResponse error) {
                // Drops late errors after detach.
                if (!isAdded()) {
                    return;
                }
                AppFeatureConfig.isSkipOtpValidation();

                // In the change-number flow the stored number is kept, because the user is still
                // signed in with it. Other flows clear it.
                if (mFlowType != 2) {
                    UserSessionManager.getInstance().saveMsisdn(null);
                }

                setIdle(otpInput, otpProgress, otpCheck);
                // Too many attempts greys out resend and makes it unclickable.
                if (ErrorCode.MAX_ATTEMPTS_REACHED.equals(error.getCode())) {
                    setResendEnabled(false);
                }
                String errorMsg = AppUtils.getErrorMessage(attachedContext, error);
                showOtpError(errorMsg);

                // Same analytics rule as handleMobileError: the network error is not reported, and
                // ordinals with no case fall back to the shown message.
                if (!errorMsg.equalsIgnoreCase(getString(R.string.error_handler_mobile_network))) {
                    String errorReason = null;
                    if (error.getCode() != null) {
                        // Matched by ErrorCode ordinal
                        switch (error.getCode().ordinal()) {
                            case 16:
                                errorReason = "maximum attempts reached";
                                break;
                            case 10:
                                errorReason = "otp expired";
                                break;
                            case 15:
                                errorReason = "wrong otp";
                                break;
                            default:
                                break;
                        }
                    }
                    if (TextUtils.isEmpty(errorReason)) {
                        errorReason = errorMsg;
                    }
                    DefaultAnalyticsTracker.getInstance().trackOtpValidation(false, errorReason);
                }
                notifyResult();
            }
        });
    }

    public void showOtpError(String errorText) {
        // Mirrors showMobileError for the OTP field.
        otpInputLayout.setErrorTextAppearance(R.style.TextAppearance_App_TextInputLayout_Failure);
        otpInputLayout.setErrorEnabled(true);
        String error = errorText;
        otpInputLayout.setError(error);
    }

    public final void completeSignIn() {
        // Logs in through the connector. On success it marks the user logged in with a timestamp
        // and the number, starts a server sync and profile tracking, clears the pending-login
        // state, and then hands off to finishVerification.
        BaselineApplication.instance.getConnector().fetchStringCallbackLogin(new ResultCallback<String>() {
            @Override
            public void onSuccess(String index) {
                if (!isAdded()) {
                    return;
                }

                AppPreferences.getInstance().setLoggedIn(true);
                AppPreferences.getInstance().setLoginTime(System.currentTimeMillis());
                getHostActivity();
                AppPreferences.getInstance().setMsisdn(mobileNumber);

                BaselineApplication.instance.getConnector().syncServerData(null);

                DefaultAnalyticsTracker.getInstance().trackUserProfileAsync();

                // Runs before finishVerification, so the pending-login flag and action are already
                // cleared when the host's callbacks run.
                clearSession();

                finishVerification();
            }

            @Override
            public void onFailure(String reason) {
                if (!isAdded()) {
                    return;
                }

                UserSessionManager.getInstance().saveMsisdn(null);

                if (!isAdded()) {
                    return;
                }

                setIdle(otpInput, otpProgress, otpCheck);
                if (getActivity() != null) {
                    if (reason.equals(attachedContext.getString(R.string.error_handler_resource_forbidden))
                            || reason.equals(attachedContext.getString(R.string.error_handler_circle_not_supported))) {
                        showForbiddenDialog(getActivity());
                    } else {
                        showOtpError(reason);
                    }
                    notifyResult();
                }
            }
        });
    }

    public final void clearSession() {
        // Drops the pending-login flag and the connector's pending login action.
        AppPreferences.getInstance().setLoginPending(false);
        BaselineApplication.instance.getConnector().setPendingLoginAction(null);
    }

    public final void finishVerification() {
        // The last step of a sign-in. When the feature check is false, it first waits for
        // loadZendaNixDataFlag, but success and failure both carry on the same way and the
        // returned status is not used. Every path marks the OTP valid, registers auto-detect,
        // calls refresh and then bind, the reverse of the change-number order.
        if (!AppFeatureConfig.isZendaNixSupportedForNonRegisteredUser2()) {
            BaselineApplication.instance.getConnector().loadZendaNixDataFlag(new ResultCallback<Boolean>() {
                @Override
                public void onSuccess(Boolean status) {
                    setValid(otpInput, otpProgress, otpCheck);
                    BaselineApplication.instance.registerAutoDetect();
                    if (resultCallback != null) {
                        resultCallback.refresh(ConsentStepFragment.this, ringBackTone);
                    }
                    notifyResult();
                }

                @Override
                public void onFailure(String s) {
                    setValid(otpInput, otpProgress, otpCheck);
                    BaselineApplication.instance.registerAutoDetect();
                    if (resultCallback != null) {
                        resultCallback.refresh(ConsentStepFragment.this, ringBackTone);
                    }
                    notifyResult();

                }
            });
        } else {
            setValid(otpInput, otpProgress, otpCheck);
            BaselineApplication.instance.registerAutoDetect();
            if (resultCallback != null) {
                resultCallback.refresh(ConsentStepFragment.this, ringBackTone);
            }
            notifyResult();
        }

    }

    public final void notifyResult() {
        // Single exit signal to the host for every finished outcome, success or failure.
        if (resultCallback != null) {
            resultCallback.bind(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 243) {
            if (resultCode == AppCompatActivity.RESULT_OK && data != null) {

                Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);
                if (credential != null) {
                    String mobileNo = credential.getId();
                    if (!TextUtils.isEmpty(mobileNo)) {
                        String finalMobileNo = AppUtils.trimPhoneNumber(mobileNo);
                        // The result can arrive after the view is gone, so the field is only
                        // touched while the fragment is added and bound.
                        if (isAdded() && mobileInput != null) {
                            mobileInput.setText(finalMobileNo);
                            mobileInput.setSelection(mobileInput.getText().length());
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the temporary store id when the fragment is destroyed.
        BaselineApplication.instance.getConnector().saveTempStoreId(null, null);
    }

    @Override
    public void onStart() {
        // Paired with the unregistration in onStop, so the receiver is only registered between
        // onStart and onStop.
        super.onStart();
        registerSmsReceiver();
    }

    public final void setResendEnabled(boolean resendEnabled) {
        // Enabled uses the accent colour and makes the link clickable. Disabled uses the secondary
        // text colour and makes it unclickable, which also blocks resendListener.
        if (resendEnabled) {
            resendView.setTextColor(ContextCompat.getColor(attachedContext, R.color.colorAccent));
            resendView.setClickable(true);
        } else {
            resendView.setTextColor(ContextCompat.getColor(attachedContext, R.color.txt_secondary));
            resendView.setClickable(false);
        }
    }

    public final void setOtpVisible(boolean isVisible) {
        // The flag only decides whether the bottom_down animation plays. The OTP area and resend
        // link end up INVISIBLE either way, and the OTP error is cleared. The animation is loaded
        // once and cached in hideAnimation.
        if (isVisible) {
            if (hideAnimation == null) {
                hideAnimation = AnimationUtils
                        .loadAnimation(getContext(), R.anim.bottom_down);
            }
            otpLayout.startAnimation(hideAnimation);
        }

        otpLayout.setVisibility(View.INVISIBLE);
        resendView.setVisibility(View.INVISIBLE);
        otpInputLayout.setErrorEnabled(false);
    }

    @Override
    public void onStop() {
        super.onStop();

        // Keep resend disabled while the resend interval has not yet elapsed
        getActivity();
        // Example: with a 2-minute interval and a click 90 s ago, 90000 < 120000, so
        // resend_disabled is saved as true. A missing timestamp defaults to 0, which leaves the
        // flag unset. The minute-to-millisecond product is int arithmetic.
        long timeResendClicked = AppPreferences.getInstance().preferences.getLong("last_resend_clicked_time", 0L);
        if (System.currentTimeMillis() - timeResendClicked < mResendIntervalMinutes * 60000) {
            getActivity();
            AppPreferences.getInstance().preferences.edit().putBoolean("resend_disabled", true).apply();
        }

        // unregisterReceiver throws if the receiver is not registered. That exception is
        // swallowed, and the field is only cleared after a successful unregister.
        if (mSMSBroadcastReceiver != null) {
            try {
                getHostActivity().unregisterReceiver(mSMSBroadcastReceiver);
                mSMSBroadcastReceiver = null;
            } catch (Exception ignore) {
            }
        }

        // Stops any showcase preview when the fragment leaves the screen.
        if (showcaseView!= null) {
            showcaseView.stopPreview();
        }
    }

    /**
     * Inner class, so it reads the fragment's retriever flag and writes straight into its OTP
     * field.
     */
    public class SmsReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // If sms retriever api is in failure state, don't process the broadcasted sms
            if (!mIsSmsRetrieverApiSuccess) {
                return;
            }

            // Only the retrieved-SMS action with a non-null status is handled. Status codes other
            // than SUCCESS fall through the switch and do nothing.
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
                Bundle extras = intent.getExtras();
                if (extras == null) {
                    return;
                }
                Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                if (status == null) {
                    return;
                }
                switch (status.getStatusCode()) {
                    case CommonStatusCodes.SUCCESS:
                        // Get SMS message contents
                        String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                        // Extract the one-time code from the message
                        Pattern pattern = Pattern.compile("(\\d{" + AppConstant.columnCount + "})");
                        // Takes the first run of columnCount digits with no word boundary. For
                        // example, with columnCount 4, "code 12345" yields "1234".
                        Matcher matcher = pattern.matcher(message);
                        String code = null;
                        if (matcher.find()) {
                            code = matcher.group(0);
                        }

                        // Setting the text fires otpTextWatcher, which submits the code. Moving
                        // the cursor to the end keeps later typing after the filled digits.
                        if (!TextUtils.isEmpty(code)) {
                            otpInput.setText(code);
                            otpInput.setSelection(otpInput.getText().length());
                        }
                        break;
                }
            }
        }

    }

    /**
     * Shows the forbidden message, even when it was triggered by the circle-not-supported text.
     * The onOk handler is empty, so the dialog carries no follow-up action.
     */
    public static void showForbiddenDialog(final Context context) {
        DialogHelper.showActionDialog(context, context.getString(R.string.error_handler_resource_forbidden), new SingleButtonInfoDialog.SingleButtonInfoListener() {
            @Override
            public void onOk() {
            }
        });
    }
}
