// Stand-in for com.onesignal.shortcutbadger.impl.SonyHomeBadger (ShortcutBadger as shipped inside
// OneSignal 3, not served): sets the launcher badge on Sony home screens, through Sony's badge
// provider where it exists, else through the launcher's broadcast.
package com.onesignal.shortcutbadger.impl;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;

import app.tasks.badge.BadgeCounter;
import app.tasks.badge.sony.SonyBadgeQueryHandler;

import java.util.Arrays;
import java.util.List;

public class SonyHomeBadger implements BadgeCounter {

    private static final Uri BADGE_CONTENT_URI = Uri.parse("content://com.sonymobile.home.resourceprovider/badge");

    private SonyBadgeQueryHandler queryHandler;

    @Override
    public void setBadgeCount(Context context, ComponentName componentName, int badgeCount) {
        ProviderInfo provider = context.getPackageManager().resolveContentProvider("com.sonymobile.home.resourceprovider", 0);
        if (provider != null) {
            if (queryHandler == null) {
                queryHandler = new SonyBadgeQueryHandler(this, context.getApplicationContext().getContentResolver());
            }
            ContentValues values = new ContentValues();
            values.put("badge_count", badgeCount);
            values.put("package_name", componentName.getPackageName());
            values.put("activity_name", componentName.getClassName());
            queryHandler.startInsert(0, null, BADGE_CONTENT_URI, values);
        } else {
            Intent intent = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", componentName.getPackageName());
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", componentName.getClassName());
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(badgeCount));
            intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", badgeCount > 0);
            context.sendBroadcast(intent);
        }
    }

    @Override
    public List<String> listSupportedLaunchers() {
        return Arrays.asList("com.sonyericsson.home", "com.sonymobile.home");
    }
}
