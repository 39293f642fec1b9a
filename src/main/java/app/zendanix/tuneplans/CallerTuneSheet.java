/*
 * Bottom sheet that walks a user through setting a caller tune by swapping child fragments in one
 * frame: a registration step if the user is not registered, then the plans step, then a success
 * step. Each child gets this sheet as its Binder and reports back through it. refresh moves to the
 * next step, bind with data and update close the sheet, and the one-argument bind only reschedules
 * the peek height. Dialog results go out through callbackListener, which puts titleShown and
 * titleText in place of the values it was given.
 */
package app.zendanix.tuneplans;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.analytics.DefaultAnalyticsTracker;
import app.bottomsheet.BaseBottomSheetDialog;
import app.prefs.AppPreferences;
import app.ui.base3.BaseFragment;
import app.ui.Binder;
import app.ui.DialogCallback;
import app.ui.DialogHelper;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.userjourneynotifi.ServerSyncRequestDto;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class CallerTuneSheet extends BaseBottomSheetDialog<CallerTuneSheet> implements Binder<BaseFragment, RingBackToneDTO> {
    public DialogCallback listener;
    /**
     * True from onPause or onSaveInstanceState until the next onResume; showIfNotPaused reads it.
     */
    public boolean paused;
    /**
     * Passed to the outer listener in place of the show flag the dialog reports. The success step
     * sets it true, and closing from the plans step sets it from isPurchaseCompleted.
     */
    public boolean titleShown;
    public String titleText;
    public String callerSource;
    public String serviceId;
    public RingBackToneDTO ringBackTone;
    public AppCompatTextView titleView;
    public ServerSyncRequestDto.UTMReferrerDTO utmReferrer;
    /**
     * Forwards results to listener, with titleShown and titleText replacing the show and message
     * arguments.
     */
    public DialogCallback callbackListener = new DialogCallback() {
        @Override
        public void onResult(DialogInterface dialog, boolean show, String message, Object response) {
            if (listener != null) {
                listener.onResult(dialog, titleShown, titleText, response);
            }
        }

        @Override
        public void onResult(DialogInterface dialog, boolean show, String message) {
            if (listener != null) {
                listener.onResult(dialog, titleShown, titleText);
            }
        }

        @Override
        public void onResult(DialogInterface dialog, Object data) {
            // The result-with-data form goes through DialogHelper.dispatch with this callback
            // rather than straight to listener.
            DialogHelper.dispatch(this, dialog, data);
        }

        @Override
        public void onShow(DialogInterface dialog) {
            if (listener != null) {
                listener.onShow(dialog);
            }
            // Each time the sheet is shown, a tune-set click is tracked with the caller source and
            // tone, even when there is no listener.
            DefaultAnalyticsTracker.getInstance()
                    .trackTuneSetClick(callerSource, ringBackTone);
        }
    };

    @Override
    public DialogCallback createPresenter() {
        return callbackListener;
    }

    @Override
    public String buildLogTag() {
        return CallerTuneSheet.class.getSimpleName();
    }

    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved state counts as paused too, so showIfNotPaused will not show the sheet after this
        // point.
        paused = true;
    }

    @Override
    public void setupView(View view) {
        titleView = view.findViewById(R.id.tv_title_bottom_sheet);
        titleView.setVisibility(View.GONE);
    }

    @Override
    public void bind(BaseFragment container) {
        super.schedulePeekHeightUpdate();
    }

    @Override
    public void bind(BaseFragment container, RingBackToneDTO data) {
        // When the sheet closes from the plans step, titleShown records whether the purchase
        // completed so the outer listener can tell. The dismiss allows state loss, so it does not
        // throw when state is already saved.
        if (isAdded()) {
            if (container instanceof CallerTunePlansFragment2) {
                titleShown = BaselineApplication.instance.getConnector().isPurchaseCompleted();
            }
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void update(BaseFragment container, Object data) {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    /**
     * Chooses the next step from the child that reported. Registration leads to the plans
     * fragment. The plans step leads to the success sheet, with the title hidden and the congrats
     * text queued for the outer listener. Any other container leaves the sheet unchanged. The new
     * child replaces the old one in the frame and gets this sheet as its callback.
     */
    @Override
    public void refresh(BaseFragment container, RingBackToneDTO data) {
        if (!isAdded()) return;

        boolean cancelable = true;
        BaseFragment childFragment = null;
        if (container instanceof RegistrationSheet) {
            CallerTunePlansFragment2 c = CallerTunePlansFragment2.newInstance(callerSource, ringBackTone, serviceId, utmReferrer);
            c.resultListener = this;
            childFragment = c;
        } else if (container instanceof CallerTunePlansFragment2) {
            if (titleView != null) {
                titleView.startAnimation(getSlideUpAnimation());
                titleView.setVisibility(View.GONE);
            }

            TuneSuccessBottomSheet successSheet = TuneSuccessBottomSheet.newInstance(callerSource, ringBackTone);
            childFragment = successSheet;
            successSheet.callback = this;
            titleShown = true;
            titleText = getString(R.string.congrats_title);
        } else {
            cancelable = false;
        }
        if (childFragment != null) {
            if (isAdded()) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                // enter and exit animations, no pop animations
                transaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 0, 0);
                transaction.replace(R.id.layout_frame_bottom_sheet, childFragment, getTag());
                transaction.commitAllowingStateLoss();
            }
            setCancelable(cancelable);
        }
    }

    /**
     * The UTM referrer key is only written when a referrer is given, and initArguments checks for
     * the key before reading it.
     */
    public static CallerTuneSheet newInstance(String callerSource, RingBackToneDTO ringBackTone, String serviceId, ServerSyncRequestDto.UTMReferrerDTO referrerDTO) {
        CallerTuneSheet f = new CallerTuneSheet();
        Bundle b = new Bundle();
        b.putString("key:intent-caller-source", callerSource);
        b.putSerializable("key:data-item", ringBackTone);
        b.putString("key:intent-service-id", serviceId);

        if (referrerDTO != null) {
            b.putSerializable("key:intent-utm-referrer", referrerDTO);
        }
        f.setArguments(b);
        return f;
    }

    @Override
    public void initArguments(Bundle arguments) {
        if (arguments != null) {
            callerSource = arguments.getString("key:intent-caller-source", null);
            ringBackTone = (RingBackToneDTO) arguments.getSerializable("key:data-item");
            serviceId = arguments.getString("key:intent-service-id");
            if (arguments.containsKey("key:intent-utm-referrer")) {
                utmReferrer = (ServerSyncRequestDto.UTMReferrerDTO) arguments.getSerializable("key:intent-utm-referrer");
            }
        }
    }

    /**
     * Skips showing while paused, because show commits a fragment transaction, and that commit
     * throws once state has been saved.
     */
    public void showIfNotPaused(FragmentManager fm) {
        if (!paused) {
            show(fm, getTag());
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_set_caller_tune_main_bs;
    }

    /**
     * Picks the first child: registration for unregistered users, otherwise the plans fragment,
     * each wired back to this sheet. It is added with a plain commit, so this must run before
     * state is saved.
     */
    @Override
    public void bindViews(View view) {
        if (titleView != null) {
            titleView.startAnimation(getSlideDownAnimation());
            titleView.setVisibility(View.VISIBLE);
        }

        BaseFragment f = null;
        if (!AppPreferences.getInstance().isUserRegistered()) {
            RegistrationSheet registrationSheet = RegistrationSheet.newInstance(callerSource, ringBackTone, 1);
            f = registrationSheet;
            registrationSheet.resultCallback = this;
        } else {
            CallerTunePlansFragment2 plansFragment = CallerTunePlansFragment2.newInstance(callerSource, ringBackTone, serviceId, utmReferrer);
            f = plansFragment;
            plansFragment.resultListener = this;
        }

        if (isAdded()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down);
            transaction.add(R.id.layout_frame_bottom_sheet, f, getTag());
            transaction.commit();
        }
    }

    @Override
    public void initData() {
        // Do nothing
    }
}
