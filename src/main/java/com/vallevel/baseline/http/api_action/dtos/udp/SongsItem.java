/*
 * Identifies one song entry by an id and a type string, both read from JSON and both null when
 * missing.
 */
package com.vallevel.baseline.http.api_action.dtos.udp;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class SongsItem implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public String type;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
