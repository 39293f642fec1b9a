// Stand-in for com.onesignal.shortcutbadger.ShortcutBadgeException (ShortcutBadger as shipped
// inside OneSignal 3, not served): a badge count could not be set.
package com.onesignal.shortcutbadger;

public class ShortcutBadgeException extends Exception {

    public ShortcutBadgeException(String message) {
        super(message);
    }

    public ShortcutBadgeException(String message, Exception e) {
        super(message, e);
    }
}
