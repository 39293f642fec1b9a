/*
 * Schedule JSON for a play rule and the schedule member of ComboApiPlayRuleDto. The constructor
 * fixes type and schedule_type, while id and play_duration have setters. date_range and time_range
 * have only getters, so they are filled by direct field assignment or when Gson reads JSON.
 */
package com.vallevel.baseline.http.api_action.storeapis.purchase_combo;

import com.google.gson.annotations.SerializedName;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import java.io.Serializable;

public class ScheduleDTO implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public String type;
    @SerializedName("schedule_type")
    public String scheduleType;
    @SerializedName("play_duration")
    public String playDuration;
    @SerializedName("date_range")
    public DateRange dateRange;
    @SerializedName("time_range")
    public TimeRange timeRange;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public String getScheduleType() {
        return scheduleType;
    }

    public String getPlayDuration() {
        return playDuration;
    }

    public void setPlayDuration(String playDuration) {
        this.playDuration = playDuration;
    }

    public DateRange getDateRange() {
        return dateRange;
    }

    public TimeRange getTimeRange() {
        return timeRange;
    }

    /**
     * type is stored as the enum constant's name, so ScheduleType.PLAYRANGE becomes "PLAYRANGE". A
     * null type throws NullPointerException at type.name(), while scheduleType is copied unchecked
     * and may be null.
     */
    public ScheduleDTO(APIRequestParameters.ScheduleType type, String scheduleType) {
        this.type = type.name();
        this.scheduleType = scheduleType;
    }

    /**
     * Dates and times are plain strings; no format is enforced here.
     */
    public static class DateRange implements Serializable {
        @SerializedName("start_date")
        public String startDate;
        @SerializedName("end_date")
        public String endDate;

        public String getStartDate() {
            return startDate;
        }

        public String getEndDate() {
            return endDate;
        }
    }

    public static class TimeRange implements Serializable {
        @SerializedName("from_time")
        public String fromTime;
        @SerializedName("to_time")
        public String toTime;

        public String getFromTime() {
            return fromTime;
        }

        public String getToTime() {
            return toTime;
        }
    }
}
