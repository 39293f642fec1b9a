package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;
import app.user.UserSessionManager;

/**
 * Callback for the OTP confirmation request of {@link ConsentStepFragment}.
 */
public class ShuffleConfirmCallback implements ResultCallback {

    public final ConsentStepFragment owner;

    public ShuffleConfirmCallback(ConsentStepFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(Object data) {
        String s = (String) data;
        // Success goes ahead without the isAdded check that the failure path makes.
        ConsentStepFragment.completeSignInFor(owner);
    }

    @Override
    public void onFailure(String message) {
        if (!owner.isAdded()) {
            return;
        }
        // clear the stored msisdn, reset the input state and show the error
        UserSessionManager.getInstance().saveMsisdn(null);
        if (!owner.isAdded()) {
            return;
        }
        // The OTP views are reset to idle before the error shows, and notifyResult then reports
        // the outcome.
        owner.setIdle(owner.otpInput, owner.otpProgress, owner.otpCheck);
        owner.showOtpError(message);
        owner.notifyResult();
    }
}
