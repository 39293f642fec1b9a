/*
 * Keeps one Firebase Analytics handle for the process, created in two lazy steps.
 */
package app.analytics;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.vallevel.rbt.baseline.application.BaselineApplication;

/**
 * Holds the app's Firebase Analytics instance for DefaultAnalyticsTracker.
 */
public class FirebaseManager {

    private static FirebaseManager instance;

    private FirebaseAnalytics analytics;

    public static synchronized FirebaseManager getInstance() {
        if (instance == null) {
            instance = new FirebaseManager();
        }
        return instance;
    }

    /**
     * The handle is fetched on first use, not when the manager is made, so
     * BaselineApplication.instance must be set by then.
     */
    public synchronized FirebaseAnalytics getAnalytics() {
        if (analytics == null) {
            analytics = FirebaseAnalytics.getInstance(BaselineApplication.instance);
        }
        return analytics;
    }
}
