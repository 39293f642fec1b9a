/*
 * Holds the top-level app config response that Gson fills from JSON by key, pairing the nested
 * config object with two plain string fields.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import com.google.gson.annotations.SerializedName;

public class AppConfigParentDTO {
    @SerializedName("app_config")
    public AppConfigDTO appConfigDTO;

    @SerializedName("updated_at")
    public String updated_at;

    @SerializedName("filter_by")
    public String filter_by;

    public AppConfigDTO getAppConfigDTO() {
        return appConfigDTO;
    }

}
