/*
 * One sub-request in a batch: an id, which a BatchItemResponseDTO also carries, plus the url and
 * method strings.
 */
package com.vallevel.baseline.http.api_action.storeapis.batchrequest;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class BatchRequestItemDTO implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("url")
    public String url;
    @SerializedName("method")
    public String method;
}
