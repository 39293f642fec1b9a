/*
 * Bottom sheet that always shows a consent step in its child container, whatever the login state,
 * and closes when that step reports back. Only refresh marks dataChanged before closing. The
 * forwarding listener passes dataChanged and title, not the child's own values, to an optional
 * outer listener.
 */
package app.zendanix.tuneplans;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.bottomsheet.BaseBottomSheetDialog;
import app.ui.DialogCallback;
import app.ui.DialogHelper;
import app.ui.Binder;
import app.ui.base3.BaseFragment;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentTransaction;

public class MusicShuffleCreateSheet extends BaseBottomSheetDialog<MusicShuffleCreateSheet>
        implements Binder<BaseFragment, RingBackToneDTO> {

    public AppCompatTextView titleView;
    public DialogCallback listener;

    /**
     * Stays false unless refresh runs, and is sent to the outer listener as the succeeded flag.
     */
    public boolean dataChanged;
    /**
     * Never assigned in this class; it is forwarded as the result message, so it is null unless
     * set from outside.
     */
    public String title;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_create_name_tune_main;
    }

    public DialogCallback forwardingListener = new DialogCallback() {
        @Override
        public void onShow(DialogInterface dialog) {
            if (listener != null) {
                listener.onShow(dialog);
            }
        }

        @Override
        public void onResult(DialogInterface dialog, Object whichButton) {
            // Button results go to DialogHelper together with this forwarder rather than straight
            // to the outer listener.
            DialogHelper.dispatch(this, dialog, whichButton);
        }

        @Override
        public void onResult(DialogInterface dialog, boolean succeeded, String message) {
            if (listener != null) {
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
        return MusicShuffleCreateSheet.class.getSimpleName();
    }

    @Override
    public void bind(BaseFragment fragment, RingBackToneDTO ringBackToneDTO) {
        if (isAdded()) {
            // Closing through bind or update leaves dataChanged false.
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
        // refresh is the only path that reports a change. dataChanged is set before the dismiss,
        // so it is already in place for any result forwarded after that.
        if (isAdded()) {
            dataChanged = true;
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void setupView(View rootView) {
        titleView = rootView.findViewById(R.id.tv_title_bottom_sheet);
        titleView.setText(getString(R.string.music_shuffle_create_btn));
        titleView.setVisibility(View.GONE);
    }

    @Override
    public void bind(BaseFragment fragment) {
        super.schedulePeekHeightUpdate();
    }

    /**
     * The sheet reads no arguments and needs no setup data.
     */
    @Override
    public void initArguments(Bundle arguments) {
    }

    @Override
    public void bindViews(View rootView) {
        if (titleView != null) {
            titleView.startAnimation(getSlideDownAnimation());
            titleView.setVisibility(View.VISIBLE);
        }
        ConsentStepFragment fragment;
        fragment = ConsentStepFragment.newInstance(null, 1);
        fragment.resultCallback = this;
        // The step is added with commit, so it must be added before the host saves its state.
        if (isAdded()) {
            FragmentTransaction fragmentTransaction =
                    getChildFragmentManager().beginTransaction();
            // enter and exit animations
            fragmentTransaction.setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down);
            // adds the step fragment to the sheet container
            fragmentTransaction.add(R.id.layout_frame_bottom_sheet, fragment,
                    getTag());
            fragmentTransaction.commit();
        }
    }

    @Override
    public void initData() {
    }
}
