/*
 * A page that shows a success message naming the gift's contact. Eight seconds after its view is
 * set up, it reports true to its Binder through bind, and the owning sheet then dismisses. The
 * contact travels in the arguments; the Binder is set separately through setCallback.
 */
package app.zendanix.tuneplans;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import app.ui.Binder;
import app.ui.base3.BaseFragment;

import com.vallevel.rbt.baseline.model.ContactModelDTO;
import com.vallevel.rbt.du.R;

public class AcceptGiftSuccessSheet extends BaseFragment {

    public TextView successText;
    public Binder<BaseFragment, Boolean> callback;
    public ContactModelDTO contact;

    /**
     * The contact goes into the arguments bundle so the page can rebuild it. The callback is not
     * in the bundle and must be set with setCallback.
     */
    public static AcceptGiftSuccessSheet newInstance(ContactModelDTO parentContact) {
        AcceptGiftSuccessSheet acceptGiftSuccessSheet = new AcceptGiftSuccessSheet();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key:contact", parentContact);
        acceptGiftSuccessSheet.setArguments(bundle);
        return acceptGiftSuccessSheet;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_accept_gift_success_bs;
    }

    @Override
    public void bindViews(View view) {
        successText = view.findViewById(R.id.accept_gift_success_text);
    }

    @Override
    public void initData() {

    }


    @Override
    public String createPageTag() {
        return AcceptGiftSuccessSheet.class.getSimpleName();
    }

    @Override
    public void initArguments(Bundle args) {
        // Reads the key that newInstance writes.
        contact = (ContactModelDTO) args.getSerializable("key:contact");
    }

    @Override
    public void initView(View view) {
        // The string resource's placeholder is filled with the contact's name.
        String formattedSuccess = String.format(getString(R.string.accept_gift_bottom_sheet_accept_gift_success), contact.getName());
        successText.setText(formattedSuccess);
        // A Handler built with no arguments posts to the looper of the thread that calls initView.
        // The task is not removed when the view goes away; the owning sheets' bind checks isAdded
        // before it acts.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            if (callback != null) {
                callback.bind(this, true);
            }
        }, 8 * 1000);
    }

    /**
     * Returns this, so it can be chained onto newInstance.
     */
    public AcceptGiftSuccessSheet setCallback(Binder<BaseFragment, Boolean> callback) {
        this.callback = callback;
        return this;
    }
}
