/*
 * Hosts a sequence of child pages inside one bottom sheet. initArguments reads the tune, the
 * source and autoSet. setupView uses the app config to decide isZendaNix. bindViews picks the
 * first page, and refresh moves from consent to a plan page and from a plan page to congrats.
 * bind, update and the close button dismiss the sheet. congratsShown and titleText are shared
 * state that dialogListener reports to the outside listener. setupView must run before bindViews,
 * which reads radioGroup and isZendaNix.
 */
package app.zendanix.tuneplans;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;

import app.analytics.DefaultAnalyticsTracker;
import app.bottomsheet.BaseBottomSheetDialog;
import app.prefs.AppPreferences;
import app.ui.Binder;
import app.ui.DialogCallback;
import app.ui.base3.BaseFragment;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.AppConfigDataManipulator;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.LowBattery;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.Meeting;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.Roaming;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.Silent;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.EModeSubType;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

/**
 * Bottom sheet for setting a profile tune. Unregistered users see ConsentStepFragment first.
 * Registered users get ZendaNixTuneFragment for auto-profile tunes and ProfileTunePlansFragment
 * otherwise. Either plan page leads on to CongratsFragment. The radio group switches an
 * auto-profile tune between the auto and manual pages.
 */
public class SetProfileTuneSheet extends BaseBottomSheetDialog<SetProfileTuneSheet> implements Binder<BaseFragment, RingBackToneDTO>, RadioGroup.OnCheckedChangeListener, View.OnClickListener {

    public DialogCallback listener;
    public AppCompatTextView titleView;
    public RadioGroup radioGroup;
    public AppCompatImageButton closeButton;
    public RingBackToneDTO ringBackTone;
    public String source, titleText;
    /**
     * congratsShown is reported as the confirmed flag and titleText as the source string.
     * titleText stays null until the congrats page is shown.
     */
    public boolean congratsShown = false, autoSet;
    public boolean isZendaNix = false;

    /**
     * onResult replaces the confirmed and source values it receives with congratsShown and
     * titleText. onShow also records a tune-set click in analytics.
     */
    public DialogCallback dialogListener = new DialogCallback() {

        @Override
        public void onShow(DialogInterface dialog) {
            if (listener != null) {
                listener.onShow(dialog);
            }
            Context context = SetProfileTuneSheet.this.context;
            boolean isRegistered = AppPreferences.getInstance().isRegistered();
            try {
                // Tracks a clone so that setting the sub type does not change the sheet's own
                // ringBackTone. If cloning throws, the original tune is tracked without a sub
                // type.
                RingBackToneDTO tune = ringBackTone.clone();
                // Marked AUTO for a registered user with an auto-profile tune, or for any tune
                // named Silent in any case. For example, an unregistered user with "silent" gets
                // AUTO, while a registered user with a tune outside the config gets MANUAL.
                if ((isZendaNix && isRegistered) || "Silent".equalsIgnoreCase(SetProfileTuneSheet.this.ringBackTone.getName())) {
                    tune.setSubType(EModeSubType.RINGBACK_PROFILE_AUTO);
                } else {
                    tune.setSubType(EModeSubType.RINGBACK_PROFILE_MANUAL);
                }
                DefaultAnalyticsTracker.getInstance().trackTuneSetClick(source, tune);
            } catch (CloneNotSupportedException e) {
                DefaultAnalyticsTracker.getInstance().trackTuneSetClick(source, SetProfileTuneSheet.this.ringBackTone);
            }
        }

        @Override
        public void onResult(DialogInterface dialog, boolean confirmed, String source) {
            if (listener != null) {
                listener.onResult(dialog, congratsShown, titleText);
            }
        }

        @Override
        public void onResult(DialogInterface dialog, boolean confirmed, String source, Object args) {
            if (listener != null) {
                listener.onResult(dialog, congratsShown, titleText, args);
            }
        }
    };
    /**
     * Lets ZendaNixTuneFragment change whether the sheet can be cancelled and whether the close
     * button shows.
     */
    public ZendaNixTuneFragment.AutoSetListener autoSetCallback = new ZendaNixTuneFragment.AutoSetListener() {
        @Override
        public void onTagFound(boolean cancellable, boolean closeVisibility) {
            updateDialogState(cancellable, closeVisibility);
        }
    };

