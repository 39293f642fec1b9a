package com.vallevel.meetingautoprofilerepository.meeting_profiletune;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.Application;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.autodetect.repo.AutoTuneRepository;
import app.meeting.reminder.MeetingReminders;
import app.meeting.sync.MeetingApplication;
import app.meeting.sync.SyncCallback;
import host.Fixtures;
import host.Start;

import com.vallevel.meetingautoprofilerepository.meeting_profiletune.model.MeetingProfileUserState;
import com.vallevel.rbt.baseline.application.BaselineApplication;

/**
 * With the meeting profile on for every meeting of the day, a meeting in the phone's
 * calendar is synced, its reminder alarm arms, and when it fires the meeting tune is bought for the
 * meeting; the server takes no payment, so the purchase waits for consent.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingProfileTest {

    /** The phone's calendar: one visible calendar with meetings 3 and 10 minutes from now, 30 minutes each. */
    public static final class Calendar extends Fixtures.Provider {
        static final long BEGIN = System.currentTimeMillis() + 3 * 60_000L;
        /** The second meeting's title, as the phone's calendar app last saved it. */
        public static String planning = "Planning";

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(projection);
            if (uri.toString().startsWith(CalendarContract.Calendars.CONTENT_URI.toString())) {
                rows.addRow(new Object[]{"1"});
            } else if (uri.toString().startsWith(CalendarContract.Instances.CONTENT_URI.toString())) {
                rows.addRow(new Object[]{"7", "70", "1", "Weekly review", "Room 2", BEGIN, BEGIN + 30 * 60_000L, 0});
                rows.addRow(new Object[]{"8", "80", "1", planning, "Room 3", BEGIN + 7 * 60_000L, BEGIN + 37 * 60_000L, 0});
            }
            return rows;
        }
    }

    static Fixtures.Billing billing;

    @BeforeClass
    public static void server() throws java.io.IOException {
        billing = new Fixtures.Billing();
        System.setProperty("rbt.server", billing.url());
    }

    /** The alarm set for the given receiver (and meeting, where one is named), once the app has set it. */
    public static android.app.PendingIntent alarm(Class<?> receiver, String meeting) throws Exception {
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        for (int i = 0; i < 200; i++) {
            for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
                android.content.Intent intent = shadowOf(alarm.operation).getSavedIntent();
                if (receiver.getName().equals(intent.getComponent().getClassName())
                        && (meeting == null || meeting.equals(intent.getStringExtra("meeting_intent_extra")))) {
                    alarms.cancel(alarm.operation);
                    return alarm.operation;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        throw new AssertionError("no alarm for " + receiver.getSimpleName());
    }

    @Test
    public void meetingReminderBuysMeetingTuneRefusedUnpaid() throws Exception {
        Robolectric.setupContentProvider(Calendar.class, CalendarContract.AUTHORITY);
        new Start().run("allow;tap:tv_language_selection;tap:view;tap:tv_login;"
                + "type:et_mobile_bottom_sheet_registration=0501234567;otp:et_otp_bottom_sheet_registration;wait:3000");
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR);

        // What the meeting-profile sheet does when the user turns the meeting profile on.
        new AutoTuneRepository(app).setEnabled("meeting", true);
        BaselineApplication.instance.registerMeetingNotifications(new SyncCallback() {
            @Override
            public void onHit() {
            }

            @Override
            public void onUpdate() {
            }
        });
        alarm(MeetingSyncRequestReceiver.class, null).send();
        android.app.PendingIntent first = alarm(MeetingReminderReceiver.class, "7");
        android.app.PendingIntent second = alarm(MeetingReminderReceiver.class, "8");
        // The app's process has ended by the time a reminder fires; its in-memory bus and listener with it.
        MeetingApplication.listener = null;
        MeetingReminders.eventBus = null;

        // The day's first reminder asks the user to choose (notification 105)...
        first.send();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        for (int i = 0; i < 100 && shadowOf(notifications).getNotification(105) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertNotNull("meeting notification", shadowOf(notifications).getNotification(105));
        // ...who sets the tune for all meetings of the day, as the meeting sheet records it.
        MeetingProfileUserState.updateUserMeetingState(app, MeetingProfileUserState.ALL_MEETINGS_IN_DAY);
        second.send();

        for (int i = 0; i < 200 && billing.asked.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertFalse("meeting tune purchase asked of the server", billing.asked.isEmpty());
        assertTrue("the meeting tune", billing.asked.get(0).contains("1302"));
    }
}
