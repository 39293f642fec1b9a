/*
 * Shows AcceptGiftSuccessSheet for a parent contact that arrives in the arguments, and acts as
 * that page's Binder. When the page calls bind after its delay, the sheet stores the result and
 * dismisses itself. dialogListener then passes the stored accepted flag and this sheet's source on
 * to the outside listener. initArguments must fill contact before bindViews builds the page.
 * setupView must assign titleView before the title can animate in.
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

import com.vallevel.rbt.baseline.model.ContactModelDTO;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentTransaction;

public class AcceptGiftContactSheet extends BaseBottomSheetDialog<AcceptGiftContactSheet> implements Binder<BaseFragment, Boolean> {

    public DialogCallback listener;
    public String source;
    public AppCompatTextView titleView;
    public ContactModelDTO contact;
    public boolean accepted;
    /**
     * Ignores the confirmed and source values it is given. It reports the sheet's own accepted
     * flag and source field instead, so the listener sees true only after refresh or bind has set
     * accepted.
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
                listener.onResult(dialog, accepted, AcceptGiftContactSheet.this.source);
            }
        }

        @Override
        public void onResult(DialogInterface dialog, boolean confirmed, String source, Object args) {
            if (listener != null) {
                listener.onResult(dialog, accepted, AcceptGiftContactSheet.this.source, args);
            }
        }
    };

    @Override
    public void bindViews(View parent) {
        if (titleView != null) {
            titleView.startAnimation(getSlideDownAnimation());
            titleView.setVisibility(View.VISIBLE);
        }
        // contact is whatever initArguments read; the success page sends its result back through
        // bind on this sheet.
        AcceptGiftSuccessSheet successSheet = AcceptGiftSuccessSheet.newInstance(contact);
        successSheet.setCallback(this);
        // The child fragment manager is only used while the sheet is attached; a detached sheet
        // shows no page.
        if (isAdded()) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.bottom_up, R.anim.bottom_down);
            transaction.add(R.id.layout_frame_bottom_sheet, successSheet, getTag());
            transaction.commit();
        }
    }

    @Override
    public void initArguments(Bundle args) {
        if (args != null) {
            // Reads the same key that AcceptGiftSheet uses when it passes the parent contact to
            // AcceptGiftFragment.
            contact = (ContactModelDTO) args.getSerializable("key:gift_parent_contact");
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
        return AcceptGiftContactSheet.class.getSimpleName();
    }

    @Override
    public void setupView(View view) {
        // The title starts hidden here and is revealed with the slide-down animation in bindViews.
        titleView = view.findViewById(R.id.tv_title_bottom_sheet);
        titleView.setText(getString(R.string.accept_gift_bottom_sheet_title));
        titleView.setVisibility(View.GONE);
    }

    @Override
    public void bind(BaseFragment view) {
        // A child page calls this so the sheet's peek height can be recalculated for the new
        // content.
        super.schedulePeekHeightUpdate();
    }

    /**
     * The success page shown here only calls bind, so refresh just marks acceptance.
     */
    @Override
    public void refresh(BaseFragment startedFragment, Boolean input) {
        if (isAdded()) {
            this.accepted = true;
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
