/*
 * Full playlist detail read from JSON: id, name, type, an int count, extra info and the list of
 * SongsItem entries.
 */
package com.vallevel.baseline.http.api_action.dtos.udp;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class UdpDetailDTO implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("type")
    public String type;
    /**
     * An int, unlike UdpAssetDTO's String count. A missing key gives 0, and the value is not
     * checked against the size of songs.
     */
    @SerializedName("count")
    public int count;
    @SerializedName("extra_info")
    public String extraInfo;
    /**
     * Null, not empty, when the songs key is absent.
     */
    @SerializedName("songs")
    public List<SongsItem> songs;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getCount() {
        return count;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public List<SongsItem> getSongs() {
        return songs;
    }
}
