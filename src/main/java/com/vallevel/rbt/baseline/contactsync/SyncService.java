/*
 * Bound service that hands the sync framework the binder of one ContactSyncAdapter. The adapter is
 * a static created once under lock, so every instance of the service shares it.
 */
package com.vallevel.rbt.baseline.contactsync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.contactsync.ContactSyncAdapter;
import app.image.circle.AppState;

public class SyncService extends Service {
    public static final Object lock = new Object();
    public static ContactSyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        synchronized (lock) {
            if (syncAdapter == null) {
                syncAdapter = new ContactSyncAdapter(getApplicationContext(), true);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppState.ensureInstance();
        return syncAdapter.getSyncAdapterBinder();
    }
}