    @Override
    public void bindViews(View parent) {

        if (titleView != null) {
            titleView.startAnimation(getSlideDownAnimation());
            titleView.setVisibility(View.VISIBLE);
        }

        BaseFragment fragment;

        // Relies on isZendaNix, which is computed in setupView. The radio group shows only for
        // registered users with an auto-profile tune.
        boolean isRegistered = AppPreferences.getInstance().isRegistered();
        radioGroup.setVisibility(isZendaNix && isRegistered ? View.VISIBLE : View.GONE);
        if (!isRegistered) {
            // Unregistered users give consent first. refresh then chooses the plan page.
            ConsentStepFragment signupStep = ConsentStepFragment.newInstance(source, ringBackTone, 2);
            signupStep.resultCallback = this;
            fragment = signupStep;
        } else {
            if (this.isZendaNix) {
                // The first auto page gets autoSet from the arguments, while the page that
                // onCheckedChanged builds always gets false.
                fragment = ZendaNixTuneFragment.newInstance(source, ringBackTone, autoSet).setListener(this).setAutoSetCallback(autoSetCallback);
            } else {
                ProfileTunePlansFragment fragment2 = ProfileTunePlansFragment.newInstance(source, ringBackTone);
                fragment2.resultListener = this;
                fragment = fragment2;
            }
        }
        // The first page is added only while the sheet is attached.
        if (isAdded()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down);
            transaction.add(R.id.layout_frame_bottom_sheet, fragment, getTag());
            transaction.commit();
        }
    }

    @Override
    public void initArguments(Bundle args) {
        if (null != args) {
            // Missing values fall back to a null source and an autoSet of false.
            source = args.getString("key:intent-caller-source", null);
            ringBackTone = (RingBackToneDTO) args.getSerializable("key:data-item");
            autoSet = args.getBoolean("key:auto-set", false);
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_set_profile_tune_main_bs;
    }

    public void showIn(FragmentManager fragmentManager) {
        show(fragmentManager, getTag());
    }

    @Override
    public DialogCallback createPresenter() {
        return dialogListener;
    }

    @Override
    public String buildLogTag() {
        return SetProfileTuneSheet.class.getSimpleName();
    }

    @Override
    public void setupView(View view) {
        titleView = view.findViewById(R.id.tv_title_bottom_sheet);
        radioGroup = view.findViewById(R.id.radio_group);
        closeButton = view.findViewById(R.id.ib_close_bottom_sheet);
        titleView.setVisibility(View.GONE);
        radioGroup.setOnCheckedChangeListener(this);
        closeButton.setOnClickListener(this);
        closeButton.setVisibility(View.GONE);
        // ringBackTone must be set by initArguments by now, since its id is compared with each
        // configured profile.
        String chartId = ringBackTone.getId();
        Silent silent = AppConfigDataManipulator.getZendaNixAppConfig().getSilent();
        Roaming roaming = AppConfigDataManipulator.getZendaNixAppConfig().getRoaming();
        LowBattery low = AppConfigDataManipulator.getZendaNixAppConfig().getLowBattery();
        Meeting meeting = AppConfigDataManipulator.getZendaNixAppConfig().getMeeting();
        // isZendaNix is true when the id matches the silent chart or track id, or the roaming,
        // low-battery or meeting chart id. Null config entries are skipped.
        isZendaNix = (silent != null && (chartId.equals(silent.getChartid()) || chartId.equals(silent.getTrackid())))
                || (roaming != null && chartId.equals(roaming.getChartid()))
                || (low != null && chartId.equals(low.getChartid()))
                || (meeting != null && chartId.equals(meeting.getChartid()));
        // Only a silent match hides the manual button, so a silent tune cannot be switched to the
        // plan page. For example, an id equal to the silent track id sets isZendaNix and hides
        // manual.
        if ((silent != null && (chartId.equals(silent.getChartid()) || chartId.equals(silent.getTrackid())))) {
            RadioButton manual = radioGroup.findViewById(R.id.radio_manual);
            manual.setVisibility(View.GONE);
        }
    }

    @Override
    public void bind(BaseFragment view) {
        super.schedulePeekHeightUpdate();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.radio_auto) {
            replaceFragment(ZendaNixTuneFragment.newInstance(source, ringBackTone, false).setListener(this).setAutoSetCallback(autoSetCallback), R.anim.slide_in_left, R.anim.slide_out_right);
        } else {
            ProfileTunePlansFragment fragment2 = ProfileTunePlansFragment.newInstance(source, ringBackTone);
            fragment2.resultListener = this;
            replaceFragment(fragment2, R.anim.slide_in_right, R.anim.slide_out_left);
        }
        updateDialogState(true, false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == closeButton.getId()) {
            dismissAllowingStateLoss();
        }

    }

    /**
     * Swaps pages without a back stack, so the pop animations are 0. Nothing happens once the
     * sheet is detached.
     */
    public final void replaceFragment(Fragment fragment, int enterAnim, int exitAnim) {
        if (!isAdded()) {
            return;
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(enterAnim, exitAnim, 0, 0);
        transaction.replace(R.id.layout_frame_bottom_sheet, fragment, getTag());
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void refresh(BaseFragment startedFragment, RingBackToneDTO result) {
        if (isAdded()) {
            BaseFragment fragment = null;
            boolean cancellable = true;
            // After consent, the same choice as bindViews is made between the auto page and the
            // plan page.
            if (startedFragment instanceof ConsentStepFragment) {
                if (isZendaNix) {
                    fragment = ZendaNixTuneFragment.newInstance(source, ringBackTone, autoSet).setListener(this).setAutoSetCallback(autoSetCallback);
                } else {
                    ProfileTunePlansFragment fragment2 = ProfileTunePlansFragment.newInstance(source, ringBackTone);
                    fragment2.resultListener = this;
                    fragment = fragment2;
                }
                // Unlike bindViews, registration is not checked again here.
                radioGroup.setVisibility(isZendaNix ? View.VISIBLE : View.GONE);
            } else if (startedFragment instanceof ProfileTunePlansFragment || startedFragment instanceof ZendaNixTuneFragment) {
                if (titleView != null) {
                    titleView.startAnimation(getSlideUpAnimation());
                    titleView.setVisibility(View.GONE);
                }
                CongratsFragment fragment3 = CongratsFragment.newInstance(source, result);
                fragment3.callback = this;
                fragment = fragment3;
                // These values are what dialogListener reports when the sheet closes.
                congratsShown = true;
                titleText = getString(R.string.congrats_title);
                radioGroup.setVisibility(View.GONE);
            } else {
                // Any other caller, such as the congrats page, leaves fragment null, so neither
                // the page nor the cancelable setting changes.
                cancellable = false;
            }
            if (null != fragment) {
                replaceFragment(fragment, R.anim.slide_in_right, R.anim.slide_out_left);
                setCancelable(cancellable);
            }
        }
    }

    @Override
    public void bind(BaseFragment startedFragment, RingBackToneDTO result) {
        if (isAdded()) {
            // From a plan page, congratsShown takes the connector's login state. From any other
            // page it keeps its current value, such as true after congrats.
            if (startedFragment instanceof ProfileTunePlansFragment || startedFragment instanceof ZendaNixTuneFragment) {
                congratsShown = BaselineApplication.instance.getConnector().isUserLoggedIn();
            }
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void update(BaseFragment startedFragment, Object result) {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    public void updateDialogState(boolean cancellable, boolean closeVisibility) {
        // Ignored once the sheet is detached, since closeButton and the dialog may no longer be
        // usable.
        if (!isAdded()) {
            return;
        }
        setCancelable(cancellable);
        closeButton.setVisibility(closeVisibility ? View.VISIBLE : View.GONE);
    }
}
