/*
 * Handles the reply to the OTP request for the entered mobile number. On success, while the
 * fragment is attached, it tracks the request with the mobile and OTP attempt counts and saves the
 * number. It then marks the mobile field valid, clears the OTP field and enables resend. Errors go
 * to ConsentStepFragment.handleMobileError.
 */
package app.zendanix.tuneplans;

import android.content.Context;

import app.analytics.DefaultAnalyticsTracker;
import app.prefs.AppPreferences;
import app.callback.Callback2;

import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;

public class SubmitCallback implements Callback2<String> {

    public final ConsentStepFragment fragment;

    public SubmitCallback(ConsentStepFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String result) {

        if (fragment.isAdded()) {
            DefaultAnalyticsTracker.getInstance().trackOtpRequest(true, RegistrationSheet.getMobileAttempts(fragment), RegistrationSheet.getOtpAttempts(this.fragment), null);
            Context context = this.fragment.attachedContext;
            // The saved number is the field's text at the moment the reply arrives.
            AppPreferences.getInstance().saveMobileNumber(this.fragment.mobileInput.getText().toString());
            this.fragment.setValid(this.fragment.mobileInput, this.fragment.mobileProgress, this.fragment.mobileCheck);
            // Clears any earlier code so the user enters the new one into an empty field.
            this.fragment.otpInput.setText(null);
            this.fragment.setResendEnabled(true);
        }

    }

    @Override
    public void onError(ErrorResponse errorResponse) {

        ConsentStepFragment.handleMobileError(this.fragment, errorResponse);
    }
}
