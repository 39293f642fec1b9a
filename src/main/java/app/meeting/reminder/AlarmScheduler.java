package app.meeting.reminder;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

public class AlarmScheduler {
    public static Context context;

    /**
     * Schedules alarm for meeting
     * @param context application context
     * @param intent pending intent with meeting data
     * @param time time at which alarm should be set
     */
    @SuppressLint("NewApi")
    public static void scheduleAlarm(Context context, PendingIntent intent, long time) {
        // The context is stored statically even when it is null. A null context skips scheduling
        // without any error.
        AlarmScheduler.context = context;

        if (AlarmScheduler.context != null) {
            AlarmManager alarmMgr = (AlarmManager) AlarmScheduler.context.getSystemService(Context.ALARM_SERVICE);

            // Below API 23 plain set() is used. From Marshmallow on, setExactAndAllowWhileIdle
            // fires at the exact time even while the device is idle in Doze.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
                alarmMgr.set(AlarmManager.RTC_WAKEUP, time,
                        intent);
            else
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time,
                        intent);
        }
    }
}
