// Stand-in for com.crashlytics.android.core.CrashlyticsCore (Crashlytics), not served: the kit
// records nothing.
package com.crashlytics.android.core;

import io.fabric.sdk.android.Kit;

public class CrashlyticsCore extends Kit {

    public static class Builder {

        public CrashlyticsCore build() {
            return new CrashlyticsCore();
        }
    }
}
