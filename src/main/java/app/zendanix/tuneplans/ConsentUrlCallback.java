/*
 * Handles a consent request reply for the ProfileTunePlansFragment held by PurchaseComboCallback4:
 * it turns progress off, then shows a message dialog.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.RUrlResponseDto;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.NonNetworkCGDTO;

public class ConsentUrlCallback implements ResultCallback {
    public final PurchaseComboCallback4 owner;
    public final NonNetworkCGDTO nonNetworkConfig;

    public ConsentUrlCallback(PurchaseComboCallback4 owner, NonNetworkCGDTO config) {
        this.owner = owner;
        this.nonNetworkConfig = config;
    }

    @Override
    public void onSuccess(Object data) {
        RUrlResponseDto response = (RUrlResponseDto) data;
        if (this.owner.fragment.isAdded()) {
            this.owner.fragment.showProgress(false);
            // Without an offline consent config, success only hides progress; with one, it logs
            // the selection and shows the config's message.
            if (this.nonNetworkConfig != null) {
                this.owner.fragment.logSelectionEvent("no 3rd party 2nd consent", "sms consent");
                this.owner.fragment.showMessageDialog(this.nonNetworkConfig.getMessageIOS());
            }
        }
    }

    @Override
    public void onFailure(String error) {
        if (!this.owner.fragment.isAdded()) return;

        this.owner.fragment.showProgress(false);
        // The error text is shown in the same message dialog.
        this.owner.fragment.showMessageDialog(error);
    }
}
