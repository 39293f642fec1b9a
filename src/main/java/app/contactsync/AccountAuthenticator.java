/*
 * Lets the system account manager create the app's credential-free account by sending it to
 * AuthenticatorActivity. Every other authenticator request is refused or answered trivially.
 */
package app.contactsync;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.vallevel.rbt.baseline.contactsync.AuthenticatorActivity;

/**
 * Authenticator of the app's own account type (the package name). The account carries no
 * credentials: it exists only so the contact sync adapter can own raw contacts. Adding one opens
 * AuthenticatorActivity, which creates it.
 */
public class AccountAuthenticator extends AbstractAccountAuthenticator {

    public Context context;

    public AccountAuthenticator(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                             String[] requiredFeatures, Bundle options) {
        // The requested type, token type, features and options are not read, so every add opens
        // the same activity.
        Intent intent = new Intent(context, AuthenticatorActivity.class);
        // Carries the response so the activity can return its result to the account manager.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response);
        Bundle bundle = new Bundle();
        // Returning an intent instead of an account lets the account manager start the activity
        // itself.
        bundle.putParcelable(AccountManager.KEY_INTENT, intent);
        return bundle;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
        // Property edits, tokens, token labels and credential updates all throw, because the
        // account holds no credentials to act on.
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
        // No credential check is made; null is returned instead of a result bundle.
        return null;
    }

    @Override
    public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                               Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                    Bundle options) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
        Bundle result = new Bundle();
        // Any feature list gets false, so a search for accounts with features never matches this
        // one.
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
        return result;
    }
}
