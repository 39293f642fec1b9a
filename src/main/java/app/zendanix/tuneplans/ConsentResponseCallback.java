/*
 * Clears the progress state of a SetNameTunePlansBottomSheet when the consent request returns. A
 * failure shows its message in the sheet's error dialog. A success shows a dialog only when a
 * NonNetworkCGDTO config was given, logging an event and showing the config's iOS message text.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.RUrlResponseDto;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.NonNetworkCGDTO;

public class ConsentResponseCallback implements ResultCallback<RUrlResponseDto> {

    public final SetNameTunePlansBottomSheet fragment;
    public final NonNetworkCGDTO config;

    public ConsentResponseCallback(SetNameTunePlansBottomSheet fragment, NonNetworkCGDTO config) {

        this.fragment = fragment;
        this.config = config;
    }


    @Override
    public void onFailure(String message) {

        // A reply that arrives after the sheet is detached is dropped.
        if (!fragment.isAdded())
            return;
        fragment.showProgress(false);
        SetNameTunePlansBottomSheet.showErrorDialog(this.fragment, message);


    }

    @Override
    public void onSuccess(RUrlResponseDto response) {

        if (fragment.isAdded()) {
            fragment.showProgress(false);

            // With a null config, a success just hides the progress and shows nothing.
            if (this.config != null) {
                fragment.sendEventWithPlan("no 3rd party 2nd consent", "sms consent");
                SetNameTunePlansBottomSheet.showErrorDialog(this.fragment, this.config.getMessageIOS());
            }
        }

    }
}
