package host;

import static host.Start.last;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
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
import com.vallevel.meetingautoprofilerepository.meeting_profiletune.MeetingProfileTest;
import com.vallevel.meetingautoprofilerepository.meeting_profiletune.MeetingSyncRequestReceiver;

/**
 * J35: the meeting profile turned on in its sheet (calendar permission given) syncs the phone's
 * calendar and lists today's meetings there, refreshed when the sync is done.
 */
@RunWith(RobolectricTestRunner.class)
public class MeetingSheetTest {

    @BeforeClass
    public static void server() throws IOException {
        Start.server();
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
    }
}
