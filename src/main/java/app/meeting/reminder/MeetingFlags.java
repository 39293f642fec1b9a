package app.meeting.reminder;

/**
 * Defines variables for meeting sdk functioning.
 */
public class MeetingFlags {
    /**
     * Process-wide static that stays false until some code assigns it.
     */
    public static boolean enabled;
}
