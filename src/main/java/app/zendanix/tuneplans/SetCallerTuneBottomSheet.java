/*
 * Bottom sheet that runs the set-caller-tune flow in its own child frame: a consent step for
 * unregistered users, then the plans screen, then a success screen. Each child reports back
 * through the Binder methods here. refresh swaps in the next screen, while update and bind close
 * the sheet. confirmed and title collect the outcome, and the dialog callback returned as
 * presenter forwards show and result events to an optional outside listener, passing those two
 * values in place of the ones it receives.
 */
package app.zendanix.tuneplans;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.analytics.DefaultAnalyticsTracker;
import app.bottomsheet.BaseBottomSheetDialog;
import app.prefs.AppPreferences;
import app.ui.Binder;
import app.ui.DialogCallback;
import app.ui.DialogHelper;
import app.ui.base3.BaseFragment;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class SetCallerTuneBottomSheet extends BaseBottomSheetDialog<SetCallerTuneBottomSheet> implements Binder<BaseFragment, RingBackToneDTO> {

    /**
     * Read from the arguments and handed on to every child screen and to the shown-event
     * analytics.
     */
    public String callerSource;
    public RingBackToneDTO ringBackTone;

    /**
     * Optional outside listener; dialogListener forwards to it only when it is not null.
     */
    public DialogCallback listener;
    public AppCompatTextView titleView;
    /**
     * Set in refresh when the success screen opens and in bind from the connector's purchase
     * state; sent to listener in place of the success flag it receives.
     */
    public boolean confirmed;
    public String title;
    /**
     * Recomputed in bindViews from the registration flag, so the initial true matters only before
     * views are bound.
     */
    public boolean firstTime = true;

    @Override
    public String buildLogTag() {
        return SetCallerTuneBottomSheet.class.getSimpleName();
    }

    @Override
    public DialogCallback createPresenter() {
        // Returns the forwarding callback below, so dialog events pass through its substitution of
        // confirmed and title.
        return dialogListener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_set_caller_tune_main_bs;
    }

    @Override
    public void initArguments(Bundle arguments) {
        if (arguments != null) {
            // The same two keys are written into the plans and success screens' arguments.
            callerSource = arguments.getString("key:intent-caller-source", null);
            ringBackTone = (RingBackToneDTO) arguments.getSerializable("key:data-item");
        }
    }

    @Override
    public void initData() {

    }

    @Override
    public void setupView(View view) {
        titleView  = view.findViewById(R.id.tv_title_bottom_sheet);
        // The title is set here but stays hidden until bindViews slides it in.
        titleView.setText(R.string.title_set_azaan);
        titleView.setVisibility(View.GONE);
    }

    @Override
    public void bind(BaseFragment fragment) {
        // Only schedules a peek height update; the fragment passed in is not used.
        super.schedulePeekHeightUpdate();
    }

    @Override
    public void bindViews(View view) {
        if (titleView != null) {
            titleView.startAnimation(getSlideDownAnimation());
            titleView.setVisibility(View.VISIBLE);
        }
        // Unregistered users start with the consent step, others go straight to the plans
        firstTime = !AppPreferences.getInstance().isRegistered();
        BaseFragment fragment;
        // The consent step reports through resultCallback and the plans screen through callback.
        // Both point at this sheet, so refresh, bind and update receive them.
        if (firstTime) {
            ConsentStepFragment stepFragment = ConsentStepFragment.newInstance(callerSource, ringBackTone, 1);
            stepFragment.resultCallback = this;
            fragment = stepFragment;
        } else {
            CallerTunePlansFragment plansFragment = new CallerTunePlansFragment();
            Bundle arguments = new Bundle();
            arguments.putString("key:intent-caller-source", callerSource);
            arguments.putSerializable("key:data-item", ringBackTone);
            plansFragment.setArguments(arguments);
            plansFragment.callback = this;
            fragment = plansFragment;
        }
        // getChildFragmentManager needs the sheet to be attached, so otherwise no child is added.
        if (isAdded()) {
            FragmentTransaction fta = getChildFragmentManager()
                    .beginTransaction();
            fta.setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down);
            // The first screen is added with the sheet's own tag; later screens replace it in
            // refresh.
            fta.add(R.id.layout_frame_bottom_sheet, fragment, getTag());
            fta.commit();
        }
    }

    public void showIn(FragmentManager fm) {
        show(fm, this.getTag());
    }

    /**
     * Returns this so the call can be chained, for example before showIn.
     */
    public SetCallerTuneBottomSheet setListener(DialogCallback dialogListener) {
        this.listener = dialogListener;
        return this;
    }

    public DialogCallback dialogListener = new DialogCallback() {
        @Override
        public void onShow(DialogInterface dialog) {
            if (listener != null) {
                listener.onShow(dialog);
            }
            // Tracked on every show, whether or not an outside listener is set.
            DefaultAnalyticsTracker.getInstance().trackSetCallerTuneShown(callerSource, ringBackTone);
        }

        @Override
        public void onResult(DialogInterface dialog, boolean success, String message) {
            if (listener != null) {
                // Sends confirmed and title instead of the received success and message, so the
                // listener sees the outcome gathered in refresh and bind.
                listener.onResult(dialog, confirmed, title);
            }
        }

        @Override
        public void onResult(DialogInterface dialog, Object data) {
            // The object result goes to DialogHelper.dispatch with this callback rather than
            // straight to listener.
            DialogHelper.dispatch(this, dialog, data);
        }

        @Override
        public void onResult(DialogInterface dialog, boolean success, String message, Object data) {
            if (listener != null) {
                // Same substitution as the three-argument form, with data passed through
                // unchanged.
                listener.onResult(dialog, confirmed, title, data);
            }
        }
    };

    @Override
    public void refresh(BaseFragment fragment, RingBackToneDTO ringBackToneDTO) {
        // Screens may report after the sheet is detached, so this returns early.
        if (!isAdded()) return;
        BaseFragment next;
        // For every screen swapped in below, the sheet stays cancelable.
        boolean cancelable = true;
        // Example for an unregistered user: bindViews adds ConsentStepFragment, its refresh
        // replaces it with CallerTunePlansFragment, that screen's refresh replaces it with
        // TuneSuccessBottomSheet, and that screen's bind after 8000 ms dismisses the sheet.
        if (fragment instanceof ConsentStepFragment) {
            // Consent is done, so the plans screen is created with this sheet as its callback.
            CallerTunePlansFragment plansFragment = CallerTunePlansFragment.newInstance(callerSource, ringBackTone);
            plansFragment.setCallback(this);
            next = plansFragment;
        } else if (fragment instanceof CallerTunePlansFragment) {
            if (titleView != null) {
                titleView.startAnimation(getSlideUpAnimation());
                titleView.setVisibility(View.GONE);
            }
            TuneSuccessBottomSheet successBottomSheet = TuneSuccessBottomSheet.newInstance(callerSource, ringBackTone);
            successBottomSheet.callback = this;
            next = successBottomSheet;
            // Reaching the success screen fixes the outcome handed to listener: confirmed true
            // with the congratulations title.
            confirmed = true;
            title = getString(R.string.congrats_title);
        } else {
            // Any other reporter changes nothing, because no transaction runs and setCancelable is
            // skipped.
            next = null;
            cancelable = false;
        }
        if (next != null) {
            if (isAdded()) {
                FragmentTransitionHolder.class.getClass();
                FragmentTransaction tx = getChildFragmentManager().beginTransaction();
                // Slide in from the right, no pop animations
                tx.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 0, 0);
                tx.replace(R.id.layout_frame_bottom_sheet, next, getTag());
                // commitAllowingStateLoss lets the swap go through even after the sheet's state is
                // saved.
                tx.commitAllowingStateLoss();
            }
            setCancelable(cancelable);
        }
    }

    @Override
    public void update(BaseFragment fragment, Object extraData) {
        if (!isAdded()) return;
        // update closes the sheet whatever screen calls it and whatever extraData holds.
        dismissAllowingStateLoss();
    }

    @Override
    public void bind(BaseFragment fragment, RingBackToneDTO ringBackToneDTO) {
        if (!isAdded()) return;
        if (fragment instanceof CallerTunePlansFragment) {
            // Only the plans screen refreshes confirmed from the connector's purchase state. The
            // success screen keeps the value set in refresh.
            confirmed = BaselineApplication.instance.getConnector().isPurchaseCompleted();
        }
        // Every bind closes the sheet; dismissAllowingStateLoss allows this after state is saved,
        // as when the success screen's timer fires.
        dismissAllowingStateLoss();
    }

}
