/*
 * Handles a deactivation result for the name-tune plans sheet. Success reloads the plans. Failure
 * shows the message on the plan view, notifies the step listener and records the event with that
 * message.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;

public class DeactivateCallback implements ResultCallback<Boolean> {

    public final SetNameTunePlansBottomSheet fragment;

    public DeactivateCallback(SetNameTunePlansBottomSheet fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Boolean data) {
        SetNameTunePlansBottomSheet.startLoadingPlans(fragment);
    }


    @Override
    public void onFailure(String message) {
        if (!fragment.isAdded()) return;
        fragment.planView.showError(message);
        TuneStepFragment.notifyListenerSelected(fragment);
        TuneStepFragment.sendRecordEvent(fragment, null, message);
    }
}
