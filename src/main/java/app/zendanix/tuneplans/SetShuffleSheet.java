/*
 * Bottom sheet that takes the user through setting a tune as shuffle by swapping child steps in
 * one container. newInstance packs the source, the tone and two flags into arguments, converting a
 * chart item into a ring-back tone, and initArguments unpacks them. bindViews starts a logged-out
 * user at the consent step and a logged-in user at ConsentHost. Each refresh moves forward one
 * step: from the consent step to ConsentHost, then from ConsentHost to the success sheet.
 * dataChanged and title carry the outcome to the outer listener through the forwarding listener.
 */
package app.zendanix.tuneplans;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.analytics.AppEventListener;
import app.analytics.DefaultAnalyticsTracker;
import app.bottomsheet.BaseBottomSheetDialog;
import app.prefs.AppPreferences;
import app.ui.DialogCallback;
import app.ui.DialogHelper;
import app.ui.Binder;
import app.ui.base3.BaseFragment;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class SetShuffleSheet extends BaseBottomSheetDialog<SetShuffleSheet>
        implements Binder<BaseFragment, RingBackToneDTO> {

    public AppCompatTextView titleView;
    public DialogCallback listener;

    public boolean dataChanged;
    public String title;
    public String callerSource;
    public RingBackToneDTO ringtone;
    public boolean useSearchSheet = true;
    /**
     * If the arguments lack these keys, systemShuffle defaults to true and shuffleEditable to
     * false. Both are passed unchanged to every ConsentHost this sheet builds.
     */
    public boolean systemShuffle;
    public boolean shuffleEditable;
    /**
     * Set only when newInstance was given a chart item; otherwise it stays null.
     */
    public ChartItemDTO chartItem;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_set_shuffle_main_bs;
    }

    public DialogCallback forwardingListener = new DialogCallback() {
        @Override
        public void onShow(DialogInterface dialog) {
            if (listener != null) {
                listener.onShow(dialog);
            }
            // The tune-set click is tracked every time the dialog shows, and only when the shuffle
            // is not editable.
            if (!shuffleEditable) {
                AppEventListener tracker = DefaultAnalyticsTracker.getInstance();
                tracker.trackTuneSetClick(callerSource, ringtone);
            }
        }

        @Override
        public void onResult(DialogInterface dialog, Object whichButton) {
            DialogHelper.dispatch(this, dialog, whichButton);
        }

        @Override
        public void onResult(DialogInterface dialog, boolean succeeded, String message) {
            if (listener != null) {
                // The child's succeeded and message are replaced by dataChanged and title.
                listener.onResult(dialog, dataChanged, title);
            }
        }

        @Override
        public void onResult(DialogInterface dialog, boolean succeeded, String message,
                             Object resultData) {
            if (listener != null) {
                listener.onResult(dialog, dataChanged, title, resultData);
            }
        }
    };


    @Override
    public DialogCallback createPresenter() {
        return forwardingListener;
    }

    @Override
    public String buildLogTag() {
        return SetShuffleSheet.class.getSimpleName();
    }

    @Override
    public void bind(BaseFragment fragment, RingBackToneDTO ringBackToneDTO) {
        if (isAdded()) {
            if (fragment instanceof ConsentHost) {
                // Finishing ConsentHost through bind sets dataChanged to the connector's current
                // subscription state, not simply true.
                dataChanged = BaselineApplication.instance.getConnector().isUserLoggedIn();
            }
            // A bind from any child other than ConsentHost closes the sheet and leaves dataChanged
            // as it was.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void update(BaseFragment fragment, Object data) {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void refresh(BaseFragment fragment, RingBackToneDTO ringBackToneDTO) {
        if (isAdded()) {
            BaseFragment newFragment = null;
            boolean isCancelBtnVisible = false;
            // Step order is consent step, then ConsentHost, then the success sheet. A refresh from
            // any other child leaves newFragment null, so nothing is replaced and cancelability
            // stays as it was.
            if (fragment instanceof ConsentStepFragment) {
                isCancelBtnVisible = true;
                newFragment = ConsentHost.newInstance(callerSource, ringtone, systemShuffle,
                        shuffleEditable, false, chartItem);
                ((ConsentHost) newFragment).setCallback(this);
            } else if (fragment instanceof ConsentHost) {
                isCancelBtnVisible = true;
                // The title slides up and is hidden before the success sheet takes over the
                // container.
                if (titleView != null) {
                    titleView.startAnimation(getSlideUpAnimation());
                    titleView.setVisibility(View.GONE);
                }
                newFragment = TuneSuccessBottomSheet.newInstance(callerSource, ringtone);
                ((TuneSuccessBottomSheet)
                        newFragment).callback = this;
                // Reaching the success sheet counts as a change and sets the congratulations
                // title; the forwarding listener later reports both.
                dataChanged = true;
                title = getString(R.string.congrats_title);
            }
            if (newFragment != null) {
                if (isAdded()) {
                    FragmentTransaction fragmentTransaction =
                            getChildFragmentManager().beginTransaction();
                    // Steps slide in from the right and out to the left, and the two zero pop
                    // animations leave reverse transitions without animation.
                    fragmentTransaction.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, 0, 0);
                    fragmentTransaction.replace(R.id.layout_frame_bottom_sheet, newFragment, getTag());
                    // commitAllowingStateLoss lets the swap happen even if the child's result
                    // arrives after the host has saved its state.
                    fragmentTransaction.commitAllowingStateLoss();
                }
                // Each step swap makes the sheet cancelable.
                this.setCancelable(isCancelBtnVisible);
            }
        }
    }

    @Override
    public void setupView(View rootView) {
        titleView = rootView.findViewById(R.id.tv_title_bottom_sheet);
        titleView.setVisibility(View.GONE);
    }

    @Override
    public void bind(BaseFragment fragment) {
        super.schedulePeekHeightUpdate();
    }

    /**
     * Accepts either a RingBackToneDTO or a ChartItemDTO. A chart item is stored under its own key
     * and converted for key:data-item. Any other value, including null, stores a null tone and no
     * chart item.
     */
    public static SetShuffleSheet newInstance(
            final String callerSource, final Object ringBackTone,
            final boolean systemShuffle, final boolean shuffleEditable) {

        SetShuffleSheet fragment = new SetShuffleSheet();
        Bundle arguments = new Bundle();
        arguments.putString(
                "key:intent-caller-source",
                callerSource);
        ChartItemDTO chartItem = null;
        RingBackToneDTO ringBackToneDTO = null;
        if (ringBackTone instanceof RingBackToneDTO) {
            ringBackToneDTO = (RingBackToneDTO) ringBackTone;
        } else if (ringBackTone instanceof ChartItemDTO) {
            chartItem = (ChartItemDTO) ringBackTone;
            arguments.putSerializable("key:data-item-chart",
                    chartItem);
            ringBackToneDTO = chartItem.convert();
        }
        arguments.putSerializable("key:data-item",
                ringBackToneDTO);
        arguments.putBoolean("key:is-system-shuffle",
                systemShuffle);
        arguments.putBoolean("key:is-shuffle-editable",
                shuffleEditable);
        fragment.setArguments(arguments);
        return fragment;
    }

    public void showIn(final FragmentManager manager) {
        // The sheet is shown with its current getTag value as the transaction tag.
        show(manager, getTag());
    }

    @Override
    public void initArguments(Bundle arguments) {
        if (arguments != null) {
            // Missing keys fall back to a null source, and the serializable lookups return null
            // when their keys are absent.
            callerSource = arguments.getString("key:intent-caller-source", null);
            ringtone = (RingBackToneDTO) arguments
                    .getSerializable("key:data-item");
            systemShuffle = arguments.getBoolean("key:is-system-shuffle", true);
            shuffleEditable = arguments.getBoolean("key:is-shuffle-editable", false);
            chartItem = (ChartItemDTO) arguments
                    .getSerializable("key:data-item-chart");
        }
    }

    @Override
    public void bindViews(View rootView) {
        // An editable shuffle shows the tone name as its title; otherwise no text is set here.
        if (shuffleEditable) {
            titleView.setText(ringtone.getName());
        }
        if (titleView != null) {
            titleView.startAnimation(getSlideDownAnimation());
            titleView.setVisibility(View.VISIBLE);
        }
        // Login state is read when views are bound: logged-out users start at the consent step,
        // and logged-in users go straight to ConsentHost.
        useSearchSheet = !AppPreferences.getInstance().isLoggedIn();
        BaseFragment fragment;
        if (useSearchSheet) {
            fragment = ConsentStepFragment.newInstance(callerSource, ringtone, 4);
            ((ConsentStepFragment) fragment).resultCallback = this;
        } else {
            ConsentHost consentHost = ConsentHost.newInstance(callerSource, ringtone, systemShuffle,
                    shuffleEditable, false, chartItem);
            // On this path ConsentHost reports back through ringBackToneCallback, while refresh
            // wires it up through setCallback.
            consentHost.ringBackToneCallback = this;
            fragment = consentHost;
        }
        // The first child is added with commit, so it must happen before the host saves its state,
        // unlike the later swaps.
        if (isAdded()) {
            FragmentTransaction fragmentTransaction =
                    getChildFragmentManager().beginTransaction();
            // enter and exit animations
            fragmentTransaction.setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down);
            // adds the step fragment to the sheet container
            fragmentTransaction.add(R.id.layout_frame_bottom_sheet, fragment, getTag());
            fragmentTransaction.commit();
        }
    }

    @Override
    public void initData() {
    }
}
