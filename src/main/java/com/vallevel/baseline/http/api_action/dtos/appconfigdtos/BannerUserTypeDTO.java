/*
 * Wraps the filter_parameters JSON object for a user-type banner entry; if that key is absent, the
 * field and its getter stay null.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannerUserTypeDTO implements Serializable {

    @SerializedName("filter_parameters")
    public BannerFilterTypeDTO filterTypeDTO;

    public BannerFilterTypeDTO getFilterTypeDTO() {
        return filterTypeDTO;
    }
}
