/*
 * Handles the store identification lookup made for a caller number in the consent step. On success
 * it saves the returned store id and operator name as temporary values on the connector, then
 * requests an OTP for the same caller. On failure it resets the mobile input to idle and shows
 * either the forbidden dialog or an inline mobile error, then notifies the fragment.
 */
package app.zendanix.tuneplans;

import app.net.callback.ParamCallback;

import com.vallevel.baseline.http.api_action.dtos.StoreIdentificationResponseDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.du.R;

public class IdentificationCallback implements ParamCallback<ErrorResponse, StoreIdentificationResponseDTO> {

    public final String caller;
    public final ConsentStepFragment fragment;

    public IdentificationCallback(ConsentStepFragment fragment, String caller) {
        this.fragment = fragment;
        this.caller = caller;
    }

    @Override
    public void onSuccess(StoreIdentificationResponseDTO data) {
        BaselineApplication.instance.getConnector().saveTempStoreId(data.getStoreId(), data.getOperatorName());
        ConsentStepFragment.requestOtpFor(fragment, caller);
    }

    @Override
    public void onResult(ErrorResponse data, String message) {

    }

    @Override
    public void onFailure(String message) {
        fragment.setIdle(fragment.mobileInput, fragment.mobileProgress, fragment.mobileCheck);
        // The string lookups below need the activity; without it only the idle reset above takes
        // effect, and notifyResult is skipped.
        if (fragment.getActivity() == null) {
            return;
        }
        // The dialog opens only on an exact, case-sensitive match with one of the two localized
        // error strings; any other message appears under the mobile field.
        if (message.equals(fragment.getActivity().getString(R.string.error_handler_resource_forbidden))
                || message.equals(fragment.getActivity().getString(R.string.error_handler_circle_not_supported))) {
            ConsentStepFragment.showForbiddenDialog(fragment.getActivity());
        } else {
            fragment.showMobileError(message);
        }
        fragment.notifyResult();
    }
}
