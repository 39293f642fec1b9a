/*
 * Asks the user to confirm a purchase with two buttons. The message is placed in its text view in
 * onStarted. Each button dismisses the dialog and then tells the PurchaseConfirmListener whether
 * the user continued or cancelled. With a null listener, the buttons only dismiss.
 */
package app.ui.confirmation;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.widget.AppCompatTextView;

import app.ui.base2.BaseDialog;

import com.vallevel.rbt.du.R;

public class PurchaseConfirmDialog extends BaseDialog implements View.OnClickListener {
    public String message;
    public PurchaseConfirmListener listener;

    public PurchaseConfirmDialog(Context context, String message, PurchaseConfirmListener listener) {
        super(context);
        this.message = message;
        this.listener = listener;
    }

    @Override
    public void prepareWindow() {
        // prepareWindow() is not used here
    }

    @Override
    public void initViews() {
        Button cancel = findViewById(R.id.btn_cancel_shuffle_upgrade);
        Button doContinue = findViewById(R.id.btn_continue_shuffle_upgrade);
        cancel.setOnClickListener(this);
        doContinue.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_purchase_confirm;
    }

    @Override
    public boolean hasCustomAnimation() {
        return true;
    }

    @Override
    public int getAnimationStyle() {
        return 0;
    }

    @Override
    public void onStarted() {
        // Reads the message field when the dialog starts rather than when the views are first
        // found.
        AppCompatTextView tv = findViewById(R.id.message_textview);
        tv.setText(message);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_cancel_shuffle_upgrade:
                // Dismiss runs before the callback in both branches, so the listener is called
                // with the dialog already closing.
                dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
                break;
            case R.id.btn_continue_shuffle_upgrade:
                dismiss();
                if (listener != null) {
                    listener.onContinue();
                }
                break;
        }
    }

    public interface PurchaseConfirmListener {
        void onContinue();

        void onCancel();
    }
}
