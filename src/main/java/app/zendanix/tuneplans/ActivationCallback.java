/*
 * Receives the result of checking the entered mobile number for a ConsentStepFragment. A failure
 * returns the number field to idle and shows either a blocking dialog or an inline error. A
 * success keeps the field loading while the store lookup runs for the same msisdn.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;

import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.du.R;

/**
 * First registration step. Once the number is valid, it identifies the number's store and hands
 * the outcome to IdentificationCallback.
 */
public class ActivationCallback implements ResultCallback<String> {
    public final ConsentStepFragment fragment;

    public final String msisdn;

    public ActivationCallback(ConsentStepFragment fragment, String msisdn) {
        this.fragment = fragment;
        this.msisdn = msisdn;
    }

    @Override
    public void onFailure(String message) {
        // The field is set back to idle even when the fragment is no longer attached to an
        // activity.
        this.fragment.setIdle(this.fragment.mobileInput, this.fragment.mobileProgress, this.fragment.mobileCheck);
        if (this.fragment.getActivity() != null) {
            // Messages are matched by exact text against two localized strings, so any other
            // wording ends up as the inline error.
            if (message.equals(this.fragment.getActivity().getString(R.string.error_handler_resource_forbidden)) || message
                    .equals(this.fragment.getActivity().getString(R.string.error_handler_circle_not_supported))) {
                RegistrationSheet.showForbiddenDialog(this.fragment.getActivity());
            } else {
                this.fragment.showMobileError(message);
            }
            // The result is reported only while an activity is attached.
            this.fragment.notifyResult();
        }
    }

    @Override
    public void onSuccess(String result) {

        ConsentStepFragment registrationSheet = this.fragment;
        // The loading state stays on because a second request starts below, and the earlier field
        // error is cleared.
        registrationSheet.setLoading(registrationSheet.mobileInput, this.fragment.mobileProgress, this.fragment.mobileCheck);
        this.fragment.mobileInputLayout.setErrorEnabled(false);
        BaselineApplication.instance.getConnector().identifyStore(msisdn, new IdentificationCallback(registrationSheet, msisdn));
    }
}
