package app.meeting.reminder;

/**
 * Declares no members; all behaviour comes from the superclass.
 */
public class MeetingReminderBase extends b.c.a.a.v.a {
}
