/*
 * Registers a fake phone book with one contact, then scripts the app through login, the Profile
 * tab and the contact-sync switch. It checks that the app's account asked for a contacts sync and
 * was marked syncable. It then creates SyncService and calls its adapter's onPerformSync directly,
 * the way the system's sync manager would. After the sync, the app's ContactSyncStore must hold
 * one entry and the fake provider must have received at least one insert.
 */
package com.vallevel.rbt.baseline.contactsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SyncResult;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import app.contactsync.ContactSyncStore;
import app.image.circle.AppUtils;
import host.Start;
import stub.server.RbtServer;

/**
 * The Profile tab's contact-sync switch adds the app's account and asks for a contacts sync;
 * the sync, run as the system's sync manager runs it, labels the phone-book contact.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactSyncTest {

    /** The phone book: one contact, and the rows the app writes into it. */
    public static final class Contacts extends ContentProvider {
        /**
         * Static, so inserts are recorded whichever provider instance receives them. The list is
         * never cleared between tests.
         */
        static final List<Uri> written = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The columns are fixed whatever projection is asked for, so the app reads by these
            // names.
            String[] columns = {ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID, ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.RawContacts.ACCOUNT_NAME, ContactsContract.CommonDataKinds.Phone.LABEL};
            MatrixCursor rows = new MatrixCursor(columns);
            // Only the phone-data URI returns the one contact. Every other query gets an empty
            // cursor with the same columns.
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                // The account name and label are null, so the contact starts without the app's
                // account and without a label.
                rows.addRow(new Object[]{"11", "21", "Sara", "0507654321", null, null});
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Each inserted URI is recorded. The returned URI ends in the running count, so the
            // first insert returns "<uri>/1" and the second "<uri>/2".
            written.add(uri);
            return Uri.withAppendedPath(uri, String.valueOf(written.size()));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @BeforeClass
    public static void server() throws java.io.IOException {
        // Starts a server only if no earlier test class in this JVM has already set one.
        if (System.getProperty("rbt.server") == null) {
            System.setProperty("rbt.server", RbtServer.start(0).url());
        }
    }

    @Test
    public void switchOnSyncsAndLabelsContacts() throws Exception {
        // Binds the fake provider to the contacts authority before the app starts, so every
        // contacts query the app makes reaches it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        Application app = RuntimeEnvironment.getApplication();
        // The system reads the app's authenticator from AuthenticationService's descriptor.
        shadowOf(AccountManager.get(app)).addAuthenticator(app.getPackageName());
        // After login the script opens Profile and turns the contact-sync switch on; the second
        // "allow" answers the permission prompt the switch raises.
        new Start().run("allow;tap:tv_language_selection;tap:view;tap:tv_login;"
                + "type:et_mobile_bottom_sheet_registration=0501234567;otp:et_otp_bottom_sheet_registration;wait:3000;"
                + "tap:action_profile;tap:labeled_switch_contact_sync;allow;wait:1000");

        // The account type is the package name, which matches the authenticator added above.
        Account account = new Account(AppUtils.getAccountName(app), app.getPackageName());
        // Robolectric's resolver records sync requests per account and authority; null means none
        // were made.
        ShadowContentResolver.Status sync = ShadowContentResolver.getStatus(account, ContactsContract.AUTHORITY);
        assertTrue("contacts sync requested", sync != null && sync.syncRequests > 0);
        assertEquals(1, ContentResolver.getIsSyncable(account, ContactsContract.AUTHORITY));

        // The adapter is read from a static field, so the service has to be created before
        // onPerformSync can be called. The provider client is null.
        Robolectric.buildService(SyncService.class).create();
        SyncService.syncAdapter.onPerformSync(account, new Bundle(), ContactsContract.AUTHORITY, null, new SyncResult());

        // One stored entry for the one contact the provider returns.
        assertEquals(1, ContactSyncStore.instance.getAll().size());
        assertTrue("raw contact written", !Contacts.written.isEmpty());
    }
}
