/*
 * One entry of the user's history list as Gson reads it: an id, a free-form type string and a
 * sub_type that Gson maps onto the EModeSubType enum.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import java.io.Serializable;

public class SongListUserHistoryDto implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public String type;
    /**
     * Gson leaves this null when the JSON value matches no EModeSubType constant, so callers must
     * handle null.
     */
    @SerializedName("sub_type")
    public APIRequestParameters.EModeSubType subType;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public APIRequestParameters.EModeSubType getSubType() {
        return subType;
    }
}
