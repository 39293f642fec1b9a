package app.meeting.profile.core.calendar;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class ContextHolder {

    /**
     * Reads the first column of every row as an id and closes the cursor. A null cursor gives an
     * empty list.
     */
    public static List<String> toIdList(Cursor cursor) {
        List<String> ids = new ArrayList<>();
        if (cursor == null) {
            return ids;
        }
        try {
            while (cursor.moveToNext()) {
                ids.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        return ids;
    }
}
