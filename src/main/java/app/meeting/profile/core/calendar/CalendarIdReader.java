package app.meeting.profile.core.calendar;

import android.content.Context;
import android.database.Cursor;
import android.provider.CalendarContract;

/**
 * Lists the device calendars whose events are shown to the user.
 */
public class CalendarIdReader {

    public Context context;

    public CalendarIdReader(Context context) {
        this.context = context;
    }

    /**
     * One row per visible calendar, holding only its _id. Null when the provider is missing.
     */
    public Cursor getCalendars() {
        return context.getContentResolver().query(CalendarContract.Calendars.CONTENT_URI,
                new String[]{CalendarContract.Calendars._ID},
                CalendarContract.Calendars.VISIBLE + " = 1",
                null,
                null);
    }
}
