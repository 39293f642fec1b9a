/*
 * Inserts one slot row straight into DIGITAL_STAR_COPY_TIME_SLOT and asks TimeSlotDao whether the
 * slot is open at times inside and outside it, for each call direction. A bare time value outside
 * the slot is then checked with isValidTime.
 */
package app.tallavel.db;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A call counts towards the copy offer only inside a configured slot, once per direction. */
@RunWith(RobolectricTestRunner.class)
public class TimeSlotDaoTest {

    /**
     * Only the hour and minute are set; the date and seconds stay at the current time.
     */
    private static Calendar at(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        return c;
    }

    @Test
    public void slotIsOpenInsideItsRangeUntilThatDirectionIsCounted() {
        Context context = RuntimeEnvironment.getApplication();
        SQLiteDatabase db = DbHelper.getInstance(context).getWritableDatabase();
        // RbtConnector.syncTallaVelSlots stores a slot's start in slot_upper_time and its end in slot_lower_time.
        ContentValues slot = new ContentValues();
        // The slot runs from 900 to 1100, and the assertions place 10:30 inside it and 11:30
        // outside.
        slot.put("slot_upper_time", 900L);
        slot.put("slot_lower_time", 1100L);
        // With out_call_count at 0 and in_call_count at 1, the assertions expect "caller" to be
        // open and "called" to be closed at the same moment.
        slot.put("out_call_count", 0);
        slot.put("in_call_count", 1);
        db.insert("DIGITAL_STAR_COPY_TIME_SLOT", null, slot);

        TimeSlotDao dao = new TimeSlotDao(context);
        assertTrue(dao.isSlotOpen(at(10, 30), "caller"));
        assertFalse(dao.isSlotOpen(at(10, 30), "called"));
        assertFalse(dao.isSlotOpen(at(11, 30), "caller"));
        // 1260 lies outside the 900 to 1100 range, so it is not a valid time.
        assertFalse(dao.isValidTime(1260));
    }
}
