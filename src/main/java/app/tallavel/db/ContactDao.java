/*
 * Answers whether a phone number may trigger an event today, using the contacts table. A number is
 * eligible when no row matches it, or when its matching rows do not mark it as shown today.
 * contactExists and isShownToday both cut numbers longer than ten characters to their last ten
 * before querying, but isContactEligible runs its own extra query on the untrimmed number. Each
 * method reassigns the shared database field from the DbHelper singleton before querying.
 */
package app.tallavel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;

import app.util.date.DateText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ContactDao implements DataAccess.ContactAccess {

    public SQLiteDatabase database;

    public static final DateText log = new DateText(ContactDao.class.getSimpleName());

    /**
     * Static and reassigned by every constructor, but getInstance returns the same singleton, so
     * the value does not change after the first call.
     */
    public static DbHelper dbHelper;

    public ContactDao(Context context) {
        dbHelper = DbHelper.getInstance(context);
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss text in the default locale and time zone. On a parse failure it
     * prints the trace and returns 0, the epoch, which DateUtils.isToday reports as not today.
     */
    public static long parseDateMillis(String strDate)
    {
        long milliseconds = 0;
        try {
            final java.util.Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(strDate);
            milliseconds = date.getTime();
            System.out.println("Date in milli :: " + milliseconds);

        } catch (ParseException e) {
            e.printStackTrace();
        }


        return milliseconds;
    }

    public SQLiteDatabase openDatabase() throws SQLException {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        return db;
    }

    public final boolean contactExists(String contactNumber){
        StringBuilder builder = new StringBuilder(" checkContact:");
        builder.append("number before trim:").append(contactNumber);
        boolean isExisting = false;
        database = openDatabase();
        // Keeps the last ten characters, so "+911234567890" becomes "1234567890" and a prefixed
        // number can match a row stored as ten digits.
        if(contactNumber.length()>10)
            contactNumber = contactNumber.substring(contactNumber.length()-10,contactNumber.length());
        String afterTrim = " checkContact:number after trim:" + contactNumber;
        String[] selectionArgs = {contactNumber};
        Cursor cursor = database.query("DIGITAL_STAR_COPY_CALL_CONTACTS",null,"contact_number = ?",selectionArgs,null,null,null);
        // moveToFirst is true only when at least one row matched.
        if(cursor != null && cursor.moveToFirst()){
            isExisting = true;
        }
        if(cursor!=null){
            cursor.close();
        }
        return isExisting;
    }

    public boolean isContactEligible(String contactNumber){

        //Eligible contact- either not in db or in db but not showed today
        new StringBuilder("checkIfContactExists:").append(contactExists(contactNumber)).append("   checkDateForExistingContact:").append(isShownToday(contactNumber)).toString();

        boolean isEligible = false;

        // A number with no row is eligible at once; otherwise it is eligible only if isShownToday
        // is false.
        if(!contactExists(contactNumber)){
            isEligible = true;
        }else if(!isShownToday(contactNumber)){
            isEligible = true;
        }

        database = openDatabase();
        String[] selectionArgs = {contactNumber};
        // This query uses the untrimmed number, and its loop only reads columns; it never changes
        // isEligible.
        Cursor cursor = database.query("DIGITAL_STAR_COPY_CALL_CONTACTS",null,"contact_number = ?",selectionArgs,null,null,null);
        if(cursor != null ) {

            while (cursor.moveToNext()) {
                new StringBuilder("values db ").append(cursor.getString(cursor.getColumnIndex("contact_number"))).toString();
                new StringBuilder("values db ").append(cursor.getString(cursor.getColumnIndex("_shown"))).toString();
                new StringBuilder("values db ").append(cursor.getString(cursor.getColumnIndex("time"))).toString();
            }
            cursor.close();
        }


        return isEligible;
    }

    public final boolean isShownToday(String contactNumber){
        StringBuilder sb = new StringBuilder("checkDate:");
        sb.append("number before trim:").append(contactNumber);
        database = openDatabase();
        if(contactNumber.length()>10)
            contactNumber = contactNumber.substring(contactNumber.length()-10,contactNumber.length());
        String afterTrim = " checkDate:number after trim:" + contactNumber;
        String[] selectionArgs = {contactNumber};
        String timeStamp = null;
        Cursor cursor = database.query("DIGITAL_STAR_COPY_CALL_CONTACTS",null,"contact_number = ?",selectionArgs,null,null,null);
        boolean _isShowed = false;
        if(cursor != null && cursor.getCount()>0){
            // When several rows match, each pass overwrites timeStamp and _isShowed, so the last
            // row's values decide the result.
            while(cursor.moveToNext()){
                timeStamp = cursor.getString(cursor.getColumnIndex("time"));
                int i = cursor.getInt(cursor.getColumnIndex("_shown"));
                // Only _shown equal to 1 counts as shown; any other value counts as not shown.
                if(i == 1){
                    _isShowed = true;
                } else {
                    _isShowed = false;
                }
            }
        }

        boolean shownToday = false;
        try {

            // Three things must all hold: the time text is non-blank, it parses to a moment that
            // falls today, and the last row is flagged shown. A row flagged shown yesterday
            // therefore counts as not shown today.
            if ((timeStamp!=null) && !(timeStamp.trim() == null) &&!(timeStamp.trim().isEmpty()) && DateUtils.isToday(ContactDao.parseDateMillis(timeStamp)) && _isShowed) {
                shownToday = true;
            }
        }
        catch(NumberFormatException nfe) {
            nfe.printStackTrace();
        }
        if(cursor!=null){
            cursor.close();
        }
        return shownToday;
    }

}
