/*
 * Holds paging values for a result list, all kept as the raw JSON strings, so callers parse them
 * into numbers themselves.
 */
package com.vallevel.baseline.http.api_action.dtos.udp;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Pager implements Serializable {
  @SerializedName("offset")
  public String offset;
  @SerializedName("pagesize")
  public String pagesize;
  @SerializedName("totalresults")
  public String totalresults;

  /**
   * No setters exist, so values arrive through Gson or direct field access.
   */
  public Pager() {
  }

  public String getOffset() {
    return offset;
  }

  public String getPagesize() {
    return pagesize;
  }

  public String getTotalresults() {
    return totalresults;
  }
}
