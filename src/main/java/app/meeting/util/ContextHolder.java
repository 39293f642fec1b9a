package app.meeting.util;

import android.content.Context;

/**
 * The context the meeting module was last set up with.
 */
public class ContextHolder {
    public static Context context;
}
