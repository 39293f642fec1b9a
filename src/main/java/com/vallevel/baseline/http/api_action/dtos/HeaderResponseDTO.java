/*
 * Gson-mapped response whose only field is the msisdn string read from the JSON.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class HeaderResponseDTO implements Serializable {
    @SerializedName("msisdn")
    public String msisdn;

    public String getMsisdn() {
        return msisdn;
    }
}
