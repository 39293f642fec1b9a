/*
 * Gson-mapped list of tones with its item_count, which is kept as a string rather than a number.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class DynamicChartsDTO implements Serializable {
    @SerializedName("item_count")
    public String item_count;
    @SerializedName("items")
    public List<RingBackToneDTO> items;

    public String getItem_count() {
        return item_count;
    }

    public List<RingBackToneDTO> getItems() {
        return items;
    }
}
