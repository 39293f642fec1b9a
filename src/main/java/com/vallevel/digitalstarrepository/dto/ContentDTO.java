package com.vallevel.digitalstarrepository.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Content settings parsed by Gson. Every field arrives as a string, including the refresh interval
 * in minutes, so callers must parse them.
 */
public class ContentDTO implements Serializable {

    @SerializedName("chartid")
    public String chartid;

    @SerializedName("onchange_resetorder")
    public String onchangeResetorder;

    @SerializedName("refreshinterval_minutes")
    public String refreshintervalMinutes;


    public String getChartid() {
        return chartid;
    }

    public String getOnchangeResetorder() {
        return onchangeResetorder;
    }

    public String getRefreshintervalMinutes() {
        return refreshintervalMinutes;
    }

    public void setChartid(String chartid) {
        this.chartid = chartid;
    }

    public void setOnchangeResetorder(String onchangeResetorder) {
        this.onchangeResetorder = onchangeResetorder;
    }

    public void setRefreshintervalMinutes(String refreshintervalMinutes) {
        this.refreshintervalMinutes = refreshintervalMinutes;
    }
}
