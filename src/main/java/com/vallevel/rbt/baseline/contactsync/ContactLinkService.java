package com.vallevel.rbt.baseline.contactsync;

import android.app.IntentService;
import android.content.Intent;

import app.image.circle.AppUtils;
import app.image.circle.AppState;
import app.image.circle.PermissionConstants;

/**
 * Performs the phone contacts sync from background
 */
public class ContactLinkService extends IntentService {

    /**
     * IntentService uses this string to name its worker thread.
     */
    public ContactLinkService() {
        super("ContactLinkService");
        AppState.ensureInstance();
    }

    @Override
    public void onDestroy() {
        AppState.ensureInstance();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(final Intent intent) {
        AppState.ensureInstance();
        return super.onUnbind(intent);
    }

    @Override
    public void onHandleIntent(Intent intent) {
        // compare the device contacts with the stored synced contacts and update the app's raw contacts
        if (AppUtils.hasPermissions(this, PermissionConstants.contactPermissions)) {
            ContactSyncUtil.syncContacts(this);
        }
    }
}
