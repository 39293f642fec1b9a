/*
 * Plain pair of a string key and a string value.
 */
package app.meeting.model;

public class MeetingKeyValue {

  public String key;
  public String value;
}
