/*
 * Holds free-tune settings that Gson reads from JSON, with each field bound to its key by
 * @SerializedName and left null when that key is missing. Four fields are Strings with getter and
 * setter pairs; two are typed Object and have only getters.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import com.google.gson.annotations.SerializedName;

public class FreeTuneDTO {
    @SerializedName("freetune_user_service_key")
    public String freeTuneUserServiceKey;

    /**
     * Typed String, so a JSON string, number or boolean is read as text, but a JSON object or
     * array here makes Gson fail the parse.
     */
    @SerializedName("request_parameters")
    public String requestParameters;

    @SerializedName("chart_id")
    public String chartId;

    /**
     * Typed Object, so Gson keeps whatever shape the JSON holds: an object becomes a map, an array
     * a list, a number a Double and text a String. Callers check the type before casting, and the
     * field below works the same way.
     */
    @SerializedName("freecard_user_service_key_new")
    public Object freeCardUserServiceKeyNew;

    @SerializedName("profiletune_user_service_key_new")
    public Object profileTuneUserServiceKeyNew;

    @SerializedName("profiletune_user_service_key")
    public String profileTuneUserServiceKey;

    public String getFreeTuneUserServiceKey() {
        return freeTuneUserServiceKey;
    }

    public void setFreeTuneUserServiceKey(String freeTuneUserServiceKey) {
        this.freeTuneUserServiceKey = freeTuneUserServiceKey;
    }

    public String getRequestParameters() {
        return requestParameters;
    }

    public void setRequestParameters(String requestParameters) {
        this.requestParameters = requestParameters;
    }

    public String getChartId() {
        return chartId;
    }

    public void setChartId(String chartId) {
        this.chartId = chartId;
    }

    public Object getFreeCardUserServiceKeyNew() {
        return freeCardUserServiceKeyNew;
    }

    public Object getProfileTuneUserServiceKeyNew() {
        return profileTuneUserServiceKeyNew;
    }

    public String getProfileTuneUserServiceKey() {
        return profileTuneUserServiceKey;
    }

    public void setProfileTuneUserServiceKey(String profileTuneUserServiceKey) {
        this.profileTuneUserServiceKey = profileTuneUserServiceKey;
    }
}
