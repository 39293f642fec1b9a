/*
 * Holds one calendar meeting instance, with its start and end times kept as strings of epoch
 * milliseconds. The setters for title, start, end and location replace null with a default ("" or
 * "Meeting"); the id setters store values as given. equals and hashCode use only intanceId.
 * deepEquals compares event, calendar, title, location and times to tell whether a meeting's
 * content changed. The time strings are turned into clock text by formatTime, or into longs that
 * fall back to 0.
 */
package com.vallevel.meetingautoprofilerepository.meeting_profiletune.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class MeetingsModel implements Serializable{

    public long id;
    public String eventId;
    public String eventTitle;
    public String eventLocation;
    public String startTime;
    public String endTime;
    public String calendarId;
    public String intanceId;
    public String playruleId;
    public int isNotificationShown;
    public int isSet;
    /**
     * isScheduled starts at 1, while isNotificationShown and isSet start at 0. All three are int
     * flags, not booleans.
     */
    public int isScheduled = 1;


    public String getCalendarId() {
        return calendarId;
    }
    public String getEventId() {
        return eventId;
    }
    public String getEventLocation() {
        return eventLocation;
    }
    public String getEventTitle() {
        return eventTitle;
    }
    public long getId() {
        return id;

    }
    public void setId(long id) {
        this.id = id;
    }
    public void setEventTitle(String eventTitle) {
        this.eventTitle = eventTitle == null ? "" : eventTitle;
    }
    public void setStartTime(String startTime) {
        this.startTime = startTime == null ? "" : startTime;
    }
    public void setEndTime(String endTime) {
        this.endTime = endTime == null ? "" : endTime;
    }
    public void setEventLocation(String eventLocation) {
        // A null location becomes the text "Meeting", not the empty string.
        this.eventLocation = eventLocation==null?"Meeting":eventLocation;
    }
    public void setCalendarId(String calendarId) {
        this.calendarId = calendarId;
    }
    public String getIntanceId() {
        return intanceId;
    }
    public void setIntanceId(String intanceId) {
        this.intanceId = intanceId;
    }
    public String getStartTime() {
        return startTime;
    }
    public String getEndTime() {
        return endTime;
    }
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }
    /**
     * Only null is screened out here. The string must parse as a long, because formatTime does not
     * catch parse errors, so the empty string a null start gets from setStartTime would throw. For
     * example, a time at 14:05 local formats as "02:05 PM", with the AM/PM marker following the
     * default locale.
     */
    public String getFormattedStartTime() {
        String startTime = getStartTime();
        if (null != startTime)
            return formatTime(startTime, "hh:mm a");
        else
            return "";
    }

    public final String formatTime(String timeInMiliseconds, String formatString) {
        // Built on every call with the default locale. The Calendar uses the default time zone, so
        // the same millis can print differently on different devices.
        final SimpleDateFormat format = new SimpleDateFormat(formatString);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(Long.valueOf(timeInMiliseconds));
        return format.format(calendar.getTime());
    }

    public String getFormattedEndTime() {
        String endTime = getEndTime();
        if (null != endTime)
            return formatTime(endTime, "hh:mm a");
        else
            return "";
    }

    public int getIsNotificationShown() {
        return isNotificationShown;
    }

    public void setIsNotificationShown(int isNotificationShown) {
        this.isNotificationShown = isNotificationShown;
    }

    public String getPlayruleId() {
        return playruleId;
    }

    public void setPlayruleId(String playruleId) {
        this.playruleId = playruleId;
    }

    public int isSet() {
        return isSet;
    }

    public void setIsSet(int isSet) {
        this.isSet = isSet;
    }

    public int isScheduled() {
        return isScheduled;
    }

    public void setIsScheduled(int isScheduled) {
        this.isScheduled = isScheduled;
    }

    /**
     * Returns 0 for null, empty or non-numeric text. For example, "12345" gives 12345 and "abc"
     * gives 0.
     */
    public long getStartTimeLong() {
        long startTimeLong = 0;
        if (getStartTime()!=null&& !getStartTime().isEmpty()){
            try {
                startTimeLong = Long.valueOf(getStartTime());
            } catch (Exception e) {
                // not a number, keep 0
            }
        }
        return startTimeLong;
    }

    public long getEndTimeLong() {
        long endTimeLong = 0;
        if (getEndTime()!=null&& !getEndTime().isEmpty()){
            try {
                endTimeLong = Long.valueOf(getEndTime());
            } catch (Exception e) {
                // not a number, keep 0
            }
        }
        return endTimeLong;
    }

    /**
     * Reads the argument through getters and this object through fields. A null eventId,
     * calendarId, title, location or time on the argument throws NullPointerException. intanceId,
     * playruleId and the int flags are not compared.
     */
    public boolean deepEquals(MeetingsModel meetingsModel){
        if(meetingsModel.eventId.equals(this.eventId)
                && meetingsModel.calendarId.equals(this.calendarId)
                && meetingsModel.getEventTitle().equals(this.eventTitle)
                && meetingsModel.getEventLocation().equals(this.eventLocation)
                && meetingsModel.getStartTime().equals(this.startTime)
                && meetingsModel.getEndTime().equals(this.endTime))
            return true;
        else {
            return false;
        }
    }

    @Override
    public boolean equals(Object o) {
        if(this == o) return true;
        if(o == null || MeetingsModel.class != o.getClass()) return false;

        MeetingsModel that = (MeetingsModel) o;

        // Two meetings are equal when their intanceId values match. The other object's intanceId
        // must not be null, because equals is called on it.
        return that.intanceId.equals(intanceId);

    }

    @Override
    public int hashCode() {
        // Matches equals: instances with equal intanceId get the same hash, and a null id hashes
        // to 0.
        return intanceId == null ? 0 : intanceId.hashCode();
    }

    public static final int VIEW_TYPE_SINGLE_MEETING = 100;

    /**
     * Every instance reports the single view type 100.
     */
    public int getViewType(){
        return VIEW_TYPE_SINGLE_MEETING;
    }

}
