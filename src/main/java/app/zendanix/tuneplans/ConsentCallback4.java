/*
 * Handles the outcome of a consent request for a ConsentHost. On either outcome it hides the
 * host's progress indicator and passes a message to ConsentHost.relayUpdateMessage, but only while
 * the host is still added.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.RUrlResponseDto;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.NonNetworkCGDTO;

public class ConsentCallback4 implements ResultCallback {
    public final ConsentHost host;
    public final NonNetworkCGDTO nonNetworkCGDTO;

    public ConsentCallback4(ConsentHost host, NonNetworkCGDTO nonNetworkCGDTO) {
        this.host = host;
        this.nonNetworkCGDTO = nonNetworkCGDTO;
    }

    @Override
    public void onSuccess(Object res) {
        RUrlResponseDto result = (RUrlResponseDto) res;
        if (this.host.isAdded()) {
            this.host.showProgress(false);
            NonNetworkCGDTO nonNetworkCGDTO = this.nonNetworkCGDTO;
            // With no DTO, nothing is recorded or relayed, so the progress indicator is hidden but
            // the host gets no message.
            if (nonNetworkCGDTO != null) {
                this.host.recordSelection("no 3rd party 2nd consent", "sms consent");
                ConsentHost.relayUpdateMessage(this.host, nonNetworkCGDTO.getMessageIOS());
            }
        }
    }

    @Override
    public void onFailure(String data) {
        if (!this.host.isAdded()) return;
        this.host.showProgress(false);
        // On failure the failure text itself becomes the message.
        ConsentHost.relayUpdateMessage(this.host, data);
    }
}
