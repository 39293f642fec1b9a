/*
 * Gson-mapped response carrying only the network_type string; the field stays null when the key is
 * absent.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class AppUtilityDTO implements Serializable {
    @SerializedName("network_type")
    public String networkType;

    public String getNetworkType() {
        return networkType;
    }
}
