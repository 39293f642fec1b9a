/*
 * Bottom sheet that puts a single consent step into its child container and waits for that step to
 * report back through the Binder methods. The forwarding listener passes dialog events to an
 * optional outer listener. It reports this sheet's succeeded flag and query in place of the
 * child's values, so the outer side reads the login outcome from those fields. Whether the sheet
 * can be closed is applied to the dialog window in onActivityCreated.
 */
package app.zendanix.tuneplans;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.bottomsheet.BaseBottomSheetDialog;
import app.ui.DialogCallback;
import app.ui.DialogHelper;
import app.ui.Binder;
import app.ui.base3.BaseFragment;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentTransaction;

/**
 * Login sheet that hosts a single consent step. Both bind and refresh close it with
 * succeeded true. The key:is_bottomsheet_cancellable argument controls whether the user can close
 * it.
 */
public class LoginSheet extends BaseBottomSheetDialog<LoginSheet>
        implements Binder<BaseFragment, RingBackToneDTO> {

    public AppCompatTextView titleView;
    public DialogCallback listener;
    public boolean succeeded;
    public String query;
    /**
     * This defaults to true, so a sheet with no arguments, or with arguments that lack the key,
     * can be dismissed.
     */
    public boolean cancellable = true;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_set_caller_tune_main_bs;
    }

    /**
     * This class never assigns query, so the forwarded message is whatever the field holds, which
     * is null unless it is set from outside.
     */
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
                listener.onResult(dialog, LoginSheet.this.succeeded,
                        LoginSheet.this.query);
            }
        }

        @Override
        public void onResult(DialogInterface dialog, boolean succeeded, String message,
                             Object resultData) {
            if (listener != null) {
                listener.onResult(dialog, LoginSheet.this.succeeded,
                        LoginSheet.this.query, resultData);
            }
        }
    };

    @Override
    public DialogCallback createPresenter() {
        return forwardingListener;
    }


    @Override
    public String buildLogTag() {
        return LoginSheet.class.getSimpleName();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The standard Material bottom-sheet views are looked up inside the dialog's decor view,
        // so the dialog and its window must already exist here.
        final Dialog dialog = getDialog();
        final View touchOutsideView = dialog.getWindow().getDecorView().findViewById(R.id.touch_outside);
        final View bottomSheetView = dialog.getWindow().getDecorView().findViewById(R.id.design_bottom_sheet);
        // When the sheet is cancellable, a tap outside cancels the dialog only if it is still
        // showing, and the sheet can be dragged away.
        if (cancellable) {
            touchOutsideView.setOnClickListener(view -> {
                if (dialog.isShowing()) {
                    dialog.cancel();
                }
            });
            BottomSheetBehavior.from(bottomSheetView).setHideable(true);
        } else {
            // When the sheet is not cancellable, the down event of the back key is consumed and
            // handed to bottomSheetHost. Other keys and the up event return false and get the
            // dialog's default handling.
            dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
                if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    bottomSheetHost.onBackPressed();
                    return true;
                }
                return false;
            });
            // Removing the outside-tap listener and making the behaviour non-hideable stops taps
            // outside the sheet and dragging from dismissing it.
            touchOutsideView.setOnClickListener(null);
            BottomSheetBehavior.from(bottomSheetView).setHideable(false);
        }
    }

    @Override
    public void bind(BaseFragment fragment, RingBackToneDTO ringBackToneDTO) {
        if (isAdded()) {
            succeeded = true;
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void update(BaseFragment fragment, Object data) {
        // update closes the sheet without setting succeeded, so the outer listener gets whatever
        // value succeeded already had, which is false unless it was set earlier.
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void refresh(BaseFragment fragment, RingBackToneDTO ringBackToneDTO) {
        if (isAdded()) {
            succeeded = true;
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void setupView(View rootView) {
        titleView = rootView.findViewById(R.id.tv_title_bottom_sheet);
        titleView.setText(getString(R.string.login));
        titleView.setVisibility(View.GONE);
    }

    @Override
    public void bind(BaseFragment fragment) {
        super.schedulePeekHeightUpdate();
    }

    @Override
    public void initArguments(Bundle arguments) {
        if (arguments != null) {
            cancellable = arguments
                    .getBoolean("key:is_bottomsheet_cancellable", true);
        }
    }

    @Override
    public void bindViews(View rootView) {
        if (titleView != null) {
            titleView.startAnimation(getSlideDownAnimation());
            titleView.setVisibility(View.VISIBLE);
        }
        ConsentStepFragment fragment = new ConsentStepFragment();
        Bundle arguments = new Bundle();
        // The consent step gets its step value through this argument key instead of a factory
        // method.
        arguments.putInt("key:data-2", 3);
        fragment.setArguments(arguments);
        fragment.resultCallback = this;
        // The step is added with commit, so this must run before the host saves its state.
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
