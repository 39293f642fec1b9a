package app.prefs;

import app.net.callback.ResultCallback;

import com.vallevel.rbt.baseline.application.LoginCallback;

/**
 * Runs once the parent-child info request ends after a login: that info is only
 * refreshed on the way, so either outcome hands the original result on to the owner's callback.
 */
public class ParentChildInfoCallback implements ResultCallback {
    private final LoginCallback owner;

    private final String result;

    public ParentChildInfoCallback(LoginCallback owner, String result) {
        this.owner = owner;
        this.result = result;
    }

    @Override
    public void onSuccess(Object data) {
        this.owner.callback.onSuccess(this.result);
    }

    @Override
    public void onFailure(String message) {
        this.owner.callback.onSuccess(this.result);
    }
}
