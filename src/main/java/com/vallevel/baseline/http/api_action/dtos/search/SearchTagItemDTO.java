package com.vallevel.baseline.http.api_action.dtos.search;

import b.f.d.w.c_2;

/**
 * chartId and tagOrder are primitive longs, so an unset value reads as 0 and cannot be told apart
 * from a real 0; the String fields start null.
 */
public class SearchTagItemDTO {

  @c_2("chartId")
  public long chartId;

  @c_2("tagLanguage")
  public String tagLanguage;

  @c_2("tagName")
  public String tagName;

  @c_2("tagOrder")
  public long tagOrder;

  @c_2("tagType")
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
