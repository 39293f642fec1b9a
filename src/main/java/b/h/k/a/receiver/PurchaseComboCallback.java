/*
 * On a successful combo purchase, starts the meeting profile with the play rule returned by the
 * purchase, through the receiver's request helper, then asks the connector to post a refresh
 * event. A failure does nothing.
 */
package b.h.k.a.receiver;

import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboResponseDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.reciever.MeetingAutoNotificationReceiver;

import app.net.callback.ResultCallback;

public class PurchaseComboCallback implements ResultCallback {
    public final MeetingAutoNotificationReceiver.ProfileCallback receiverCallback;
    public PurchaseComboCallback(MeetingAutoNotificationReceiver.ProfileCallback receiverCallback) {
        this.receiverCallback=receiverCallback;
    }
    @Override
    public void onSuccess(Object result) {
        // result must be a PurchaseComboResponseDTO with a play rule, or the cast or the getId
        // call throws.
        PurchaseComboResponseDTO purchaseResponse = (PurchaseComboResponseDTO) result;
        MeetingAutoNotificationReceiver.getRequestHelper(receiverCallback.receiver).startProfile(purchaseResponse.getPlayrule().getId(),receiverCallback.profile.getId(),false);
        BaselineApplication.instance.getConnector().postRefreshEvent();
    }

    @Override
    public void onFailure(String message) {

    }

}
