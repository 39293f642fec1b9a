/*
 * Handles the result of the SMS consent request for CallerTunePlansFragment. Both outcomes hide
 * progress, but only while the fragment is attached. On success with a consent config, the event
 * is reported and the config's message is shown. On failure, the returned message is shown.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.RUrlResponseDto;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.NonNetworkCGDTO;

public class SmsConsentCallback implements ResultCallback<RUrlResponseDto> {

    public final CallerTunePlansFragment fragment;
    public final NonNetworkCGDTO consentDto;

    public SmsConsentCallback(CallerTunePlansFragment fragment, NonNetworkCGDTO consentDto) {
        this.fragment = fragment;
        this.consentDto = consentDto;
    }

    @Override
    public void onSuccess(RUrlResponseDto result) {
        if (fragment.isAdded()) {
            fragment.showProgress(false);
            // With a null consentDto, success only hides progress.
            if (consentDto != null) {
                fragment.reportResult("no 3rd party 2nd consent", "sms consent");
                // The message shown is the config's getMessageIOS text.
                CallerTunePlansFragment.showMessageDialog(fragment, consentDto.getMessageIOS());
            }
        }
    }

    @Override
    public void onFailure(String message) {
        if (fragment.isAdded()) {
            fragment.showProgress(false);
            CallerTunePlansFragment.showMessageDialog(fragment, message);
        }
    }
}
