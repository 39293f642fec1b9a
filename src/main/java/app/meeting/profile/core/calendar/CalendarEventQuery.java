package app.meeting.profile.core.calendar;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Pair;

import com.vallevel.meetingautoprofilerepository.meeting_profiletune.model.MeetingsModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Reads the calendar instances (one row per occurrence of an event) that overlap a time window.
 */
public class CalendarEventQuery {

    public static final String[] PROJECTION = new String[]{
            CalendarContract.Instances._ID,
            CalendarContract.Instances.EVENT_ID,
            CalendarContract.Instances.CALENDAR_ID,
            CalendarContract.Instances.TITLE,
            CalendarContract.Instances.EVENT_LOCATION,
            CalendarContract.Instances.BEGIN,
            CalendarContract.Instances.END,
            CalendarContract.Instances.ALL_DAY};

    public Context context;

    public CalendarEventQuery(Context context) {
        this.context = context;
    }

    /**
     * Returns the meetings of the given calendars between startTime and endTime, leaving out the
     * events in invalidEventIds (may be null). first holds the meetings still to end. second holds
     * the events that can no longer be played (all-day, or every occurrence already over), for the
     * caller to store as invalid. Returns null when the provider gives no cursor.
     */
    public Pair<List<MeetingsModel>, List<MeetingsModel>> queryMeetings(String[] calendarIds, String[] invalidEventIds,
                                                                        long startTime, long endTime) {
        Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
        ContentUris.appendId(builder, startTime);
        ContentUris.appendId(builder, endTime);

        StringBuilder selection = new StringBuilder(CalendarContract.Instances.CALENDAR_ID).append(" IN (");
        List<String> args = new ArrayList<>();
        for (int i = 0; i < calendarIds.length; i++) {
            selection.append(i == 0 ? "?" : ",?");
            args.add(calendarIds[i]);
        }
        selection.append(")");
        if (invalidEventIds != null && invalidEventIds.length > 0) {
            selection.append(" AND ").append(CalendarContract.Instances.EVENT_ID).append(" NOT IN (");
            for (int i = 0; i < invalidEventIds.length; i++) {
                selection.append(i == 0 ? "?" : ",?");
                args.add(invalidEventIds[i]);
            }
            selection.append(")");
        }

        Cursor cursor = context.getContentResolver().query(builder.build(), PROJECTION, selection.toString(),
                args.toArray(new String[0]), CalendarContract.Instances.BEGIN + " ASC");
        if (cursor == null) {
            return null;
        }

        long now = System.currentTimeMillis();
        List<MeetingsModel> upcomingMeetings = new ArrayList<>();
        List<MeetingsModel> endedMeetings = new ArrayList<>();
        try {
            while (cursor.moveToNext()) {
                MeetingsModel meeting = new MeetingsModel();
                meeting.setIntanceId(cursor.getString(0));
                meeting.setEventId(cursor.getString(1));
                meeting.setCalendarId(cursor.getString(2));
                meeting.setEventTitle(cursor.getString(3));
                meeting.setEventLocation(cursor.getString(4));
                meeting.setStartTime(String.valueOf(cursor.getLong(5)));
                meeting.setEndTime(String.valueOf(cursor.getLong(6)));
                boolean allDay = cursor.getInt(7) == 1;
                if (!allDay && cursor.getLong(6) > now) {
                    upcomingMeetings.add(meeting);
                } else {
                    endedMeetings.add(meeting);
                }
            }
        } finally {
            cursor.close();
        }

        // A recurring event keeps its event id for every occurrence, so it is only marked invalid
        // when none of its occurrences is still to come.
        Set<String> upcomingEventIds = new HashSet<>();
        for (MeetingsModel meeting : upcomingMeetings) {
            upcomingEventIds.add(meeting.getEventId());
        }
        List<MeetingsModel> pastMeetings = new ArrayList<>();
        for (MeetingsModel meeting : endedMeetings) {
            if (!upcomingEventIds.contains(meeting.getEventId())) {
                pastMeetings.add(meeting);
            }
        }
        return new Pair<>(upcomingMeetings, pastMeetings);
    }
}
