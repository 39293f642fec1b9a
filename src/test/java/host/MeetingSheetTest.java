package host;

import static host.Start.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.provider.CalendarContract;

import java.io.IOException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.autodetect.repo.AutoTuneRepository;
import app.meeting.sync.MeetingScheduler;
import com.vallevel.meetingautoprofilerepository.meeting_profiletune.MeetingProfileTest;
import com.vallevel.meetingautoprofilerepository.meeting_profiletune.MeetingReminderReceiver;
import com.vallevel.meetingautoprofilerepository.meeting_profiletune.MeetingSyncRequestReceiver;
import com.vallevel.meetingautoprofilerepository.meeting_profiletune.NativeMeetingsJob;
import com.vallevel.meetingautoprofilerepository.meeting_profiletune.model.MeetingProfileUserState;

/**
 * The meeting profile turned on in its sheet (calendar permission given) syncs the phone's
 * calendar and lists today's meetings there, refreshed when the sync is done; then a calendar change,
 * one meeting's switch, a reminder with the sheet closed and a reboot.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingSheetTest {

    static Fixtures.Billing billing;

    @BeforeClass
    public static void server() throws IOException {
        billing = new Fixtures.Billing();
        System.setProperty("rbt.server", billing.url());
    }

    /** Fires the app's calendar sync alarm, as Android does a second after it is set. */
    private static void syncAlarmGoesOff() throws Exception {
        AlarmManager alarms = RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            if (MeetingSyncRequestReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                alarms.cancel(alarm.operation);
                alarm.operation.send();
                return;
            }
        }
        throw new AssertionError("no calendar sync alarm");
    }

    @Test
    public void turningTheMeetingProfileOnListsTodaysMeetingsInItsSheet() throws Exception {
        Robolectric.setupContentProvider(MeetingProfileTest.Calendar.class, CalendarContract.AUTHORITY);
        Start start = new Start();
        String sheet = last(start.run(SetTuneJobsTest.LOGIN + "tap:tv_set_profile_tune@Meeting profile;wait:1500;"
                + "tap:tv_set_bottom_sheet;allow;tap:tv_set_bottom_sheet"));
        assertTrue(sheet, sheet.contains("[tv_set_bottom_sheet] Disable"));
        assertTrue("meeting profile on", new AutoTuneRepository(RuntimeEnvironment.getApplication()).isEnabled("meeting"));

        syncAlarmGoesOff();
        sheet = last(start.then("wait:3000"));
        assertTrue(sheet, sheet.contains("Set for all meetings today"));
        assertTrue(sheet, sheet.indexOf("Weekly review") > 0 && sheet.indexOf("Planning") > sheet.indexOf("Weekly review"));

        // The second meeting is renamed in the calendar; JobScheduler starts the calendar job for the change.
        Application app = RuntimeEnvironment.getApplication();
        MeetingProfileTest.Calendar.planning = "Planning, moved";
        Robolectric.buildService(NativeMeetingsJob.class).create().get().onStartJob(null);
        start.then("wait:3000");
        assertEquals("Planning, moved", new MeetingScheduler(app).findMeeting(app, "8").getEventTitle());
        assertNotNull("calendar job armed again", app.getSystemService(JobScheduler.class).getPendingJob(2));

        // That meeting's own switch turned off, and it stays off.
        start.then("tap:checkbox_meeting_schedule@Planning");
        assertEquals(0, new MeetingScheduler(app).findMeeting(app, "8").isScheduled());

        // With the sheet closed, the day's first reminder asks for a choice; all meetings chosen, it fires again
        // and buys the meeting tune for the meeting's play range (refused unpaid); the next reminder is not pushed back.
        start.then("tap:touch_outside");
        PendingIntent first = MeetingProfileTest.alarm(MeetingReminderReceiver.class, "7");
        PendingIntent second = MeetingProfileTest.alarm(MeetingReminderReceiver.class, "8");
        first.send();
        start.then("wait:1000");
        MeetingProfileUserState.updateUserMeetingState(app, MeetingProfileUserState.ALL_MEETINGS_IN_DAY);
        first.send();
        start.then("wait:3000");
        assertFalse("meeting tune purchase asked of the server", billing.asked.isEmpty());
        assertTrue(billing.asked.get(0), billing.asked.get(0).contains("1302") && billing.asked.get(0).contains("PLAYRANGE"));
        second.send();
        start.then("wait:1000");
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            assertFalse("next reminder pushed back", "8".equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("meeting_intent_extra")));
        }

        // A reboot clears the alarms; BOOT_COMPLETED sets the reminders again.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            alarms.cancel(alarm.operation);
        }
        start.then("broadcast:" + Intent.ACTION_BOOT_COMPLETED);
        assertNotNull(MeetingProfileTest.alarm(MeetingReminderReceiver.class, "8"));
    }
}
