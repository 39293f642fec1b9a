package app.contactsync;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.vallevel.rbt.du.R;

/**
 * The link row the contact sync adds to a phone-book contact: a data row of the app's own MIME
 * type (vnd.android.cursor.item/ + package name) holding the number and a label.
 */
public class ContactLinks {

    /**
     * The label stored on the contact's link row for this number, or null when it has none.
     */
    public static String findLinkText(Context context, String contactId, String phoneNumber) {
        if (contactId == null || phoneNumber == null) {
            return null;
        }
        Cursor cursor = context.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.LABEL},
                ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ? AND "
                        + ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?",
                new String[]{contactId, "vnd.android.cursor.item/" + context.getPackageName(), phoneNumber},
                null);
        if (cursor == null) {
            return null;
        }
        String linkText = null;
        try {
            if (cursor.moveToFirst()) {
                linkText = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }
        return linkText;
    }

    /**
     * The label the link row for this number should carry: the app name and the number.
     */
    public static String getContactSyncLabel(Context context, String phoneNumber) {
        return context.getString(R.string.app_name) + " " + phoneNumber;
    }
}
