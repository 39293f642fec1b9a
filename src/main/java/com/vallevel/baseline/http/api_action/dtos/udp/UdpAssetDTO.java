/*
 * A playlist asset read from JSON with id, name, type, count and extra_info strings, each with a
 * getter and a setter. convert copies it into a RingBackToneDTO for code that works with tones.
 */
package com.vallevel.baseline.http.api_action.dtos.udp;

import com.google.gson.annotations.SerializedName;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import java.io.Serializable;

public class UdpAssetDTO implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("type")
    public String type;
    /**
     * count is a String here, while UdpDetailDTO keeps the same key as an int, so numeric use
     * needs parsing.
     */
    @SerializedName("count")
    public String count;
    @SerializedName("extra_info")
    public String extra_info;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getExtra_info() {
        return extra_info;
    }

    public void setExtra_info(String extra_info) {
        this.extra_info = extra_info;
    }

    /**
     * The playlist as a tone, for the sheets that take a RingBackToneDTO.
     */
    public RingBackToneDTO convert() {
        // Builds a fresh RingBackToneDTO that shares the same String references. count is not
        // copied, and extra_info becomes primaryImage. Other tone fields keep whatever the
        // no-argument constructor gives them.
        RingBackToneDTO tone = new RingBackToneDTO();
        tone.id = id;
        tone.name = name;
        tone.type = type;
        tone.primaryImage = extra_info;
        return tone;
    }
}
