/*
 * Holds a supported flag plus base URL, action and role id strings, all read from JSON by key. A
 * missing supported key reads as false, and each string is null when its own key is absent,
 * whatever the flag says.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class DigitalAuthenticationDTO implements Serializable {
    @SerializedName("supported")
    public boolean supported;
    @SerializedName("base_url")
    public String baseUrl;
    @SerializedName("action")
    public String action;
    @SerializedName("role_id")
    public String roleId;

    public boolean isSupported() {
        return supported;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getAction() {
        return action;
    }

    public String getRoleId() {
        return roleId;
    }
}
