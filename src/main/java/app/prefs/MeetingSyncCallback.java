/*
 * Runs after a meeting sync call succeeds. It reads the song id tagged "meeting" from the auto
 * profile tunes table and applies it through the repository, clears the tune flag of each meeting
 * in the stored update list, and then settles the reminder state. Static flags on MeetingsAdapter
 * and MeetingFlags decide whether the meeting day is disabled, and both end up false. A failure
 * changes nothing.
 */
package app.prefs;

import android.database.Cursor;

import app.activity.adapter.MeetingsAdapter;
import app.autodetect.db.AutoDetectDbManager;
import app.autodetect.repo.AutoTuneRepository;
import app.meeting.db.MeetingDao;
import app.meeting.prefs.MeetingPrefs;
import app.meeting.reminder.MeetingFlags;
import app.meeting.reminder.MeetingReminders;
import app.meeting.sync.MeetingScheduler;
import app.net.callback.ResultCallback;

import com.vallevel.meetingautoprofilerepository.meeting_profiletune.model.MeetingsModel;
import com.vallevel.rbt.baseline.application.RbtConnector;

import java.util.ArrayList;

public class MeetingSyncCallback implements ResultCallback {

    public final RbtConnector connector;
    public final AutoTuneRepository dbProvider;

    public MeetingSyncCallback(RbtConnector connector, AutoTuneRepository dbProvider) {
        this.connector = connector;
        this.dbProvider = dbProvider;
    }

    @Override
    public void onSuccess(Object o) {
        String meetingsTune = null;
        String s = (String) o ;
        final String SELECT_SONG_ID = "select * from auto_profile_tunes where tag = ?";
        // The tag is passed as a bound query argument; dbHelper must be an AutoDetectDbManager or
        // the cast throws.
        Cursor autoDtMeetingTune = ((AutoDetectDbManager) dbProvider.dbHelper).readableDatabase().rawQuery(SELECT_SONG_ID,new String[]{"meeting"});
        // the song id of the last matching row is used
        if (autoDtMeetingTune != null && autoDtMeetingTune.getCount() > 0) {
            while (autoDtMeetingTune.moveToNext()) {
                meetingsTune =autoDtMeetingTune.getString(autoDtMeetingTune.getColumnIndex("song_id"));
            }
        }
        // The cursor is closed once it has been read; with no matching rows meetingsTune stays
        // null and null goes to setTuneWithReference.
        if (autoDtMeetingTune != null) {
            autoDtMeetingTune.close();
        }
        dbProvider.setTuneWithReference(meetingsTune,false,null);

        // The scheduler's static context is set first, since the DAO, the prefs and the reminder
        // calls below all take it.
        MeetingScheduler.appContext = connector.context;
        MeetingDao meetDao = new MeetingDao(MeetingScheduler.appContext);
        boolean activeMeetings = MeetingsAdapter.reminderSet;
        // The double cast turns the stored list into a list of MeetingsModel without checking
        // element types; a null list skips the loop.
        ArrayList<MeetingsModel> upcomingUpdatedMeetings = (ArrayList<MeetingsModel>) (ArrayList) MeetingPrefs.getInstance(MeetingScheduler.appContext).getList("meetings_list_needs_to_be_update");
        if (upcomingUpdatedMeetings != null) {
            for (MeetingsModel meetingsModel : upcomingUpdatedMeetings) {
                // Sets the tune flag to 0 for each meeting's instance id.
                meetDao.updateTuneFlag(MeetingScheduler.appContext, meetingsModel.getIntanceId(), 0);
            }
        }
        // The meeting day is disabled only when neither flag is set; otherwise enabled is cleared
        // instead. For example, reminderSet false and enabled true clears enabled and keeps the
        // day.
        if (!activeMeetings && !MeetingFlags.enabled) {
            MeetingReminders.disableMeetingDay(MeetingScheduler.appContext);
        }
        else{
            MeetingFlags.enabled = false;
        }

        // Checked after the branch above, so enabled is already false here; when reminderSet was
        // true it is reset now, leaving both flags false in every case.
        if (MeetingsAdapter.reminderSet || MeetingFlags.enabled) {
            MeetingsAdapter.reminderSet = false;
        }
    }

    /**
     * A failed sync leaves the database, the flags and the reminders as they were.
     */
    @Override
    public void onFailure(String errorMsg) {

    }
}
