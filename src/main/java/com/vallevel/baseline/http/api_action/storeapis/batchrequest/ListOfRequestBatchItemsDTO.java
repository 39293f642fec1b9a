/*
 * Request body that lists batch items under the key batch_items.
 */
package com.vallevel.baseline.http.api_action.storeapis.batchrequest;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ListOfRequestBatchItemsDTO implements Serializable {
    @SerializedName("batch_items")
    public List<BatchRequestItemDTO> batch_items;

    public ListOfRequestBatchItemsDTO() {
        // Starts with an empty ArrayList, so items can be added right away and an unfilled batch
        // holds an empty list rather than null.
        batch_items = new ArrayList<>();
    }
}
