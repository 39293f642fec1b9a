/*
 * Ends the SMS-consent step of gift acceptance. On success it hides loading and shows the offline
 * consent message in a dialog when one is configured. On failure it hides loading and shows the
 * error text in the same kind of dialog, and both do nothing once the fragment is detached.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.RUrlResponseDto;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.NonNetworkCGDTO;

public class GiftConsentCallback implements ResultCallback {
    public final AcceptGiftFragment fragment;
    public final NonNetworkCGDTO cgData;

    public GiftConsentCallback(AcceptGiftFragment fragment, NonNetworkCGDTO cgDto) {
        this.fragment = fragment;
        this.cgData = cgDto;
    }

    @Override
    public void onSuccess(Object response) {
        RUrlResponseDto dto = (RUrlResponseDto) response;
        if(fragment.isAdded()) {
            fragment.setLoading(false);
            if(cgData != null) {
                AcceptGiftFragment.showErrorDialog(fragment, cgData.getMessageIOS());
            }
        }
    }

    @Override
    public void onFailure(String message) {
        if(!fragment.isAdded())
            return;
        fragment.setLoading(false);
        AcceptGiftFragment.showErrorDialog(fragment, message);
    }
}
