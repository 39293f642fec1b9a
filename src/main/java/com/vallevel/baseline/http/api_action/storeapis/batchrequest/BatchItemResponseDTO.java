/*
 * One batch result: the id it answers, a code string and the body as an unparsed JsonElement that
 * the caller decodes per item.
 */
package com.vallevel.baseline.http.api_action.storeapis.batchrequest;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class BatchItemResponseDTO implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("code")
    public String code;
    @SerializedName("body")
    public JsonElement body;
}
