package app.tallavel.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

public class TimeSlotDao implements DataAccess {

    public Context context;

    public TimeSlotDao(Context context) {
        this.context = context;
    }

    /**
     * Checks whether a time slot matches the given time and has no calls of this type counted yet.
     */
    public boolean isSlotOpen(Calendar calendar, String callType){

        SQLiteDatabase db = DbHelper.getInstance(context).getWritableDatabase();

        // Encodes the time as HHmm for comparison with the slot columns; 14:05 becomes 1405.
        long timeInNumber = calendar.get(Calendar.HOUR_OF_DAY)*100 + calendar.get(Calendar.MINUTE);

        String query = "slot_lower_time" + " >= " + timeInNumber + " AND "
                + "slot_upper_time" + " <= " + timeInNumber + " AND ";

        // "called" calls are counted in in_call_count and every other type in out_call_count, so
        // each type has its own counter.
        if(callType.contentEquals("called")){
            query += " in_call_count";
        }else{
            query += " out_call_count";
        }

        query += " = 0";

        Cursor cursor = db.query("DIGITAL_STAR_COPY_TIME_SLOT",null,query,null,null,null,null);
        // The slot counts as open if at least one row matches.
        boolean slotOpen = cursor.moveToFirst();
        cursor.close();

        return slotOpen;
    }

    /**
     * Checks that the value is a valid time in HHmm form.
     */
    public boolean isValidTime(long time){
        // Both the range check and the per-part checks must pass; 1260 fails because its minutes
        // part is 60.
        return time >= 0 && time <= 2359 && time%100<=59 && time/100<=23;
    }
}
