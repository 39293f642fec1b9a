/*
 * Tells a DiscoverStackFragment that its subscription status refresh has finished, on success and
 * failure alike, then calls AppState.ensureInstance. No isAdded check is made, so the owner is
 * notified even when detached.
 */
package app.ui.home;

import app.net.callback.ResultCallback;
import app.image.circle.AppState;

public class SubscriptionStatusCallback implements ResultCallback {
    public final DiscoverStackFragment owner;

    public SubscriptionStatusCallback(DiscoverStackFragment f) {
        owner = f;
    }

    @Override
    public void onSuccess(Object data) {
        String subscriptionStatus = (String) data;
        owner.onSubscriptionStatusRefreshed();
        AppState.ensureInstance();
    }

    @Override
    public void onFailure(String errorMessage) {
        owner.onSubscriptionStatusRefreshed();
        String message = "refreshUserSubscriptionStatus failure " + errorMessage;
        AppState.ensureInstance();
    }
}
