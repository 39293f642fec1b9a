/*
 * Holds two separate meeting lists, upcoming and past, with no logic.
 */
package app.meeting.model;

import com.vallevel.meetingautoprofilerepository.meeting_profiletune.model.MeetingsModel;

import java.util.List;

public class MeetingLists {

  public List<MeetingsModel> upcomingMeetings;
  public List<MeetingsModel> pastMeetings;
}
