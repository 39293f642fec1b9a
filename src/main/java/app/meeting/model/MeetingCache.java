/*
 * Holds static meeting state: building an instance stores the context here and in ContextHolder,
 * creates MeetingDao objects from it and sets initialized, while the two meeting lists belong to
 * each instance and start null.
 */
package app.meeting.model;

import android.content.Context;

import app.meeting.db.MeetingDao;
import app.meeting.util.ContextHolder;

import com.vallevel.meetingautoprofilerepository.meeting_profiletune.model.MeetingsModel;

import java.util.List;

public class MeetingCache {

  public MeetingCache(Context context) {
    MeetingCache.context = context;
    new MeetingDao(context);
    ContextHolder.context = context;
    new MeetingDao(ContextHolder.context);
    initialized = true;
  }

  public static boolean initialized;
  public static Context context;
  /**
   * Whether the meeting profile switch is on: the stored all-meetings-in-day reminder.
   */
  public static boolean meetingToggleState;

  public List<MeetingsModel> meetings;
  public List<MeetingsModel> pendingMeetings;
}
