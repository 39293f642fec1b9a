package app.contactsync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import app.image.circle.PermissionConstants;
import app.image.circle.AppUtils;

import com.vallevel.rbt.baseline.contactsync.ContactSyncUtil;

/**
 * Sync adapter for the contacts authority: each sync the system runs labels the phone-book
 * contacts through ContactSyncUtil, on the adapter's own background thread.
 */
public class ContactSyncAdapter extends AbstractThreadedSyncAdapter {

    public ContactSyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider,
                              SyncResult syncResult) {
        if (AppUtils.hasPermissions(getContext(), PermissionConstants.contactPermissions)) {
            ContactSyncUtil.syncContacts(getContext());
        }
    }
}
