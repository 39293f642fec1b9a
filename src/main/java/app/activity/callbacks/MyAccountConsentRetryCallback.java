/*
 * Handles the reply to a consent request issued from the account screen's retry listener, whose
 * outer reference is the account activity. Progress is hidden on either outcome. On success it
 * tracks a payment event and shows the consent DTO's message in the consent dialog when a DTO
 * exists. On failure it puts the error message in that dialog instead.
 */
package app.activity.callbacks;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.RUrlResponseDto;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.NonNetworkCGDTO;
import com.vallevel.rbt.baseline.activities.MyAccountActivity;

/**
 * Result callback for sending consent action
 */
public class MyAccountConsentRetryCallback implements ResultCallback {

    public final MyAccountActivity.ConsentRetryListener activity;
    public final NonNetworkCGDTO consentDto;

    public MyAccountConsentRetryCallback(MyAccountActivity.ConsentRetryListener activity, NonNetworkCGDTO consentDto) {
        this.activity = activity;
        this.consentDto = consentDto;
    }

    @Override
    public void onSuccess(Object data) {
        RUrlResponseDto response = (RUrlResponseDto) data;
        activity.outer.showProgress(false);

        // A null consentDto means a successful reply ends with progress hidden and nothing else
        // shown.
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
