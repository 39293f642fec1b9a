// Stand-in for com.clevertap.android.sdk.NotificationInfo (CleverTap): whether a push payload came
// from CleverTap, told by its "wzrk_pn" key.
package com.clevertap.android.sdk;

public final class NotificationInfo {

    public final boolean fromCleverTap;
    public final boolean shouldRender;

    NotificationInfo(boolean fromCleverTap, boolean shouldRender) {
        this.fromCleverTap = fromCleverTap;
        this.shouldRender = shouldRender;
    }
}
