/*
 * Keeps a local record of the contacts the contact sync has handled, as rows of the CONTACT_SYNC
 * table reached through one shared ContactSyncDatabase helper. The constructor creates that helper
 * only if its static instance is still unset, and every later store reuses it. getAll reads each
 * row back into a SyncContact, and saveContact inserts one row per call. Only the name, number,
 * synced flag and label are stored; ids, account and status are not.
 */
package app.contactsync;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.contactsync.storage.ContactSyncDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts already handled by the contact sync, kept in the CONTACT_SYNC table of
 * contact_sync.db.
 */
public class ContactSyncStore {
    public static ContactSyncStore instance;
    public ContactSyncDatabase database;

    public ContactSyncStore(Context context) {
        // Once ContactSyncDatabase.instance is set, the context passed here is ignored, so every
        // store shares the first helper.
        if (ContactSyncDatabase.instance == null) {
            ContactSyncDatabase.instance = new ContactSyncDatabase(context);
        }
        database = ContactSyncDatabase.instance;
    }

    /**
     * Stored contacts come back with status 0: status counts how often a contact is met during
     * one sync run.
     */
    public List<SyncContact> getAll() {
        List<SyncContact> contacts = new ArrayList<>();
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor cursor = db.query("CONTACT_SYNC", null, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                // rawContactId, contactId and accountName have no columns in this table and come
                // back null; equality still holds because it compares phone numbers only.
                SyncContact contact = new SyncContact(null, null,
                        cursor.getString(cursor.getColumnIndex("name")),
                        cursor.getString(cursor.getColumnIndex("phone_number")),
                        null,
                        cursor.getString(cursor.getColumnIndex("link_text")));
                // is_synced reads as true only when it holds 1; any other value gives false.
                contact.synced = cursor.getInt(cursor.getColumnIndex("is_synced")) == 1;
                contacts.add(contact);
            }
        } finally {
            cursor.close();
        }
        return contacts;
    }

    public long saveContact(SyncContact contact) {
        ContentValues values = new ContentValues();
        values.put("name", contact.name);
        values.put("phone_number", contact.phoneNumber);
        values.put("is_synced", contact.synced);
        values.put("link_text", contact.linkText);
        // insert returns the new row id, or -1 when the insert fails; nothing here checks for an
        // existing row, so saving the same number twice adds two rows.
        return database.getWritableDatabase().insert("CONTACT_SYNC", null, values);
    }
}
