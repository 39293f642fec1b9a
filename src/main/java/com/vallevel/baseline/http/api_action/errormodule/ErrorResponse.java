/*
 * Gson-mapped holder for an error body, reading the JSON keys code, summary, sub_code and
 * description into matching fields, with an extra ApiKey slot that code fills in afterwards.
 */
package com.vallevel.baseline.http.api_action.errormodule;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ErrorResponse implements Serializable {
    @SerializedName("code")
   public ErrorCode code;
   @SerializedName("summary")
   public String summary;
    @SerializedName("sub_code")
   public ErrorSubCode subCode;
    @SerializedName("description")
   public String description;
   /**
    * Has no SerializedName, so Gson fills it only from a JSON key spelled apiKey; otherwise it
    * stays null until setApiKey is called.
    */
   public ApiKey apiKey;

    public ApiKey getApiKey() {
        return apiKey;
    }

    public ErrorCode getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public ErrorSubCode getSubCode() {
        return subCode;
    }

    public String getSummary() {
        return summary;
    }

    public void setApiKey(ApiKey apiKey) {
        this.apiKey = apiKey;
    }

    public void setCode(ErrorCode code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSubCode(ErrorSubCode subCode) {
        this.subCode = subCode;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }
}
