/*
 * Finishes the SMS-consent path of a combo purchase started by PurchaseComboCallback2, reaching
 * the tune fragment through that callback's ComboPurchaseHandler. On success it hides progress
 * and, only when offline consent data exists, submits the tune selection with two fixed labels and
 * shows the consent message. On failure it hides progress and shows the error text, and both
 * outcomes do nothing once the fragment is detached.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.RUrlResponseDto;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.NonNetworkCGDTO;

public class ConsentCallback implements ResultCallback {
    public final PurchaseComboCallback2 parent;
    public final NonNetworkCGDTO cgData;

    public ConsentCallback(PurchaseComboCallback2 parent, NonNetworkCGDTO cgData) {
        this.parent = parent;
        this.cgData = cgData;
    }

    @Override
    public void onSuccess(Object response) {
        RUrlResponseDto dto = (RUrlResponseDto) response;
        ZendaNixTuneFragment fragment = parent.fragmentHolder.fragment;
        if(fragment.isAdded()) {
            parent.fragmentHolder.fragment.showProgress(false);
            // With no offline consent data, success only hides the progress.
            if(cgData != null) {
                parent.fragmentHolder.fragment.submitTuneSelection(
                        "no 3rd party 2nd consent", "sms consent" );
                parent.fragmentHolder.fragment.showAlert(cgData.getMessageIOS());
            }
        }
    }

    @Override
    public void onFailure(String message) {
        ZendaNixTuneFragment fragment = parent.fragmentHolder.fragment;
        if(fragment.isAdded()) {
            parent.fragmentHolder.fragment.showProgress(false);
            parent.fragmentHolder.fragment.showAlert(message);
        }
    }
}
