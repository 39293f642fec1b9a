/*
 * Formats dates through shared SimpleDateFormat instances, locking each one while formatting
 * because SimpleDateFormat is not thread-safe.
 */
package app.util.date;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {

    public static SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private static final SimpleDateFormat utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.getDefault());
    public static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private static final SimpleDateFormat displayFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    /**
     * @return Date and Time in format yyyy-MM-dd HH:mm:ss
     */
    public static String now() {
        Date date = new Date();
        // Uses the default time zone and a 24-hour clock (HH).
        synchronized (dateTimeFormat) {
            return dateTimeFormat.format(date);
        }
    }
    
    public static String formatDate(Date date) {
        // The lock keeps concurrent calls from corrupting the formatter's internal calendar state.
        synchronized (dateFormat) {
            return dateFormat.format(date);
        }
    }
}
