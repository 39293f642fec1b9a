/*
 * Shows RegistrationSheet as its only step and closes when that step reports back through the
 * Binder methods. bind and refresh set success before dismissing, while update dismisses without
 * touching it. The presenter forwards events to listener with this sheet's success and message in
 * place of the reported ones, and data-only results go to DialogHelper.dispatch.
 */
package app.zendanix.tuneplans;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.ui.base3.BaseFragment;
import app.ui.Binder;
import app.ui.DialogCallback;
import app.ui.DialogHelper;
import app.bottomsheet.BaseBottomSheetDialog;

import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentTransaction;

public class SetCallerTuneBottomSheet2 extends BaseBottomSheetDialog<SetCallerTuneBottomSheet2> implements Binder {
    public AppCompatTextView titleView;
    /**
     * Gets the forwarded dialog events; while it is null, every event except data-only results is
     * dropped.
     */
    public DialogCallback listener;


    /**---- Presenter ----**/
    public boolean success;
    public String message;
    public DialogCallback presenter = createPresenter();
    public DialogCallback createPresenter() {
        return new DialogCallback() {
            @Override
            public void onResult(DialogInterface dialog, boolean success, String message, Object data) {
                if (listener != null) {
                    listener.onResult(dialog, SetCallerTuneBottomSheet2.this.success, SetCallerTuneBottomSheet2.this.message, data);
                }
            }

            @Override
            public void onShow(DialogInterface dialog) {
                if (listener != null) {
                    listener.onShow(dialog);
                }
            }

            @Override
            public void onResult(DialogInterface dialog, boolean success, String message) {
                if (listener != null) {
                    listener.onResult(dialog, SetCallerTuneBottomSheet2.this.success, SetCallerTuneBottomSheet2.this.message);
                }
            }

            @Override
            public void onResult(DialogInterface dialog, Object data) {
                // Unlike the other overloads, this one does not check listener itself.
                DialogHelper.dispatch(this, dialog, data);
            }
        };
    }


    /**---- Binder ----**/
    @Override
    public void bind(Object target, Object data) {
        if (isAdded()) {
            // dismissAllowingStateLoss closes the sheet even if its state was already saved.
            success = true; dismissAllowingStateLoss();
        }
    }

    @Override
    public void update(Object target, Object data) {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void refresh(Object target, Object data) {
        if (isAdded()) {
            // refresh is treated exactly like bind: this sheet has no further step to show.
            success = true; dismissAllowingStateLoss();
        }
    }

    public DialogCallback getDialogCallback() {
        // Always the instance created when the field was initialised.
        return presenter;
    }


    /**---- View ----**/
    @Override
    public void bind(Object target) {
        /**
         * Call this method to adjust height/calculate peekHeight
         * when show/hide the view
         */
        super.schedulePeekHeightUpdate();
    }

    @Override
    public void initArguments(Bundle savedArgs) {

    }

    @Override
    public void initData() {

    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_set_caller_tune_main_bs;
    }


    @Override
    public void setupView(View page) {
        titleView = page.findViewById(R.id.tv_title_bottom_sheet);
        // The title text is set here but stays hidden until bindViews animates it in.
        titleView.setText(getString(R.string.label_change_number));
        titleView.setVisibility(View.GONE);
    }

    @Override
    public void bindViews(View page) {
        // titleView comes from setupView; the null check skips the animation if it has not been
        // found.
        if(titleView != null) {
            titleView.startAnimation(getSlideDownAnimation());
            titleView.setVisibility(View.VISIBLE);
        }

        BaseFragment fragment = null;
        RegistrationSheet registrationSheet = new RegistrationSheet();
        Bundle bundle = new Bundle();
        // The registration step is configured only through this argument; no tune is passed to it.
        bundle.putInt("key:data-2", 2);
        registrationSheet.setArguments(bundle);
        fragment = registrationSheet;
        // Registration results come back to bind, update or refresh on this sheet.
        registrationSheet.resultCallback = this;

        // The transaction runs only while the sheet is attached, since getChildFragmentManager
        // needs an attached fragment.
        if(isAdded()) {
            FragmentTransaction transactionCompat = getChildFragmentManager().beginTransaction();
            transactionCompat.setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down);
            transactionCompat.add(R.id.layout_frame_bottom_sheet, fragment, getTag());
            transactionCompat.commit();
        }
    }


    /**---- Log ---**/
    @Override
    public String buildLogTag() {
        return SetCallerTuneBottomSheet2.class.getSimpleName();
    }
}
