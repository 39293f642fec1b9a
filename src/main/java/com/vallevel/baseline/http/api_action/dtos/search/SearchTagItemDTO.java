/*
 * Carries one search tag as Gson reads it from JSON, with its name, language, type, order value
 * and chart id.
 */
package com.vallevel.baseline.http.api_action.dtos.search;

import com.google.gson.annotations.SerializedName;

public class SearchTagItemDTO {

  /**
   * A primitive long, so a response without chartId leaves it 0 and callers cannot tell a missing
   * id from a real zero.
   */
  @SerializedName("chartId")
  public long chartId;

  @SerializedName("tagLanguage")
  public String tagLanguage;

  @SerializedName("tagName")
  public String tagName;

  /**
   * Also primitive, so an absent tagOrder reads as 0.
   */
  @SerializedName("tagOrder")
  public long tagOrder;

  @SerializedName("tagType")
  public String tagType;

  public long getChartId() {
    return chartId;
  }

  public String getTagLanguage() {
    return tagLanguage;
  }

  public String getTagName() {
    return tagName;
  }

  public long getTagOrder() {
    return tagOrder;
  }

  public String getTagType() {
    return tagType;
  }

  public void setChartId(long chartId) {
    this.chartId = chartId;
  }

  public void setTagLanguage(String tagLanguage) {
    this.tagLanguage = tagLanguage;
  }

  public void setTagName(String tagName) {
    this.tagName = tagName;
  }

  public void setTagOrder(long tagOrder) {
    this.tagOrder = tagOrder;
  }

  public void setTagType(String tagType) {
    this.tagType = tagType;
  }
}
