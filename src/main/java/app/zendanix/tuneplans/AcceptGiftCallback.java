/*
 * Receives the result of the child-info request that AcceptGiftSheet.refresh starts. It keeps a
 * reference to that sheet so that each outcome can first check whether the sheet is still
 * attached.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.familyandfriends.GetChildInfoResponseDTO;

public class AcceptGiftCallback implements ResultCallback<GetChildInfoResponseDTO> {

    public final AcceptGiftSheet sheet;

    public AcceptGiftCallback(AcceptGiftSheet sheet) {
        this.sheet = sheet;
    }

    @Override
    public void onSuccess(GetChildInfoResponseDTO result) {
        if (sheet.isAdded()) {
        }
    }

    @Override
    public void onFailure(String message) {
        if (sheet.isAdded()) {
        }
    }
}
