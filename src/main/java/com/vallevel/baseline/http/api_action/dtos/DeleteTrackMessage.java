/*
 * Gson maps the JSON keys code, description and sub_code onto these fields; each has a getter and
 * setter, and Serializable lets instances cross Java serialization.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class DeleteTrackMessage implements Serializable {

    @SerializedName("code")
    public String code;
    @SerializedName("description")
    public String description;
    /**
     * A boolean here, so Gson expects JSON true or false; a missing key leaves it false.
     */
    @SerializedName("sub_code")
    public boolean sub_code;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSub_code() {
        return sub_code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSub_code(boolean sub_code) {
        this.sub_code = sub_code;
    }
}
