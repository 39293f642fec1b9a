/*
 * Mirrors the device's phone contacts into raw contacts owned by the app's own account, each
 * carrying an extra label row. syncContacts loads the stored synced list into the shared static
 * syncedContacts and reads the phone rows. It asks getSyncOperation what to do for each row, then
 * deletes, inserts or does both through batch operations on the contacts provider.
 * getSyncOperation reads and changes syncedContacts and the store, so it needs the list loaded
 * first. Failures while reading rows or applying batches are printed and skipped rather than
 * thrown.
 */
package com.vallevel.rbt.baseline.contactsync;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import app.contactsync.ContactLinks;
import app.contactsync.ContactSyncStore;
import app.contactsync.SyncContact;

import com.vallevel.rbt.du.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Phone contacts sync util class
 */
public class ContactSyncUtil {

    /**
     * NO_ACTION has no case in the switch in syncContacts, so choosing it does nothing.
     */
    public enum ContactSynOperations {
        REMOVE_ADD, REMOVE, ADD, CHECK_ADD, NO_ACTION
    }

    /**
     * Working list of contacts already recorded in the store. It is refilled on each run of
     * syncContacts and extended by getSyncOperation as new rows are found.
     */
    public static List<SyncContact> syncedContacts;

    /**
     * sync the contacts with contact provider
     */
    public synchronized static void syncContacts(Context context) {
        // The method holds the class lock, so two sync runs cannot interleave their edits to
        // syncedContacts.
        syncedContacts = new ArrayList<>();

        // read from db all the authentic contacts
        if (ContactSyncStore.instance == null) {
            // Creates the store lazily when no instance exists yet. getSyncOperation repeats this
            // check because it is public and can be called on its own.
            ContactSyncStore.instance = new ContactSyncStore(context);
        }

        // This must be loaded before the loop, since getSyncOperation matches each phone row
        // against this list.
        syncedContacts = ContactSyncStore.instance.getAll();

        // read from android contacts provider
        List<SyncContact> contacts = readPhoneContacts(context);

        // go in loop and compare both records and update provider's contact
        for (int ctr = 0, size = contacts.size(); ctr < size; ctr++) {

            //check whether contact has been previously added or not

            SyncContact contact = contacts.get(ctr);

            // Deciding has side effects: it can raise a listed entry's status or add and save a
            // new contact, even when the result is NO_ACTION.
            ContactSynOperations operation = getSyncOperation(contact, context);

            switch (operation) {
                // Chosen when the row is under the app's account name and its listed entry already
                // has a positive status; the raw contact is deleted.
                case REMOVE:
                    deleteRawContact(context,contact);
                    break;
                case ADD:
                    insertRawContact(context, contact);
                    break;

                // Deletes first, then inserts, so the label row is rewritten with the current link
                // text; a failed delete is swallowed and the insert still runs.
                case REMOVE_ADD:
                    deleteRawContact(context, contact);
                    insertRawContact(context, contact);
                    break;

                case CHECK_ADD:

                    // Inserts only when linkText is null or empty.
                    if (!(contact.linkText != null && !contact.linkText.isEmpty())) {
                        insertRawContact(context, contact);
                    }
                    break;
            }
        }
    }

