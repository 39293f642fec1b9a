/*
 * AsyncQueryHandler over the given ContentResolver; it runs queries on a worker thread and
 * delivers results to the handler's thread.
 */
package app.tasks.badge.sony;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;

import com.onesignal.shortcutbadger.impl.SonyHomeBadger;

public class SonyBadgeQueryHandler extends AsyncQueryHandler {

    public SonyBadgeQueryHandler(SonyHomeBadger sonyHomeBadger, ContentResolver cr) {
        super(cr);
    }

}
