package app.prefs;

import app.net.callback.ResultCallback;

import com.vallevel.rbt.baseline.application.StringResponseCallback;

/**
 * Runs once the family info request ends after a successful call: the family info is only
 * refreshed on the way, so either outcome hands the original result on to the owner's callback.
 */
public class FamilyInfoCallback implements ResultCallback {
    private final StringResponseCallback owner;

    private final String result;

    public FamilyInfoCallback(StringResponseCallback owner, String result) {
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
