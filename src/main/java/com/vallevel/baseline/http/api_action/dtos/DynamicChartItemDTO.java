/*
 * One dynamic chart mapped by Gson, holding its id, type, name and tones.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class DynamicChartItemDTO implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public String type;
    @SerializedName("chart_name")
    public String chart_name;
    /**
     * Counts are kept as strings here, unlike the int counts of ChartItemDTO, so callers must
     * parse them and handle null.
     */
    @SerializedName("item_count")
    public String item_count;
    @SerializedName("total_item_count")
    public String total_item_count;
    @SerializedName("items")
    public List<RingBackToneDTO> items;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    /**
     * Only type and chart_name have setters; the other fields are changed through their public
     * fields.
     */
    public void setType(String type) {
        this.type = type;
    }

    public String getChart_name() {
        return chart_name;
    }

    public void setChart_name(String chart_name) {
        this.chart_name = chart_name;
    }

    public String getItem_count() {
        return item_count;
    }

    public String getTotal_item_count() {
        return total_item_count;
    }

    public List<RingBackToneDTO> getItems() {
        return items;
    }
}
