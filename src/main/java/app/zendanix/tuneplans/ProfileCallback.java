/*
 * Reacts to a profile step for ZendaNixTuneFragment. Success reloads plans whatever the boolean
 * reply and without checking attachment. Failure, only while attached, shows the message, fires
 * the listener and saves a null tune with the message.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;

public class ProfileCallback implements ResultCallback {
    public final ZendaNixTuneFragment fragment;

    public ProfileCallback(ZendaNixTuneFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object response) {
        Boolean aBoolean = (Boolean) response;
        fragment.loadPlans();
    }

    @Override
    public void onFailure(String message) {
        if(!fragment.isAdded())
            return;
        fragment.planLayout.showMessage(message);
        fragment.fireListener();
        fragment.saveTuneFor((RingBackToneDTO) null, message);
    }
}
