/*
 * Recommendation result mapped by Gson: a session id, the chart name, type and canonical name,
 * counts, and the recommended tones.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class RecommendationDTO implements Serializable {
    /**
     * Kept as a plain string and can be replaced by setSessionId after parsing.
     */
    @SerializedName("session_id")
    public String sessionId;
    @SerializedName("chart_name")
    public String chartName;
    @SerializedName("chart_type")
    public String chartType;
    @SerializedName("canonical_name")
    public String canonicalName;
    /**
     * itemCount has no setter while totalItemCount has one, so only the total can be adjusted
     * through methods after parsing. Both default to 0 when absent.
     */
    @SerializedName("item_count")
    public int itemCount;
    @SerializedName("total_item_count")
    public int totalItemCount;
    /**
     * Null rather than empty when the reply has no items key.
     */
    @SerializedName("items")
    public List<RingBackToneDTO> items;

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getChartName() {
        return chartName;
    }

    public void setChartName(String chartName) {
        this.chartName = chartName;
    }

    public String getChartType() {
        return chartType;
    }

    public void setChartType(String chartType) {
        this.chartType = chartType;
    }

    public String getCanonicalName() {
        return canonicalName;
    }

    public void setCanonicalName(String canonicalName) {
        this.canonicalName = canonicalName;
    }

    public int getItemCount() {
        return itemCount;
    }

    public int getTotalItemCount() {
        return totalItemCount;
    }

    public void setTotalItemCount(int totalItemCount) {
        this.totalItemCount = totalItemCount;
    }

    public List<RingBackToneDTO> getItems() {
        return items;
    }
}
