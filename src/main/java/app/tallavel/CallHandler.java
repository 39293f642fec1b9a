/*
 * Decides, for each detected call, whether the listener's event fires. handleCall first zeroes
 * both call counters in every time-slot row when the day stored in shared preferences differs from
 * today, then stores today's date. It then asks TimeSlotDao whether a slot covering the call time
 * still has a zero counter for this call type, and asks ContactDao whether the number is eligible.
 * Only when both checks pass does it call the listener's onEvent; otherwise it calls onCallEnded.
 */
package app.tallavel;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import app.tallavel.db.ContactDao;
import app.tallavel.db.DataAccess;
import app.tallavel.db.DbHelper;
import app.tallavel.db.TimeSlotDao;
import app.tallavel.event.CallEventListener;
import app.tallavel.prefs.PrefsStore;
import app.util.date.DateFormatter;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CallHandler implements CallRecorder {

    public DataAccess timeSlotDao;
    public DataAccess.ContactAccess contactDao;

    public Context context;
    
    static SimpleDateFormat CALL_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public CallHandler(Context context){
        this.context = context;
        timeSlotDao = new TimeSlotDao(context);
        contactDao = new ContactDao(context);
    }

    @Override
    public boolean handleCall(String callType, String callerNumber, String msisdn, Calendar calendar, CallEventListener eventListener) {

        String last_call_time = PrefsStore.getInstance(context).prefs.getString("last_call_time","");
        String current_date = DateFormatter.formatDate(new Date());

        // A stored day that differs from today's formatted date restarts the counters before any
        // slot check runs.
        if(!current_date.contentEquals(last_call_time)){
            // New day: reset the call counters of all time slots
            SQLiteDatabase db = DbHelper.getInstance(context).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("in_call_count", 0);
            values.put("out_call_count", 0);
            // A null where clause updates every row in the table.
            db.update("DIGITAL_STAR_COPY_TIME_SLOT", values, null, null);
        }

        // The date is written after the reset check, so later calls on the same day skip the
        // reset.
        SharedPreferences.Editor editor = PrefsStore.getInstance(context).prefs.edit();
        editor.putString("last_call_time", current_date);
        editor.apply();

        String callLog = callerNumber+"msisdn: "+msisdn;


        StringBuilder validity = new StringBuilder();
        validity.append(((TimeSlotDao) timeSlotDao).isSlotOpen(calendar, callType)).append(" ").append(((ContactDao) contactDao).isContactEligible(callerNumber));

        if(((TimeSlotDao) timeSlotDao).isSlotOpen(calendar, callType) && ((ContactDao) contactDao).isContactEligible(callerNumber)) {

            String msisdnWithStdCode = msisdn;
            String msisdnWithoutStdCode = callerNumber;

            // For "called", msisdn is passed as the std-code number and callerNumber as the plain
            // one; for every other type the two are swapped.
            if(!callType.contentEquals("called")){
                msisdnWithoutStdCode = msisdn;
                msisdnWithStdCode = callerNumber;
            }

            if(eventListener != null) {
                eventListener.onEvent(msisdnWithoutStdCode, msisdnWithStdCode, callType);
            }
        }else{
            // Either check failing ends the call through the listener instead of raising an event.
            eventListener.onCallEnded();
        }

        // The result is false on every path, whatever the outcome.
        return false;
    }
}
