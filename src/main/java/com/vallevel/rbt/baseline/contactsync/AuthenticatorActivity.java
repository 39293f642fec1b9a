/*
 * Adds an account named after the app, with the package name as its type. It turns on automatic
 * and periodic contacts sync for that account, returns the account details as the authenticator
 * result and closes at once. ContactSyncUtil writes and deletes raw contacts under this same
 * account name and type, so the two must stay in step.
 */
package com.vallevel.rbt.baseline.contactsync;

import android.accounts.Account;
import android.accounts.AccountAuthenticatorActivity;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.provider.ContactsContract;

import com.vallevel.rbt.du.R;

/**
 * Registers the app's sync account for contacts and finishes right away.
 */
public class AuthenticatorActivity extends AccountAuthenticatorActivity {

    public AccountManager accountManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final Intent res = new Intent();

        res.putExtra(AccountManager.KEY_ACCOUNT_NAME, getString(R.string.app_name));
        res.putExtra(AccountManager.KEY_ACCOUNT_TYPE, getPackageName());
        res.putExtra(AccountManager.KEY_AUTHTOKEN, "12345");
        final Account account = new Account(getString(R.string.app_name), getPackageName());

        accountManager = AccountManager.get(this);
        accountManager.addAccountExplicitly(account, null, null);

        ContentResolver.setSyncAutomatically(account, ContactsContract.AUTHORITY, true);
        // periodic sync every 12 hours (value in seconds)
        ContentResolver.addPeriodicSync(account, ContactsContract.AUTHORITY, Bundle.EMPTY, 43200L);
        ContentResolver.setIsSyncable(account, ContactsContract.AUTHORITY, 1);

        // Both results must be set before finish so the account manager and the caller receive
        // them.
        setAccountAuthenticatorResult(res.getExtras());
        setResult(RESULT_OK, res);
        finish();

    }
}
