/*
 * Event-bus message whose type string selects the handling; callers set meeting and a time in
 * milliseconds when the type needs them.
 */
package app.meeting.model;

import com.vallevel.meetingautoprofilerepository.meeting_profiletune.model.MeetingsModel;

public class MeetingEvent {

  public String type;
  public MeetingsModel meeting;
  public long time;

  public MeetingEvent(String type) {
    this.type = type;
  }
}
