package app.tasks.badge;

import android.content.ComponentName;
import android.content.Context;

import com.onesignal.shortcutbadger.ShortcutBadgeException;

import java.util.List;

/**
 * Contract for launcher-specific badge setters. Implementations list the launchers they support
 * and throw ShortcutBadgeException when setting the count fails.
 */
public interface BadgeCounter {

    /**
     * Set the badge
     * @param context The context to use
     * @param componentName The component whose badge is set
     * @param badgeCount The count to show
     * @throws ShortcutBadgeException If setting the badge fails
     */
    void setBadgeCount(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException;

    /**
     * List the supported launchers
     * @return list of supported launchers
     */
    List<String> listSupportedLaunchers();

}
