/*
 * Mirrors a JSON object whose chart_id, interval_minutes and trackid values Gson reads as strings,
 * next to a tag that starts as "meeting"; Silent has the same layout under another tag.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Meeting
    implements Serializable
{

    @SerializedName("chart_id")
    public String chartid;
    @SerializedName("interval_minutes")
    public String intervalMinutes;
    /**
     * Without SerializedName, Gson matches this field to a JSON key named "tag"; when that key is
     * absent, the no-arg constructor's value stays, and no setter here changes it.
     */
    public String tag;
    @SerializedName("trackid")
    public String trackid;

    public Meeting()
    {
        tag = "meeting";
    }

    public String getChartid()
    {
        return chartid;
    }

    public String getIntervalMinutes()
    {
        return intervalMinutes;
    }

    public String getTag()
    {
        return tag;
    }

    public String getTrackid()
    {
        return trackid;
    }

    public void setChartid(String s)
    {
        chartid = s;
    }

    public void setIntervalMinutes(String s)
    {
        intervalMinutes = s;
    }

    public void setTrackid(String s)
    {
        trackid = s;
    }

    public String toString()
    {
        // Prints only trackid and the interval, e.g. trackid "7" and interval "30" give
        // Meeting{trackid = '7',interval_minutes = '30'}.
        StringBuilder stringBuilder = (new StringBuilder()).append("Meeting{trackid = '");
        stringBuilder.append(trackid).append('\'').append(",interval_minutes = '");
        return stringBuilder.append(intervalMinutes).append('\'').append("}").toString();
    }
}
