package com.vallevel.rbt.baseline.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;

import app.image.circle.AppUtils;
import app.activity.callbacks.FeedbackCallback;
import app.ui.base.BaseActivity;
import app.analytics.DefaultAnalyticsTracker;
import app.tone.client.core.config.AppFeatureConfig;
import app.dialog.DialogHelper;
import app.prefs.AppPreferences;

import com.vallevel.baseline.http.api_action.storeapis.FeedBackRequestParameters;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.du.R;

import java.text.MessageFormat;
import java.util.regex.Pattern;

/**
 * Feedback form. Submit checks fields in order: name, phone, email, message. It stops at the first
 * failure with a warning snackbar.
 */
public class FeedbackActivity extends BaseActivity {

    public EditText nameInput;
    public EditText phoneInput;
    public EditText emailInput;
    public EditText messageInput;
    public Button submitButton;
    public Button cancelButton;
    public String name;
    public String phone;
    public String email;
    public String messageText;

    public Handler handler;
    public Runnable pendingTask;


    @Override
    public void preCreate(Bundle father) {

    }

    @Override
    public int getLayoutResId() {
        return R.layout.feedback_layout;
    }

    @Override
    public void setupViews() {
        setNavigationIcon(R.drawable.ic_arrow_left_white_24dp, R.color.white);
        setToolbarColor(R.color.colorAccent, true);
        setToolbarElevation(getResources().getDimension(R.dimen.toolbar_elevation));
        setTitleColor(R.color.white);
        setToolbarTitle(getString(R.string.label_feedback));
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void loadData(Bundle savedInstanceState) {

    }

    @Override
    public void setupListeners() {

    }

    /**
     * Removes any queued pendingTask so it cannot run after the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            if (pendingTask != null) {
                handler.removeCallbacks(pendingTask);
                pendingTask = null;
            }
            handler = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public String resolveScreenName() {
        return FeedbackActivity.class.getSimpleName();
    }



    @Override
    public void initViews() {
        nameInput = (EditText) findViewById(R.id.contactName);
        nameInput.requestFocus();
        AppUtils.applyFont(getBaseContext(), nameInput, "Roboto-Regular.ttf");
        phoneInput = (EditText) findViewById(R.id.contactNumber);
        AppUtils.applyFont(getBaseContext(), phoneInput, "Roboto-Regular.ttf");
        emailInput = (EditText) findViewById(R.id.contactEmailId);
        AppUtils.applyFont(getBaseContext(), emailInput, "Roboto-Regular.ttf");
        messageInput = (EditText) findViewById(R.id.contactMessage);
        AppUtils.applyFont(getBaseContext(), messageInput, "Roboto-Regular.ttf");
        submitButton = (Button) findViewById(R.id.submit_btn);
        AppUtils.applyFont(getBaseContext(), submitButton, "Roboto-Medium.ttf");

        cancelButton = (Button) findViewById(R.id.cancel_btn);
        AppUtils.applyFont(getBaseContext(), cancelButton, "Roboto-Medium.ttf");

        cancelButton.setOnClickListener(v -> finish());

        submitButton.setOnClickListener(v -> {
            name = nameInput.getText().toString();
            phone = phoneInput.getText().toString();
            email = emailInput.getText().toString();
            messageText = messageInput.getText().toString();
            if (name.length() == 0) {
                showSnackBar(AppSnackBar.Type.WARNING, getString(R.string.empty_name));
                return;
            }
            if (phone.length() == 0) {
                showSnackBar(AppSnackBar.Type.WARNING, getString(R.string.empty_phone_number));
                return;
            }
            // Phone is checked by length only, minimum 10 characters. For example, "12345678" is
            // rejected, with 10 passed into the message text through MessageFormat.
            if (phone.length() < 10) {
                String message = MessageFormat.format(
                        getString(R.string.mobile_no_validationText),
                        10);
                showSnackBar(AppSnackBar.Type.WARNING, message);
                return;
            }
            if (email.length() == 0) {
                showSnackBar(AppSnackBar.Type.WARNING, getString(R.string.empty_email_id));
                return;
            }
            final String mail = email.trim();
            if (!Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$")
                    .matcher(mail).matches()) {
                showSnackBar(AppSnackBar.Type.WARNING, getString(R.string.feedback_toast_email));
                return;
            }
            // A whitespace-only message is rejected by the trim check.
            if (messageText.length() == 0 || messageText.trim().length() == 0) {
                showSnackBar(AppSnackBar.Type.WARNING, getString(R.string.empty_message));
                return;
            }
            // The keyboard is hidden before the blocking dialog appears over the form.
            AppUtils.hideKeyboard(this, getWindow().getDecorView().getRootView());
            FeedBackRequestParameters data = new FeedBackRequestParameters();
            data.setEmail(mail);
            data.setMessage(messageText);
            data.setName(name);
            data.setMsisdn(phone);
            data.setApp_version("3.1.6.12");
            data.setOs_version("Android " + Build.VERSION.RELEASE);
            data.setCategory("default");
            data.setOem(Build.MANUFACTURER);
            data.setModel(Build.MODEL);
            // The tracker id is set only when that analytics flag is on; otherwise the field stays
            // unset.
            if (AppFeatureConfig.isCleverTapAnalyticsEnabled())
                data.setClevertap_id(DefaultAnalyticsTracker.getInstance().getTrackerId());
            ProgressDialog progressDialog = DialogHelper.createProgressDialog(this, getString(R.string.submitting_feedback));
            // The user cannot cancel the dialog. It is handed to FeedbackCallback together with
            // the activity.
            progressDialog.setCancelable(false);
            progressDialog.show();

            BaselineApplication.instance.getConnector().sendFeedback(data, new FeedbackCallback(this, progressDialog));
        });

        // A stored msisdn prefills and locks the phone field. The length rule still applies, so a
        // stored number under 10 characters blocks submit.
        String msisdn = AppPreferences.getInstance().getMsisdn();
        if (!TextUtils.isEmpty(msisdn)) {
            phoneInput.setText(msisdn);
            phoneInput.setEnabled(false);
        }

    }



}