    /**
     * read phone contacts from android contact provider
     */
    public static List<SyncContact> readPhoneContacts(Context context) {
        // Load contacts
        List<SyncContact> result = new ArrayList<>();

        ContentResolver contentResolver = context.getContentResolver();
        // Queries phone-number rows rather than contacts, so a contact with two numbers yields two
        // SyncContacts. Only rows that have a number and whose raw contact has a null or Google
        // account type are returned, sorted by display name.
        Cursor cursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone
                        .CONTENT_URI,
                null, ContactsContract.CommonDataKinds.Phone
                        .HAS_PHONE_NUMBER + " > 0 AND (" + ContactsContract.RawContacts.ACCOUNT_TYPE + " IS NULL OR " + ContactsContract.RawContacts.ACCOUNT_TYPE + " = 'com.google')", null,
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");


        if (cursor != null) {
            // An empty result leaves the list empty; the cursor is still closed below.
            if (cursor.moveToFirst()) {
                do {
                    // Each row is read inside its own try, so a row that throws is printed and
                    // skipped while the loop goes on to the next.
                    try {
                        String rawContactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID));
                        String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
                        // Appending an empty string turns a null display name into the text "null"
                        // instead of null.
                        String name = cursor.getString
                                (cursor.getColumnIndex(ContactsContract
                                                .CommonDataKinds
                                                .Phone.DISPLAY_NAME)) + "";

                        String phoneNumber = cursor.getString
                                        (cursor.getColumnIndex
                                                (ContactsContract
                                                        .CommonDataKinds.Phone
                                                        .NUMBER));

                        // Only the account name is kept, not its type, so ownership checks later
                        // compare names alone.
                        String account_name = cursor.getString(cursor.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_NAME));

                        SyncContact syncContact = new SyncContact(rawContactId, contactId, name, phoneNumber, account_name, "");


                        result.add(syncContact);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } while (cursor.moveToNext());
            }
            // Closed only when the query returned a cursor; a null cursor gives an empty list.
            cursor.close();

        }
        return result;
    }


    /**
     * Deletes one raw contact by id, limited to rows whose account name is the app name. An id
     * that belongs to another account therefore matches nothing and deletes nothing.
     */
    public static void deleteRawContact(Context context, SyncContact contact) {
        ContentResolver contentResolver = context.getContentResolver();
        final ArrayList<ContentProviderOperation> operationList = new ArrayList<ContentProviderOperation>();

        ContentProviderOperation.Builder builder = ContentProviderOperation
                .newDelete(ContactsContract.RawContacts.CONTENT_URI);

        String where = ContactsContract.RawContacts._ID + "=?" + " AND " + ContactsContract.RawContacts.ACCOUNT_NAME + "=? ";

        String[] params = new String[]{contact.rawContactId, context.getString(R.string.app_name)};

        builder.withSelection(where, params);
        operationList.add(builder.build());

        try {
            // Any exception from the batch is printed and swallowed, so the caller never learns
            // whether a row was removed.
            contentResolver.applyBatch(ContactsContract.AUTHORITY, operationList)[0].count.intValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * get the sync operation according to given contact
     */
    public static ContactSynOperations getSyncOperation(SyncContact contact, Context context) {
        // Membership is decided by SyncContact.equals, which contains and indexOf use. Example: a
        // listed row under the app's account whose entry has status 0 gets that status raised to
        // 1. It then gets NO_ACTION if its label equals the current link text, and REMOVE_ADD
        // otherwise.
        if (syncedContacts.size() > 0 && syncedContacts.contains(contact)) {
            int indx = syncedContacts.indexOf(contact);
            SyncContact temp = syncedContacts.get(indx);

            // Only rows under the app's own account name are acted on; listed rows from any other
            // account get NO_ACTION.
            if (contact != null && contact.accountName != null && contact.accountName.contentEquals(context.getString(R.string.app_name))) {
                // A positive status means the entry was already counted, so the row is removed. A
                // zero status is raised to one in the shared list only, since the store is not
                // updated in this branch.
                if (temp.status > 0)
                    return ContactSynOperations.REMOVE;
                else
                    temp.status += 1;

                // existingLabel is the text currently on the row and linkText is what it should be
                // now; a missing or different label forces a rewrite.
                String existingLabel = ContactLinks.findLinkText(context, contact.contactId, contact.phoneNumber);
                String linkText = ContactLinks.getContactSyncLabel(context, contact.phoneNumber);

                if (existingLabel != null && existingLabel.contentEquals(linkText)) {
                    //all set,nothing to sync
                    return ContactSynOperations.NO_ACTION;
                } else {
                    // need to sync with link text
                    return ContactSynOperations.REMOVE_ADD;
                }
            } else
                //nothing to delete
                return ContactSynOperations.NO_ACTION;
        } else {
            // A new contact is marked synced, has its status raised by one and is added to both
            // the list and the store. Later rows in this run that equal it then take the first
            // branch.
            contact.synced = true;
            contact.status += 1;
            syncedContacts.add(contact);
            if (ContactSyncStore.instance == null) {
                ContactSyncStore.instance = new ContactSyncStore(context);
            }
            ContactSyncStore.instance.saveContact(contact);

            // A row already under the app's account is checked by label. A row from any other
            // account gets ADD, which inserts a copy of it under the app's account.
            if (contact.accountName != null && contact.accountName.contentEquals(context.getString(R.string.app_name))) {
                String existingLabel = ContactLinks.findLinkText(context, contact.contactId, contact.phoneNumber);
                String linkText = ContactLinks.getContactSyncLabel(context, contact.phoneNumber);
                if (existingLabel != null && existingLabel.contentEquals(linkText)) {
                    //all set,nothing to sync
                    return ContactSynOperations.NO_ACTION;
                } else
                    // need to sync with link text
                    return ContactSynOperations.REMOVE_ADD;
            } else
                //not linked by the app yet, add it
                return ContactSynOperations.ADD;
        }
    }

    /**
     * insert a new contact to the raw contact of the user
     */
    public static void insertRawContact(Context context, SyncContact contact) {
        // Builds one batch: a raw contact under the app's account, then a name row, a phone row
        // and a label row. The label row uses a MIME type made from the package name, with the
        // link text stored as both TYPE and LABEL.
        ContentResolver contentResolver = context.getContentResolver();

        ArrayList<ContentProviderOperation> contentProviderOperations = new ArrayList<>();
        contentProviderOperations.add(ContentProviderOperation
                .newInsert(withCallerIsSyncAdapter(ContactsContract.RawContacts.CONTENT_URI, true))
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME,
                        context.getString(R.string.app_name))
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE,
                        context.getPackageName())
                .withValue(ContactsContract.RawContacts.AGGREGATION_MODE,
                        ContactsContract.RawContacts.AGGREGATION_MODE_DEFAULT)
                .build());
        // Back reference 0 fills RAW_CONTACT_ID with the id produced by the first insert, so the
        // raw contact insert must stay first in the list.
        contentProviderOperations.add(ContentProviderOperation
                .newInsert(withCallerIsSyncAdapter(ContactsContract.Data.CONTENT_URI, true))
                .withValueBackReference(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
                        0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, contact.name)
                .build());

        contentProviderOperations.add(ContentProviderOperation
                .newInsert(withCallerIsSyncAdapter(ContactsContract.Data.CONTENT_URI, true))
                .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                        0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER, contact.phoneNumber)
                .build());

        // add synced contact label
        contentProviderOperations.add(ContentProviderOperation
                .newInsert(withCallerIsSyncAdapter(ContactsContract.Data.CONTENT_URI, true))
                .withValueBackReference(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
                        0)
                .withValue(ContactsContract.Data.MIMETYPE,
                        "vnd.android.cursor.item/" + context.getPackageName())
                .withValue(ContactsContract.CommonDataKinds.Phone.NUMBER,
                        contact.phoneNumber)
                .withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
                        ContactLinks.getContactSyncLabel(context, contact.phoneNumber))
                .withValue(ContactsContract.CommonDataKinds.Phone.LABEL,
                        ContactLinks.getContactSyncLabel(context, contact.phoneNumber))
                .build());


        try {
            // An exception is printed and swallowed, so a failed insert is not reported to
            // syncContacts.
            contentResolver.applyBatch(ContactsContract.AUTHORITY, contentProviderOperations);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * When b is true, appends caller_is_syncadapter=true, marking the writes as coming from a sync
     * adapter; when b is false, the uri is returned unchanged.
     */
    public static Uri withCallerIsSyncAdapter(Uri u, boolean b) {
        Uri.Builder builder = u.buildUpon();
        if (b) {
            return builder.appendQueryParameter("caller_is_syncadapter", "true")
                    .build();
        } else {
            return u;
        }
    }

}
