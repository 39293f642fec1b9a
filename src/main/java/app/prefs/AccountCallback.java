/*
 * Receives the account manager's result bundle when an account request finishes and makes sure the
 * shared AppState instance exists; any exception thrown while fetching the result is printed and
 * otherwise dropped.
 */
package app.prefs;

import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.os.Bundle;

import app.image.circle.AppState;

import com.vallevel.rbt.baseline.application.RbtConnector;

public class AccountCallback implements AccountManagerCallback<Bundle> {

    /**
     * The connector argument is not kept.
     */
    public AccountCallback(RbtConnector connector) {
    }

    @Override
    public void run(AccountManagerFuture<Bundle> future) {
        try {
            // getResult blocks until the request finishes and throws if it was cancelled or
            // failed, which sends control to the catch before AppState is touched.
            Bundle result = future.getResult();
            AppState.ensureInstance();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
