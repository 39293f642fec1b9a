/*
 * Basic identity of the user as Gson reads it: an id, the operator name and the msisdn, each
 * returned unchanged by its getter.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class UserInfoDTO implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("operator_name")
    public String operator_name;
    @SerializedName("msisdn")
    public String msisdn;

    public String getId() {
        return id;
    }

    public String getOperator_name() {
        return operator_name;
    }

    public String getMsisdn() {
        return msisdn;
    }
}
