/*
 * Shows an information dialog with one OK button and a message rendered as HTML with clickable
 * links. onStarted installs link handling through LinkClickMovementMethod and parses the message.
 * OK may record an analytics event, then dismisses the dialog and calls the listener.
 */
package app.ui.confirmation;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;

import app.analytics.DefaultAnalyticsTracker;
import app.image.circle.UrlClickMovementMethod;
import app.ui.base2.BaseDialog;

import com.vallevel.rbt.du.R;

public class SingleButtonInfoDialog extends BaseDialog implements View.OnClickListener {
    public SingleButtonInfoListener listener;
    public String message;

    public SingleButtonInfoDialog(Context context, String message, SingleButtonInfoListener listener) {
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
        AppCompatButton okButton = findViewById(R.id.ok_btn);
        okButton.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_single_button_info_dialog;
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
        TextView text_view = findViewById(R.id.message_textview);
        // The subclass lets UrlClickMovementMethod reach this dialog through getDialog.
        text_view.setMovementMethod(new LinkClickMovementMethod() {
        });
        // The flag-taking fromHtml exists from API 24 (N); older versions use the single-argument
        // form, which behaves like the legacy mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text_view.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
        } else {
            text_view.setText(Html.fromHtml(message));
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ok_btn) {
            // Only a message equal, ignoring case, to the forbidden-resource error text records
            // the redirection popup event.
            if (message.equalsIgnoreCase(getContext().getString(R.string.error_handler_resource_forbidden))) {
                DefaultAnalyticsTracker.getInstance().trackRedirectionPopup(true, false);
            }
            dismiss();
            // The listener is optional; the dialog is dismissed either way.
            if (listener != null) {
                listener.onOk();
            }
        }
    }

    public interface SingleButtonInfoListener {
        void onOk();
    }

    /**
     * Link handling for this dialog's message; UrlClickMovementMethod reads the message through
     * getDialog.
     */
    public class LinkClickMovementMethod extends UrlClickMovementMethod {
        public SingleButtonInfoDialog getDialog() {
            return SingleButtonInfoDialog.this;
        }
    }
}
