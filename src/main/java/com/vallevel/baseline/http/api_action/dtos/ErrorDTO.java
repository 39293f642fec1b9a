/*
 * Gson fills code, description, sub_code and summary from an error JSON body; the class offers
 * getters but no setters.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ErrorDTO implements Serializable {

    /**
     * Typed as Object, so code can be a JSON number, string or nested structure.
     */
    @SerializedName("code")
    public Object code;
    @SerializedName("description")
    public String description;
    @SerializedName("sub_code")
    public String sub_code;
    @SerializedName("summary")
    public String summary;

    public Object getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getSub_code() {
        return sub_code;
    }

    public String getSummary() {
        return summary;
    }
}
