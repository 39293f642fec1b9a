/*
 * Describes one chart returned as JSON: Gson fills its metadata, its availability and its list of
 * RingBackToneDTO items. The only logic sits in getItems, which lazily stamps chart_name onto
 * leading items that lack a chart name, guarded by isChartNameUpdatedInList so the copy runs once;
 * setChart_name clears that guard so the next getItems call runs the copy again.
 */
package com.vallevel.baseline.http.api_action.dtos;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import com.vallevel.baseline.http.api_action.dtos.pricing.availability.AvailabilityDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;

import java.io.Serializable;
import java.util.List;

public class DynamicItemDTO implements Serializable {

    /**
     * Typed as Object, so Gson fills it with a generic map, list, number or string matching the
     * JSON shape.
     */
    @SerializedName("additional_attributes")
    public Object additional_attributes;
    @SerializedName("availability")
    public List<AvailabilityDTO> availability;
    @SerializedName("cfg")
    public String cfg;
    @SerializedName("chart_id")
    public String chart_id;
    @SerializedName("chart_language")
    public String chart_language;
    @SerializedName("chart_name")
    public String chart_name;
    @SerializedName("description")
    public String description;
    @SerializedName("id")
    public String id;
    /**
     * Counts and offset arrive as String; Gson reads a JSON number here as its text, so arithmetic
     * needs parsing first.
     */
    @SerializedName("item_count")
    public String item_count;
    /**
     * Guard for the copy in getItems; it has no SerializedName, but since it is neither static nor
     * transient Gson still writes it and would read it under its own name.
     */
    public boolean isChartNameUpdatedInList;

    @SerializedName("items")
    public List<RingBackToneDTO> items;

    @SerializedName("offset")
    public String offset;
    @SerializedName("primary_image")
    public String primary_image;

    @SerializedName("sub_charts")
    public List<Object> sub_charts;
    @SerializedName("tokens")
    public List<Object> tokens;
    @SerializedName("total_item_count")
    public String total_item_count;
    /**
     * Gson matches the JSON string to an EMode constant; an unmatched value leaves type null.
     */
    @SerializedName("type")
    public APIRequestParameters.EMode type;
    @SerializedName("update")
    public String update;

    public Object getAdditional_attributes() {
        return additional_attributes;
    }

    public List<AvailabilityDTO> getAvailability() {
        return availability;
    }

    public String getCfg() {
        return cfg;
    }

    public String getChart_id() {
        return chart_id;
    }

    public String getChart_language() {
        return chart_language;
    }

    public String getChart_name() {
        return chart_name;
    }

    public String getDescription() {
        return description;
    }

    public String getId() {
        return id;
    }

    public String getItem_count() {
        return item_count;
    }

    public List<RingBackToneDTO> getItems() {
        // Copies the chart name onto the leading items that have none, once per chart name.
        if (!isChartNameUpdatedInList) {
            // Example: items with chart names null, empty, "Top", null and chart_name "Hits"
            // become "Hits", "Hits", "Top", null, since the loop stops at the first item that
            // already has a name.
            if (items != null && !TextUtils.isEmpty(chart_name)) {
                for (RingBackToneDTO rbtTone : items) {
                    if (TextUtils.isEmpty(rbtTone.getChartName())) {
                        rbtTone.setChartName(chart_name);
                    } else {
                        break;
                    }
                }
            }
            // Set even when items is null or chart_name is empty, so a list assigned later through
            // setItems is not filled until setChart_name clears the flag.
            isChartNameUpdatedInList = true;
        }
        return items;
    }

    public String getOffset() {
        return offset;
    }

    public String getPrimary_image() {
        return primary_image;
    }

    public List<Object> getSub_charts() {
        return sub_charts;
    }

    public List<Object> getTokens() {
        return tokens;
    }

    public String getTotal_item_count() {
        return total_item_count;
    }

    public APIRequestParameters.EMode getType() {
        return type;
    }

    public String getUpdate() {
        return update;
    }

    public void setAdditional_attributes(Object additional_attributes) {
        this.additional_attributes = additional_attributes;
    }

    public void setAvailability(List<AvailabilityDTO> availability) {
        this.availability = availability;
    }

    public void setCfg(String cfg) {
        this.cfg = cfg;
    }

    public void setChart_id(String chart_id) {
        this.chart_id = chart_id;
    }

    public void setChart_language(String chart_language) {
        this.chart_language = chart_language;
    }

    public void setChart_name(String chart_name) {
        this.chart_name = chart_name;
        // Reopens the copy, but items already stamped with the old name now have one, so a rename
        // reaches only lists whose leading item is still unnamed.
        this.isChartNameUpdatedInList = false;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setItem_count(String item_count) {
        this.item_count = item_count;
    }

    public void setItems(List<RingBackToneDTO> items) {
        this.items = items;
    }

    public void setOffset(String offset) {
        this.offset = offset;
    }

    public void setPrimary_image(String primary_image) {
        this.primary_image = primary_image;
    }

    public void setSub_charts(List<Object> sub_charts) {
        this.sub_charts = sub_charts;
    }

    public void setTokens(List<Object> tokens) {
        this.tokens = tokens;
    }

    public void setTotal_item_count(String total_item_count) {
        this.total_item_count = total_item_count;
    }

    public void setType(APIRequestParameters.EMode type) {
        this.type = type;
    }

    public void setUpdate(String update) {
        this.update = update;
    }
}
