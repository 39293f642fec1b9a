// Stand-in for com.onesignal.OneSignal (OneSignal 3 push, an outside service; not served). It
// initialises and records nothing and delivers no notification by itself; the builder keeps the
// app's handler, and setSubscription keeps the user's choice.
package com.onesignal;

import android.content.Context;

public class OneSignal {

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    static NotificationOpenedHandler notificationOpenedHandler;
    static boolean subscribed = true;

    public static Builder startInit(Context context) {
        return new Builder();
    }

    public static void setSubscription(boolean enable) {
        subscribed = enable;
    }

    public static class Builder {

        private NotificationOpenedHandler openedHandler;

        Builder() {
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            openedHandler = handler;
            return this;
        }

        public void init() {
            notificationOpenedHandler = openedHandler;
        }
    }
}
