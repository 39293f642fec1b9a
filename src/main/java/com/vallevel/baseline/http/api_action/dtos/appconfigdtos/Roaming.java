package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class Roaming implements Serializable {
    @SerializedName("chart_id")
    public String chartid;
    @SerializedName("interval_minutes")
    public String intervalMinutes;
    @SerializedName("trackid")
    public String trackid;
    @SerializedName("tag")
    public String tag;

    public String getChartid() {
        return chartid;
    }

    public String getTrackid() {
        return trackid;
    }

    public String getTag() {
        return tag;
    }
}
