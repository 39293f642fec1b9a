/*
 * Wraps the batch_items array of a batch response. The list has no initializer, so a missing key
 * leaves it null.
 */
package com.vallevel.baseline.http.api_action.storeapis.batchrequest;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class ListOfResponseBatchItemsDTO implements Serializable {
    @SerializedName("batch_items")
    public List<BatchItemResponseDTO> batch_items;

    public List<BatchItemResponseDTO> getBatch_items() {
        return batch_items;
    }
}
