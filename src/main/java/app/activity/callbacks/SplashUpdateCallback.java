/*
 * Moves the splash screen on to its old app data check after a permission request, whether the
 * permission was granted or denied, reaching the activity through the handler's outer reference.
 */
package app.activity.callbacks;

import app.ui.base.BaseActivity;
import com.vallevel.rbt.baseline.activities.SplashActivity;

/**
 * Callback that continues the splash flow with either result.
 */
public class SplashUpdateCallback implements BaseActivity.PermissionCallback {

    public final SplashActivity.PermissionResultHandler activityHolder;

    public SplashUpdateCallback(SplashActivity.PermissionResultHandler activityHolder) {
        this.activityHolder = activityHolder;
    }

    @Override
    public void onPermissionGranted() {
        SplashActivity.checkOldAppData(activityHolder.outer);
    }

    @Override
    public void onPermissionDenied() {
        // A denied permission does not block startup; it takes the same path as a granted one.
        SplashActivity.checkOldAppData(activityHolder.outer);
    }
}
