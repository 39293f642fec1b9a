/*
 * Keeps one lazily created CleverTap handle for the whole process and forwards notification taps
 * to it.
 */
package app.analytics;

import android.content.Intent;
import android.os.Bundle;

import com.clevertap.android.sdk.CleverTapAPI;
import com.vallevel.rbt.baseline.application.BaselineApplication;

/**
 * Holds the app's CleverTap instance for DefaultAnalyticsTracker.
 */
public class CleverTapManager {

    private static CleverTapManager instance;

    private final CleverTapAPI cleverTap;

    private CleverTapManager() {
        cleverTap = CleverTapAPI.getDefaultInstance(BaselineApplication.instance);
    }

    /**
     * Synchronized so that two first callers on different threads still create only one instance.
     * The first call needs BaselineApplication.instance to be set already.
     */
    public static synchronized CleverTapManager getInstance() {
        if (instance == null) {
            instance = new CleverTapManager();
        }
        return instance;
    }

    public CleverTapAPI getCleverTap() {
        return cleverTap;
    }

    public String getCleverTapId() {
        return cleverTap.getCleverTapID();
    }

    /**
     * Reports a tapped CleverTap notification; any other intent is ignored.
     */
    public void handleIntent(Intent intent) {
        // A null intent or one without extras is ignored, and so is any notification that is not
        // from CleverTap.
        Bundle extras = intent != null ? intent.getExtras() : null;
        if (extras != null && CleverTapAPI.getNotificationInfo(extras).fromCleverTap) {
            cleverTap.pushNotificationClickedEvent(extras);
        }
    }
}
