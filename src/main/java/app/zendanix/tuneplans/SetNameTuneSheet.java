/*
 * A bottom sheet that runs a flow of steps inside its child container layout_frame_bottom_sheet.
 * bindViews adds the first step: a consent step if preferences say the first step is not done,
 * otherwise the tune step. Steps report back through the Binder methods. refresh moves from the
 * consent step to the tune step, then to the congrats screen, and records consentGranted and
 * message along the way. bind and update dismiss the sheet. Dialog events reach the outer listener
 * through internalListener, which sends the sheet's recorded state instead of the dialog's.
 */
package app.zendanix.tuneplans;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.analytics.DefaultAnalyticsTracker;
import app.bottomsheet.BaseBottomSheetDialog;
import app.ui.base3.BaseFragment;
import app.prefs.AppPreferences;
import app.ui.Binder;
import app.ui.DialogCallback;
import app.ui.DialogHelper;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class SetNameTuneSheet extends BaseBottomSheetDialog<SetNameTuneSheet> implements Binder<BaseFragment, RingBackToneDTO> {
    /**
     * Recomputed from preferences on each bindViews, so this default only holds until then.
     */
    public boolean                useFirstStep = true;
    public String                 message;
    /**
     * Set true on reaching the congrats screen, or by bind from the tune step to the
     * purchase-completed flag. It is passed as the boolean argument of the outer listener's
     * onResult.
     */
    public boolean                consentGranted;
    public RingBackToneDTO        ringBackTone;
    public String                 callerSource;
    public AppCompatTextView      titleView;
    /**
     * The outer listener may be null, and each forward in internalListener checks it first.
     */
    public DialogCallback         listener;
    /**
     * Passes the sheet's own consentGranted and message to the outer listener instead of the
     * dialog's values, so callers see the outcome recorded by refresh and bind.
     */
    public DialogCallback         internalListener = new DialogCallback() {

        @Override
        public void onResult(DialogInterface dialog, boolean cancelable, String message, Object state) {
            if (SetNameTuneSheet.this.listener != null) {
                SetNameTuneSheet.this.listener.onResult(dialog, SetNameTuneSheet.this.consentGranted, SetNameTuneSheet.this.message, state);
            }
        }

        @Override
        public void onResult(DialogInterface dialog, Object state) {
            // Unlike the other variants, this one is not forwarded to listener directly.
            DialogHelper.dispatch(this, dialog, state);
        }

        @Override
        public void onResult(DialogInterface dialog, boolean cancelable, String message) {
            if (SetNameTuneSheet.this.listener != null) {
                SetNameTuneSheet.this.listener.onResult(dialog, SetNameTuneSheet.this.consentGranted, SetNameTuneSheet.this.message);
            }
        }

        @Override
        public void onShow(DialogInterface dialog) {
            if (SetNameTuneSheet.this.listener != null) {
                SetNameTuneSheet.this.listener.onShow(dialog);
            }
            // Tracked on every show, whether or not a listener is set.
            DefaultAnalyticsTracker.getInstance().trackShown(SetNameTuneSheet.this.callerSource, SetNameTuneSheet.this.ringBackTone);
        }
    };

    @Override
    public void bind(BaseFragment fragment, RingBackToneDTO ringBackTone) {
        // Calls that arrive after the sheet is detached are ignored.
        if (!this.isAdded()) return;
        if (fragment instanceof TuneStepFragment) {
            // Only the tune step updates consentGranted here. From any other fragment the previous
            // value stays.
            this.consentGranted = BaselineApplication.instance.getConnector().isPurchaseCompleted();
        }
        // The state-loss variant lets the dismissal go through even if the host state was already
        // saved.
        this.dismissAllowingStateLoss();
    }

    @Override
    public void update(BaseFragment fragment, Object ringBackTone) {
        if (!this.isAdded()) return;
        this.dismissAllowingStateLoss();
    }

    @Override
    public void refresh(BaseFragment fragment, RingBackToneDTO ringBackTone) {
        BaseFragment newFragment;
        boolean added = this.isAdded();
        boolean cancelable = true;
        if (!added) {
            return;
        }
        // From the consent step the sheet moves to the tune step, and from the tune step to the
        // congrats screen. Any other caller, such as the congrats screen itself, creates no new
        // step and leaves the sheet as it is.
        if (fragment instanceof ConsentStepFragment) {
            newFragment = TuneStepFragment.newInstance(this.callerSource, this.ringBackTone);
            ((TuneStepFragment)newFragment).setListener(this);
        } else if (fragment instanceof TuneStepFragment) {
            if (this.titleView != null) {
                this.titleView.startAnimation(this.getSlideUpAnimation());
                // Hides the title (8 is View.GONE) so the congrats screen appears without it.
                this.titleView.setVisibility(8);
            }
            newFragment = CongratsFragment.newInstance(this.callerSource, this.ringBackTone);
            ((CongratsFragment)newFragment).callback = this;
            // Records success so later listener calls report true along with the congrats title
            // text.
            this.consentGranted = true;
            this.message = this.getString(R.string.congrats_title);
        } else {
            newFragment = null;
            cancelable = false;
        }
        if (newFragment != null) {
            if (this.isAdded()) {
                FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 0, 0);
                // Replacing under the sheet's tag swaps out the current step instead of stacking a
                // new one.
                fragmentTransaction.replace(R.id.layout_frame_bottom_sheet, newFragment, this.getTag());
                fragmentTransaction.commitAllowingStateLoss();
            }
            // In both step branches cancelable is still true here, so the sheet stays cancelable.
            this.setCancelable(cancelable);
        }
    }

    @Override
    public DialogCallback createPresenter() {
        // Returns internalListener, which forwards dialog events with the sheet's own
        // consentGranted and message.
        return this.internalListener;
    }

    @Override
    public void initData() {}

    @Override
    public int getLayoutId() {
        return R.layout.fragment_set_name_tune_main_bs;
    }

    @Override
    public String buildLogTag() {
        return SetNameTuneSheet.class.getSimpleName();
    }

    @Override
    public void setupView(final View view) {
        this.titleView = (AppCompatTextView) view.findViewById(R.id.tv_title_bottom_sheet);
        // Hidden (GONE) until bindViews animates it in.
        this.titleView.setVisibility(8);
    }

    @Override
    public void bind(BaseFragment fragment) {
        // Only schedules a peek-height update in the base class, for example after a step's
        // content changes.
        super.schedulePeekHeightUpdate();
    }

    @Override
    public void initArguments(Bundle extras) {
        if (extras != null) {
            // The same keys are written by bindViews for the tune step. A missing key, or null
            // extras, leaves the field null.
            this.callerSource = extras.getString("key:intent-caller-source", null);
            this.ringBackTone = (RingBackToneDTO) extras.getSerializable("key:data-item");
        }
    }

    public void showIn(FragmentManager manager) {
        this.show(manager, this.getTag());
    }

    @Override
    public void bindViews(View view) {
        BaseFragment newFragment;
        if (this.titleView != null) {
            // Shows the title again (0 is View.VISIBLE) with a slide-down animation.
            this.titleView.startAnimation(this.getSlideDownAnimation());
            this.titleView.setVisibility(0);
        }
        // For example, if isFirstStepDone returns false, useFirstStep is true and the consent step
        // is created with step number 1.
        this.useFirstStep = !AppPreferences.getInstance().isFirstStepDone();
        if (this.useFirstStep) {
            newFragment = ConsentStepFragment.newInstance(this.callerSource, this.ringBackTone, 1);
            ((ConsentStepFragment)newFragment).resultCallback = this;
        } else {
            // Built with the same keys initArguments reads, so the step gets this sheet's source
            // and tone.
            TuneStepFragment tuneStepFragment = new TuneStepFragment();
            Bundle arguments = new Bundle();
            arguments.putString("key:intent-caller-source", this.callerSource);
            arguments.putSerializable("key:data-item", this.ringBackTone);
            tuneStepFragment.setArguments(arguments);
            tuneStepFragment.listener = this;
            newFragment = tuneStepFragment;
        }
        // The step is added rather than replaced because the container starts empty. Unlike
        // refresh, this uses commit, which throws if the fragment state was already saved.
        if (this.isAdded()) {
            FragmentTransaction fragmentTransaction = this.getChildFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down);
            fragmentTransaction.add(R.id.layout_frame_bottom_sheet, newFragment, this.getTag());
            fragmentTransaction.commit();
        }
    }
}
