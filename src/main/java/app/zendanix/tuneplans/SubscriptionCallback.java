/*
 * Reacts to a subscription check by reloading plans on success; on failure it shows the error,
 * notifies the result listener and tracks the message.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;

public class SubscriptionCallback implements ResultCallback<Boolean> {

    public final CallerTunePlansFragment2 fragment;

    public SubscriptionCallback(CallerTunePlansFragment2 f) {
        fragment = f;
    }

    @Override
    public void onSuccess(Boolean refresh) {
        // The Boolean result is not consulted; any success reloads the plans.
        CallerTunePlansFragment2.loadPlansFor(fragment);
    }

    @Override
    public void onFailure(String s) {
        if (!fragment.isAdded()) return;
        fragment.planLayout.showError(s);
        CallerTunePlansFragment2.notifyResultListenerFor(fragment);
        CallerTunePlansFragment2.trackEventFor(fragment, null, s);
    }

}
