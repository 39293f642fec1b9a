/*
 * Continues the splash screen to dynamic link handling once the fetch finishes, reaching the
 * activity through the handler's outer reference. The Boolean reply on success does not change
 * which step comes next.
 */
package app.activity.callbacks;

import app.net.callback.ResultCallback;

import com.vallevel.rbt.baseline.activities.SplashActivity;

/**
 * Result callback that continues the splash flow whether the request
 * succeeds or fails.
 */
public class SplashFetchCallback implements ResultCallback {

    public final SplashActivity.FetchResultHandler activityHolder;

    public SplashFetchCallback(SplashActivity.FetchResultHandler activityHolder) {
        this.activityHolder = activityHolder;
    }

    @Override
    public void onSuccess(Object isNewUser) {
        Boolean result = (Boolean) isNewUser;
        // This is the same next step as on failure, so a failed fetch does not stop the splash
        // flow.
        SplashActivity.handleDynamicLinks(activityHolder.outer);
    }

    @Override
    public void onFailure(String errorMessage) {
        SplashActivity.handleDynamicLinks(activityHolder.outer);
    }
}
