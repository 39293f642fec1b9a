/*
 * Bridges the connector's status call from reloadPlans back to the fragment: success refetches the
 * selected tone's plans, and failure shows the message and notifies the listener.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;

class ProfileTuneCallback implements ResultCallback {
    private final ProfileTunePlansFragment fragment;

    ProfileTuneCallback(ProfileTunePlansFragment f) {
        fragment = f;
    }

    @Override
    public void onSuccess(Object o) {
        fragment.fetchRingBackTone();
    }

    @Override
    public void onFailure(String s) {
        // Skips all UI work once the fragment is detached.
        if (!fragment.isAdded()) {
            return;
        }
        fragment.planLayout.showMessage(s);
        fragment.notifyPlanChanged();
    }
}
