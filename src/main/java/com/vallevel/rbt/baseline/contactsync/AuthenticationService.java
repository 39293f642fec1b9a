/*
 * Bound service that hands the Android account framework the binder of an AccountAuthenticator.
 * The authenticator is built in onCreate, so onBind depends on onCreate having run first. Every
 * lifecycle callback here calls AppState.ensureInstance before doing its work.
 */
package com.vallevel.rbt.baseline.contactsync;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.contactsync.AccountAuthenticator;
import app.image.circle.AppState;

public class AuthenticationService extends Service {
    public AccountAuthenticator authenticator;

    @Override
    public void onCreate() {
        AppState.ensureInstance();
        authenticator = new AccountAuthenticator(this);
    }

    @Override
    public void onDestroy() {
        AppState.ensureInstance();
    }

    /**
     * When the system binds to this Service to make the RPC call
     * return the authenticator's IBinder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        String msg = "getBinder()...  returning the AccountAuthenticator binder for intent " + intent;
        AppState.ensureInstance();
        return authenticator.getIBinder();
    }
}
