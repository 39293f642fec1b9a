/*
 * Receives the outcome of a consent request made by a ConsentHost and updates that host, but only
 * while the host is still added to its activity; on either outcome it hides the progress indicator
 * and relays a message.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.RUrlResponseDto;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.NonNetworkCGDTO;

/**
 * Handles the result of the second consent request of {@link ConsentHost}.
 */
public class ConsentCallback3 implements ResultCallback {

    public final ConsentHost sheet;
    public final NonNetworkCGDTO consent;

    public ConsentCallback3(ConsentHost sheet, NonNetworkCGDTO consent) {
        this.sheet = sheet;
        this.consent = consent;
    }

    @Override
    public void onSuccess(Object data) {
        RUrlResponseDto iosUrlResponse = (RUrlResponseDto) data;
        // Results that arrive after the host has left its activity are dropped without touching
        // the host.
        if (!sheet.isAdded()) {
            return;
        }
        sheet.showProgress(false);

        // With no consent configuration, success only hides the progress; otherwise the selection
        // is recorded first and then the iOS message from the configuration is relayed.
        if (consent != null) {
            sheet.recordSelection("no 3rd party 2nd consent", "sms consent");
            ConsentHost.relayUpdateMessage(sheet, consent.getMessageIOS());
        }
    }

    @Override
    public void onFailure(String message) {
        if (!sheet.isAdded()) {
            return;
        }
        sheet.showProgress(false);
        ConsentHost.relayUpdateMessage(sheet, message);
    }
}
