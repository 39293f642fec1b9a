/*
 * Looks up a phone number in the phone book on a background thread and hands a ContactModelDTO to
 * a ContactListener on the main thread. The result carries the given number and, when a match is
 * found, the contact's name and photo URI. A PhoneLookup query is tried first. If it returns no
 * row, the contact list from AppUtils, cached or freshly read, is searched instead.
 */
package app.image.circle;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import app.image.circle.AppUtils;

import com.vallevel.rbt.baseline.model.ContactModelDTO;

import java.util.List;

public class ContactLookupTask extends AsyncTask {
    public Context context;
    public ContactListener callback;
    public String phoneNumber;

    public ContactLookupTask(Context aContext, String number, ContactListener callback) {
        this.context = aContext;
        this.phoneNumber = number;
        this.callback = callback;
    }

    @Override
    public Object doInBackground(Object[] objects) {
        Cursor cursor = null;
        String number = null;
        // This object is returned in every case, so without permission, with a null number or
        // after an error, the callback still gets the number with no name.
        ContactModelDTO contact = new ContactModelDTO();
        contact.setMobileNumber(phoneNumber);
        //check if contact permission is enabled or not
        try {
            if (AppUtils.hasPermissions(context, PermissionConstants.contactPermissions)) {
                try {
                    if (phoneNumber != null) {
                        // The lookup uses the digits without leading zeros, encoded as one path
                        // segment of the PhoneLookup filter URI.
                        number = AppUtils.trimPhoneNumber(phoneNumber);
                        Uri rawUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
                        String[] PROJECTION = new String[]{
                                ContactsContract.PhoneLookup.DISPLAY_NAME,
                                ContactsContract.PhoneLookup.PHOTO_URI
                        };
                        String selection = ContactsContract.PhoneLookup.CONTENT_FILTER_URI + " LIKE ?";
                        String[] selectionArgs = new String[]{number};
                        ContentResolver cr = context.getContentResolver();

                        cursor = cr.query(rawUri, PROJECTION, selection, selectionArgs, null);
                        if (cursor != null) {
                            try {
                                // Only the first row is used when several contacts share the
                                // number.
                                if (cursor.moveToFirst()) {
                                    String displayName = cursor.getString(0);
                                    String strUri = cursor.getString(1);
                                    contact.setName(displayName);
                                    contact.setPhotoURI(strUri);
                                } else {
                                    // Unable to get information of contact using contactContract requestor
                                    // Hence fetch list of contacts from phone book and compare the numbers
                                    List<ContactModelDTO> contacts = AppUtils.getContactList(context);
                                    if (contacts != null) {
                                        for (ContactModelDTO contactDTO : contacts) {
                                            if (contactDTO.getMobileNumber().contains(number)) {
                                                contact.setName(contactDTO.getName());
                                                contact.setPhotoURI(contactDTO.getPhotoURI());
                                                break;
                                            }
                                        }

                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                // The cursor is closed whether or not reading it threw.
                                cursor.close();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return contact;
    }


    @Override
    public void onPostExecute(Object o) {
        // Runs on the main thread after doInBackground; a null callback drops the result.
        ContactModelDTO contact = (ContactModelDTO) o;
        super.onPostExecute(contact);
        if (callback != null) {
            callback.onContactSelected(contact);
        }
    }

    @Override
    public void onPreExecute() {
        super.onPreExecute();
    }

}
