/*
 * Handles the result of sending an OTP to a phone number in the consent step. On success it tracks
 * the request with the current mobile and OTP attempt counts and keeps the number on the fragment.
 * It then marks the mobile field valid, clears and idles the OTP field, and reveals the OTP and
 * resend views with a bottom-up animation. Errors go to the fragment's mobile error handler.
 */
package app.zendanix.tuneplans;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import app.analytics.DefaultAnalyticsTracker;
import app.callback.Callback2;

import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.rbt.du.R;

public class OtpSentCallback implements Callback2<String> {

    public final ConsentStepFragment fragment;
    public final String phoneNumber;

    public OtpSentCallback(ConsentStepFragment fragment, String phoneNumber) {
        this.fragment = fragment;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onSuccess(String data) {
        if (!fragment.isAdded()) return;
        DefaultAnalyticsTracker.getInstance().trackOtpRequest(true,
                ConsentStepFragment.getMobileAttempts(fragment), ConsentStepFragment.getOtpAttempts(fragment), null
        );
        // Stored only after a successful send, so mobileNumber holds a number an OTP was actually
        // sent to.
        fragment.mobileNumber = phoneNumber;
        fragment.setValid(fragment.mobileInput, fragment.mobileProgress, fragment.mobileCheck);
        String message = fragment.getString(R.string.otp_successfully_sent);
        // The success message is shown through the error slot, so the slot's text appearance is
        // switched to the success style before it is enabled and set.
        fragment.mobileInputLayout.setErrorTextAppearance(R.style.TextAppearance_App_TextInputLayout_Success);
        fragment.mobileInputLayout.setErrorEnabled(true);
        fragment.mobileInputLayout.setError(message);

        fragment.otpInput.setText(null);
        fragment.setIdle(fragment.otpInput, fragment.otpProgress, fragment.otpCheck);
        // Slide the OTP section in, loading the animation once
        ViewGroup otpLayout = fragment.otpLayout;
        if (fragment.showAnimation == null) {
            fragment.showAnimation = AnimationUtils.loadAnimation(fragment.getContext(), R.anim.bottom_up);
        }
        otpLayout.startAnimation(fragment.showAnimation);
        fragment.otpLayout.setVisibility(View.VISIBLE);
        fragment.resendView.setVisibility(View.VISIBLE);
        fragment.notifyResult();
        // Resend is enabled only after the OTP section is visible and the fragment has been
        // notified.
        fragment.setResendEnabled(true);
    }

    @Override
    public void onError(ErrorResponse data) {
        ConsentStepFragment.handleMobileError(fragment, data);
    }
}
