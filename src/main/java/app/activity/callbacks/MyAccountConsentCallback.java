/*
 * Handles the reply to a consent request made from the account screen, reaching that screen
 * through the listener's outer reference. Both outcomes hide the progress indicator first. On
 * success, and only when a consent DTO was supplied, it tracks a payment event and shows the DTO's
 * message in the consent dialog. On failure it shows the error text in that same dialog.
 */
package app.activity.callbacks;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.RUrlResponseDto;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.NonNetworkCGDTO;
import com.vallevel.rbt.baseline.activities.MyAccountActivity;

/**
 * Result callback for sending consent action
 */
public class MyAccountConsentCallback implements ResultCallback {

    public final MyAccountActivity.ConsentListener activity;
    public final NonNetworkCGDTO consentDto;

    public MyAccountConsentCallback(MyAccountActivity.ConsentListener activity, NonNetworkCGDTO consentDto) {
        this.activity = activity;
        this.consentDto = consentDto;
    }

    @Override
    public void onSuccess(Object data) {
        RUrlResponseDto response = (RUrlResponseDto) data;
        activity.outer.showProgress(false);

        // With a null consentDto a successful reply only hides progress: no event is tracked and
        // no dialog appears.
        if (consentDto != null) {
            activity.outer.trackPaymentEvent("no 3rd party 2nd consent", "sms consent");
            MyAccountActivity.showCgDialog(activity.outer, consentDto.getMessageIOS());
        }
    }

    @Override
    public void onFailure(String errorMessage) {
        activity.outer.showProgress(false);
        MyAccountActivity.showCgDialog(activity.outer, errorMessage);
    }
}
