/*
 * Shows a two-button confirmation dialog, filling the title, message and button labels from
 * constructor values and reporting the user's choice to a ConfirmationListener. Both buttons share
 * one click handler, which clears notifyOnDismiss, calls the matching listener method and then
 * dismisses. Because the flag is cleared first, the dismiss listener set in initViews calls
 * onDismiss only when the dialog closes some other way than a button. The listener may be null;
 * every call on it is guarded.
 */
package app.ui.confirmation;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;

import app.ui.base2.BaseDialog;
import app.ui.callback.ConfirmationListener;

import com.vallevel.rbt.du.R;

public class ConfirmationDialog extends BaseDialog implements View.OnClickListener {

    public ConfirmationListener listener;

    public String title;

    public String message;

    public boolean titleCentered;

    public boolean messageCentered;

    public String positiveText;

    public String negativeText;

    public boolean customAnimation;

    /**
     * Starts true and is set false by each button branch before dismiss(), so a button click is
     * not also reported as a plain dismissal.
     */
    public boolean notifyOnDismiss = true;

    public ConfirmationDialog(Context context, boolean customAnimation, String title, boolean titleCentered, String message,
                              boolean messageCentered, String positiveText, String negativeText, ConfirmationListener listener) {
        super(context);
        this.customAnimation = customAnimation;
        this.title = title;
        this.message = message;
        this.titleCentered = titleCentered;
        this.messageCentered = messageCentered;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.listener = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_unsubscribe_confirmation_dialog;
    }

    @Override
    public boolean hasCustomAnimation() {
        return customAnimation;
    }

    @Override
    public int getAnimationStyle() {
        // Returning 0 makes BaseDialog use its DialogAnimation style, but only when
        // customAnimation is true.
        return 0;
    }

    @Override
    public void initViews() {

        AppCompatTextView titleTextView = findViewById(R.id.tv_confirmation_dialog_title);
        AppCompatTextView messageTextView = findViewById(R.id.tv_confirmation_dialog_message);
        AppCompatButton negativeButton = findViewById(R.id.btn_confirmation_dialog_negative);
        AppCompatButton positiveButton = findViewById(R.id.btn_confirmation_dialog_positive);

        // A null or empty title hides the title view completely rather than leaving a blank row.
        if (!TextUtils.isEmpty(title)) {
            titleTextView.setText(title);
        } else {
            titleTextView.setVisibility(View.GONE);
        }

        messageTextView.setText(message);
        negativeButton.setText(negativeText);
        positiveButton.setText(positiveText);

        // Each flag chooses centred text or start alignment; for example, titleCentered false with
        // messageCentered true gives a left-aligned title above a centred message.
        titleTextView.setGravity(titleCentered ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        messageTextView.setGravity(messageCentered ? Gravity.CENTER_HORIZONTAL : Gravity.START);

        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);

        // This is set during initViews, so it covers every dismissal after the dialog is created,
        // including the dismiss() calls in onClick.
        setOnDismissListener(dialog -> {
            if (notifyOnDismiss && listener != null) {
                listener.onDismiss(dialog);
            }
        });
    }

    @Override
    public void prepareWindow() {
    }

    @Override
    public void onStarted() {
    }

    @Override
    public void onClick(View v) {

        // The view id chooses the branch. Both branches pass -1 as the id argument, and a view
        // with any other id does nothing.
        switch (v.getId()) {

            case R.id.btn_confirmation_dialog_negative:
                // Cleared before dismiss() so the dismiss listener skips onDismiss for this click.
                notifyOnDismiss = false;
                if (listener != null) {
                    listener.onNegativeClick(this, -1);
                }
                dismiss();
                break;

            case R.id.btn_confirmation_dialog_positive:
                notifyOnDismiss = false;
                if (listener != null) {
                    listener.onPositiveClick(this, -1);
                }
                dismiss();
                break;
        }
    }
}
