/*
 * A store identification reply: Gson fills the store id, operator name and code from the matching
 * JSON keys. Only getters are offered, so values change only through the public fields.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class StoreIdentificationResponseDTO implements Serializable {
    @SerializedName("store_id")
    public String storeId;
    @SerializedName("operator_name")
    public String operatorName;
    @SerializedName("code")
    public String code;

    public String getStoreId() {
        return storeId;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public String getCode() {
        return code;
    }
}
