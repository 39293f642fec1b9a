/*
 * Shows a confirmation dialog with an optional title, a message and two buttons; their texts and
 * alignment come from the constructor and are applied in initViews. A button press reports to the
 * ConfirmationListener and then dismisses, while any other dismissal reports onDismiss instead.
 * The callbackEnabled flag keeps these two paths from both firing for one close. The icon spins
 * from onStarted until a click or a dismissal cancels it.
 */
package app.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.ui.base2.BaseDialog;
import app.ui.callback.ConfirmationListener;

import com.vallevel.rbt.du.R;

public class CustomDialog extends BaseDialog implements View.OnClickListener {
    public AppCompatImageView iconView;
    public String title;
    public String message;
    public String negativeText;
    public String positiveText;
    /**
     * Starts true and is cleared just before a button callback, so the dismiss listener skips
     * onDismiss when a button caused the dismissal.
     */
    public boolean callbackEnabled = true;
    public boolean cancelable;
    public boolean titleCentered;
    public boolean messageCentered;

    public ConfirmationListener listener;

    public CustomDialog(Context context,
                        boolean cancelable,
                        String title,
                        boolean titleCentered,
                        String message,
                        boolean messageCentered,
                        String positiveText,
                        String negativeText,
                        ConfirmationListener listener) {
        super(context);
        this.cancelable = cancelable;
        this.title = title;
        this.message = message;
        this.titleCentered = titleCentered;
        this.messageCentered = messageCentered;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
        this.listener = listener;
    }

    @Override
    public void prepareWindow() {
        // prepareWindow() is not used here
    }

    @Override
    public void initViews() {
        iconView = findViewById(R.id.iv_outer_app_intro_icon_layout);
        TextView titleTV = findViewById(R.id.tv_confirmation_dialog_title);
        TextView messageTV = findViewById(R.id.tv_confirmation_dialog_message);
        Button negativeButton = findViewById(R.id.btn_confirmation_dialog_negative);
        Button positiveButton = findViewById(R.id.btn_confirmation_dialog_positive);
        // An empty or null title hides the title view entirely instead of leaving a blank line.
        if (!TextUtils.isEmpty(title)) {
            titleTV.setText(title);
        } else {
            titleTV.setVisibility(View.GONE);
        }
        messageTV.setText(message);
        negativeButton.setText(negativeText);
        positiveButton.setText(positiveText);
        titleTV.setGravity(titleCentered ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        messageTV.setGravity(messageCentered ? Gravity.CENTER_HORIZONTAL : Gravity.START);
        negativeButton.setOnClickListener(this);
        positiveButton.setOnClickListener(this);
        setOnDismissListener(dialogInterface -> {
            try {
                // getAnimation returns null when no animation was started, and the resulting
                // exception is swallowed here and in onClick.
                iconView.getAnimation().cancel();
            } catch (Exception ignore) {
            }
            // Only dismissals not started by a button reach onDismiss, and only when a listener
            // was given.
            if (callbackEnabled && listener != null) {
                listener.onDismiss(dialogInterface);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_custom_confirmation_dialog;
    }

    @Override
    public boolean hasCustomAnimation() {
        // Reuses the cancelable flag passed to the constructor as the answer.
        return cancelable;
    }

    @Override
    public void onClick(View view) {
        try {
            iconView.getAnimation().cancel();
        } catch (Exception ignore) {
        }
        switch (view.getId()) {
            case R.id.btn_confirmation_dialog_positive:
                // Cleared before dismiss so the dismiss listener does not also send onDismiss
                // after onPositiveClick. Both buttons pass -1 as the second argument.
                callbackEnabled = false;
                if (listener != null) {
                    listener.onPositiveClick(this, -1);
                }
                dismiss();
                break;
            case R.id.btn_confirmation_dialog_negative:
                callbackEnabled = false;
                if (listener != null) {
                    listener.onNegativeClick(this, -1);
                }
                dismiss();
                break;
        }
    }

    @Override
    public int getAnimationStyle() {
        return 0;
    }

    @Override
    public void onStarted() {
        // Starts the rotate animation on the icon. It runs until onClick or the dismiss listener
        // cancels it.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_anim);
        iconView.startAnimation(animation);
    }
}
