/*
 * Groups four typed sub-objects and a String-to-String map of content ids, each read from JSON by
 * key. Gson builds each sub-object from its declared field type, so the roaming entry becomes a
 * Roaming and the lowbattery entry becomes a LowBattery, not plain Silent objects.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Map;

public class ZendaNixConfigDTO implements Serializable {
    @SerializedName("meeting")
    public Meeting meeting;
    @SerializedName("silent")
    public Silent silent;
    @SerializedName("roaming")
    public Roaming roaming;
    @SerializedName("lowbattery")
    public LowBattery lowBattery;
    /**
     * A missing content_ids key leaves this map null, not empty.
     */
    @SerializedName("content_ids")
    public Map<String,String> contentIds;

    public Meeting getMeeting() {
        return meeting;
    }

    public Silent getSilent() {
        return silent;
    }

    public Roaming getRoaming() {
        return roaming;
    }

    public LowBattery getLowBattery() {
        return lowBattery;
    }

    public Map<String,String> getContentIds() {
        return contentIds;
    }
}
