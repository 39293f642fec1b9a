/*
 * Runs a two-step accept-gift flow inside one bottom sheet. initArguments reads the child info and
 * parent contact, and bindViews passes both to AcceptGiftFragment. When that fragment calls
 * refresh, the sheet swaps in the success page, sets accepted and asks the connector for child
 * info. The success page later calls bind, which dismisses the sheet. The accepted flag is state
 * shared with dialogListener, which reports it in place of the confirmed value it receives.
 */
package app.zendanix.tuneplans;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import app.bottomsheet.BaseBottomSheetDialog;
import app.ui.Binder;
import app.ui.DialogCallback;
import app.ui.base3.BaseFragment;

import com.vallevel.baseline.http.api_action.dtos.familyandfriends.GetChildInfoResponseDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.model.ContactModelDTO;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentTransaction;

/**
 * Bottom sheet for accepting a gift. It opens on AcceptGiftFragment and moves to
 * AcceptGiftSuccessSheet when that fragment calls refresh. It is the Binder for both child pages.
 */
public class AcceptGiftSheet extends BaseBottomSheetDialog<AcceptGiftSheet> implements Binder<BaseFragment, Boolean> {

    public DialogCallback listener;
    public String source;
    public AppCompatTextView titleView;
    public GetChildInfoResponseDTO childInfo;
    public ContactModelDTO parentContact;
    public boolean accepted;
    /**
     * Passes on accepted and this sheet's own source field, not the confirmed and source
     * arguments, so the outside listener learns whether the gift was taken.
     */
    public DialogCallback dialogListener = new DialogCallback() {

        @Override
        public void onShow(DialogInterface dialog) {
            if (listener != null) {
                listener.onShow(dialog);
            }
        }

        @Override
        public void onResult(DialogInterface dialog, boolean confirmed, String source) {
            if (listener != null) {
                listener.onResult(dialog, accepted, AcceptGiftSheet.this.source);
            }
        }

        @Override
        public void onResult(DialogInterface dialog, boolean confirmed, String source, Object args) {
            if (listener != null) {
                listener.onResult(dialog, accepted, AcceptGiftSheet.this.source, args);
            }
        }
    };

    @Override
    public void bindViews(View parent) {
        // titleView is assigned in setupView; while it is null the title animation is skipped.
        if (titleView != null) {
            titleView.startAnimation(getSlideDownAnimation());
            titleView.setVisibility(View.VISIBLE);
        }
        AcceptGiftFragment acceptGiftFragment = new AcceptGiftFragment();
        Bundle bundle = new Bundle();
        // Both values go on under the keys initArguments reads; if the sheet had no arguments they
        // are passed on as null.
        bundle.putSerializable("key:gift_child_info", childInfo);
        bundle.putSerializable("key:gift_parent_contact", parentContact);
        acceptGiftFragment.setArguments(bundle);
        // The page reports back through this reference rather than through its arguments, which is
        // how refresh gets called.
        acceptGiftFragment.confirmationCallback = this;
        // The page is added only while the sheet is attached, because the child fragment manager
        // belongs to the attached sheet.
        if (isAdded()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down);
            transaction.add(R.id.layout_frame_bottom_sheet, acceptGiftFragment, getTag());
            transaction.commit();
        }
    }

    @Override
    public void initArguments(Bundle args) {
        // With no arguments, childInfo and parentContact stay null.
        if (args != null) {
            childInfo = (GetChildInfoResponseDTO) args.getSerializable("key:gift_child_info");
            parentContact = (ContactModelDTO) args.getSerializable("key:gift_parent_contact");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_accept_gift_main_bs;
    }

    @Override
    public void initData() {
    }

    @Override
    public DialogCallback createPresenter() {
        return dialogListener;
    }

    @Override
    public String buildLogTag() {
        return AcceptGiftSheet.class.getSimpleName();
    }

    @Override
    public void setupView(View view) {
        titleView = view.findViewById(R.id.tv_title_bottom_sheet);
        titleView.setText(getString(R.string.accept_gift_bottom_sheet_title));
        titleView.setVisibility(View.GONE);
    }

    @Override
    public void bind(BaseFragment view) {
        super.schedulePeekHeightUpdate();
    }

    @Override
    public void refresh(BaseFragment startedFragment, Boolean input) {
        if (isAdded()) {
            BaseFragment fragment = null;
            boolean cancellable = true;
            if (startedFragment instanceof AcceptGiftFragment) {
                // The callback holds this sheet so the child-info result can check whether the
                // sheet is still attached.
                AcceptGiftCallback congratsCallback = new AcceptGiftCallback(AcceptGiftSheet.this);
                fragment = AcceptGiftSuccessSheet.newInstance(parentContact);
                AcceptGiftSuccessSheet giftSuccessSheet = (AcceptGiftSuccessSheet) fragment;
                // The success page calls bind on this sheet once its delay has passed.
                giftSuccessSheet.setCallback(this);
                // accepted is set before the request goes out, so a dismissal from here on reports
                // acceptance whatever the request returns.
                this.accepted = true;
                BaselineApplication.instance.getConnector().fetchChildInfo(congratsCallback);
            } else {
                cancellable = false;
            }
            if (null != fragment) {
                if (isAdded()) {
                    FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                    // Fades are used on entry and exit; the pop animations are 0 because the
                    // replace is never added to the back stack. commitAllowingStateLoss lets the
                    // swap run even after the sheet's state has been saved.
                    transaction.setCustomAnimations(R.anim.fade_in, R.anim.fade_out, 0, 0);
                    transaction.replace(R.id.layout_frame_bottom_sheet, fragment, getTag());
                    transaction.commitAllowingStateLoss();
                }
                // Always true on this path, so the user can still cancel the sheet while the
                // success page shows.
                setCancelable(cancellable);
            }
        }
    }

    @Override
    public void bind(BaseFragment startedFragment, Boolean result) {
        if (isAdded()) {
            this.accepted = result;
            dismissAllowingStateLoss();
        }
    }

    @Override
    public void update(BaseFragment fragment, Object result) {
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
