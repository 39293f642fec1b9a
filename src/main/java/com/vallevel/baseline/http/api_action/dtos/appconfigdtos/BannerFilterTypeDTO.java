/*
 * Carries three banner filter flags that arrive as JSON strings, and each getter turns its own
 * string into a boolean.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannerFilterTypeDTO implements Serializable {

    @SerializedName("is_usertype_required")
    public String isUserTypeRequired;

    @SerializedName("is_language_required")
    public String isLanguageRequired;

    @SerializedName("is_classofservice_required")
    public String isClassOfserviceRequired;

    /**
     * The same rule holds for all three getters: a missing or null value gives false, and only the
     * text true in any case counts, so "TRUE" gives true while "1" or "yes" give false.
     */
    public boolean isUserTypeRequired() {
        return isUserTypeRequired != null && isUserTypeRequired.equalsIgnoreCase("true");
    }

    public boolean isLanguageRequired() {
        return isLanguageRequired != null && isLanguageRequired.equalsIgnoreCase("true");
    }

    public boolean isClassOfServiceRequired() {
        return isClassOfserviceRequired != null && isClassOfserviceRequired.equalsIgnoreCase("true");
    }
}
