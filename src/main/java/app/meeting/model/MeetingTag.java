/*
 * Plain holder for one text label, with no behavior.
 */
package app.meeting.model;

public class MeetingTag {

  public String label;
}
