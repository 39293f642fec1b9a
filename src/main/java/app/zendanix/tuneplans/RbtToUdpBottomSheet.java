/*
 * Acts as the Binder for its child step. bind records a success and dismisses, update passes the
 * step's data straight to the listener and dismisses, and refresh from RegistrationSheet replaces
 * that step with AddToUdpSheet. The presenter forwards dialog events to listener, putting this
 * sheet's own success and message in place of the reported ones. bindViews reads the titleView
 * found in setupView and skips the title animation when it is still null.
 */
package app.zendanix.tuneplans;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.ui.base3.BaseFragment;
import app.ui.Binder;
import app.ui.DialogCallback;
import app.prefs.AppPreferences;
import app.bottomsheet.BaseBottomSheetDialog;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentTransaction;

/**
 * Hosts the add-to-UDP flow in one bottom sheet. Logged-out users see RegistrationSheet first, and
 * refresh then swaps in AddToUdpSheet. Logged-in users go straight to AddToUdpSheet.
 */
public class RbtToUdpBottomSheet extends BaseBottomSheetDialog<RbtToUdpBottomSheet> implements Binder {
    public AppCompatTextView titleView;
    public String language;
    public RingBackToneDTO ringBackTone;
    /**
     * Receives results through presenter; update clears it after one use.
     */
    public DialogCallback listener;
    /**
     * True from onPause or onSaveInstanceState until the next onResume.
     */
    public boolean paused;


    /**---- Presenter ----**/
    public boolean success;
    public String message;
    /**
     * Built when the field is initialised, so getDialogCallback always returns the same instance.
     */
    public DialogCallback presenter = createPresenter();
    public DialogCallback createPresenter() {
        return new DialogCallback() {
            @Override
            public void onResult(DialogInterface dialog, boolean success, String message, Object data) {
                if (listener != null) {
                    // Forwards this sheet's own success and message fields, not the arguments. The
                    // outcome reported is the one set in bind.
                    listener.onResult(dialog, RbtToUdpBottomSheet.this.success, RbtToUdpBottomSheet.this.message, data);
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
                    listener.onResult(dialog, RbtToUdpBottomSheet.this.success, RbtToUdpBottomSheet.this.message);
                }
            }

            @Override
            public void onResult(DialogInterface dialog, Object data) {
                // Data-only results pass through unchanged.
                if (listener != null) {
                    listener.onResult(dialog, data);
                }
            }
        };
    }

    public DialogCallback getDialogCallback() {
        return presenter;
    }


    /**---- Binder ----**/
    @Override
    public void bind(Object target, Object data) {
        if (isAdded()) {
            // The message is the generic success string, whatever the child step reported.
            success = true;
            message = getString(R.string.success);
            // dismissAllowingStateLoss closes the sheet even after its state is saved, which a
            // plain dismiss does not allow.
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void update(Object target, Object data) {
        if (isAdded()) {
            // Without a listener, update neither reports nor dismisses; clearing the listener
            // afterwards sends later presenter events nowhere, so the data is delivered once.
            if (listener != null) {
                listener.onResult(getDialog(), data);
                listener = null;
                dismissAllowingStateLoss();
            }
        }
    }

    @Override
    public void refresh(Object target, Object data) {
        if (isAdded()) {
            boolean closeOnSwipeDown = false;
            BaseFragment fragment = null;
            int exit = R.anim.fade_out;

            // Only a RegistrationSheet target leads to a swap; any other target leaves fragment
            // null, and nothing changes.
            if (target instanceof RegistrationSheet) {
                if (titleView != null) {
                    titleView.startAnimation(getSlideUpAnimation());
                    titleView.setVisibility(View.GONE);
                }

                AddToUdpSheet addToUdpSheet = AddToUdpSheet.newInstance(ringBackTone, language);
                // This sheet becomes the listener, so the add step's completion comes back to
                // bind here.
                addToUdpSheet.setListener(RbtToUdpBottomSheet.this);
                fragment = addToUdpSheet;
                closeOnSwipeDown = true;
                // Exit animation 0 means the registration step leaves without the fade-out.
                exit = 0;
            }

            if (fragment != null) {
                if (isAdded()) {
                    FragmentTransaction transactionCompat = getChildFragmentManager().beginTransaction();
                    transactionCompat.setCustomAnimations(R.anim.fade_in, exit, 0, 0);

                    transactionCompat.replace(R.id.layout_frame_bottom_sheet, fragment, getTag());
                    // commitAllowingStateLoss lets the swap go through even if refresh arrives
                    // after onSaveInstanceState, where commit would throw.
                    transactionCompat.commitAllowingStateLoss();
                }
                // closeOnSwipeDown is true whenever this line runs, so the sheet becomes
                // cancelable once the add step is showing.
                setCancelable(closeOnSwipeDown);
            }
        }
    }


    /**---- Log ----**/
    @Override
    public String buildLogTag() {
        return RbtToUdpBottomSheet.class.getSimpleName();
    }


    /**---- Lifecycle ----**/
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
        paused = true;
    }


    /**---- Data Loading ----**/
    public boolean useBottomSheet = Boolean.TRUE;


    /**---- View Components ----**/
    @Override
    public int getLayoutId() {
        return R.layout.fragment_rbt_to_udp_main_bs;
    }

    @Override
    public void bind(Object target) {
        /**
         * Call this method to adjust height/calculate peekHeight
         * when show/hide the view
         */
        super.schedulePeekHeightUpdate();
    }

    @Override
    public void initArguments(Bundle bundle) {
        if (bundle != null) {
            ringBackTone = (RingBackToneDTO) bundle.getSerializable("key:data-item");
            // Both values are passed unchanged to AddToUdpSheet under the same keys on the
            // logged-in path.
            language = bundle.getString("key:data-1", null);
        }
    }

    @Override
    public void setupView(View page) {
        titleView = page.findViewById(R.id.tv_title_bottom_sheet);
        titleView.setVisibility(View.GONE);
    }

    @Override
    public void bindViews(View page) {
        // The stored login state, not the default above, picks the first step; a logged-out user
        // gives true.
        useBottomSheet = !AppPreferences.getInstance().isLoggedIn();
        if (useBottomSheet) {
            if (titleView != null) {
                titleView.startAnimation(getSlideDownAnimation());
                titleView.setVisibility(View.VISIBLE);
            }
        }

        BaseFragment fragment = null;
        if (useBottomSheet) {
            RegistrationSheet registrationSheet = RegistrationSheet.newInstance(ringBackTone, 1);
            fragment = registrationSheet;
            // With this sheet as the result callback, the registration step's results reach bind,
            // update or refresh here.
            registrationSheet.resultCallback = this;
        } else {
            AddToUdpSheet addToUdpSheet = new AddToUdpSheet();
            Bundle bundle = new Bundle();
            bundle.putSerializable("key:data-item", ringBackTone);
            bundle.putString("key:data-1", language);
            addToUdpSheet.setArguments(bundle);
            // Completion of the direct add path also lands in this sheet's bind.
            addToUdpSheet.listener = this;
            fragment = addToUdpSheet;
        }

        if (isAdded()) {
            FragmentTransaction transactionCompat = getChildFragmentManager().beginTransaction();
            // bottom_up and bottom_down are the enter and exit animations for the first step.
            transactionCompat.setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down);
            transactionCompat.add(R.id.layout_frame_bottom_sheet, fragment, getTag());
            transactionCompat.commit();
        }
    }

    @Override
    public void initData() {

    }
}
