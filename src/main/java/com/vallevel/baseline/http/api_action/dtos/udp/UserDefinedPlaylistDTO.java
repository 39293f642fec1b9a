/*
 * A minimal playlist reference: an id and a name read from JSON, both null when absent, with
 * getters only.
 */
package com.vallevel.baseline.http.api_action.dtos.udp;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class UserDefinedPlaylistDTO implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
