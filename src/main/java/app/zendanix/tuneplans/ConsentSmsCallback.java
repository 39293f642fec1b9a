/*
 * Handles the reply to a consent request made from CallerTunePlansFragment2 by hiding its progress
 * and showing the CG dialog.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.RUrlResponseDto;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.NonNetworkCGDTO;

public class ConsentSmsCallback implements ResultCallback {
    public final CallerTunePlansFragment2 fragment;
    public final NonNetworkCGDTO nonNetworkConfig;

    public ConsentSmsCallback(CallerTunePlansFragment2 f, NonNetworkCGDTO config) {
        this.fragment = f;
        this.nonNetworkConfig = config;
    }

    @Override
    public void onSuccess(Object data) {
        RUrlResponseDto response = (RUrlResponseDto) data;
        // On success the dialog only appears when an offline consent config was passed; it shows
        // that config's message and logs the selection.
        if (this.fragment.isAdded()) {
            this.fragment.showProgress(false);
            if (this.nonNetworkConfig != null) {
                this.fragment.trackSelection("no 3rd party 2nd consent", "sms consent");
                CallerTunePlansFragment2.showCgDialog(this.fragment, this.nonNetworkConfig.getMessageIOS());
            }
        }
    }

    @Override
    public void onFailure(String error) {
        if (!this.fragment.isAdded()) return;

        this.fragment.showProgress(false);
        // A failure shows the error text in the same CG dialog.
        CallerTunePlansFragment2.showCgDialog(this.fragment, error);
    }
}
