/*
 * Wraps a single EModeSubType read from the JSON key type.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import java.io.Serializable;

public class Subtype implements Serializable {
    /**
     * This is null when the key is missing or holds a value that Gson cannot match to an enum
     * constant.
     */
    @SerializedName("type")
    public APIRequestParameters.EModeSubType type;

    public APIRequestParameters.EModeSubType getType() {
        return type;
    }

    public void setType(APIRequestParameters.EModeSubType type) {
        this.type = type;
    }
}
