/*
 * Holds one category of a search response as Gson reads it from JSON: a page of ring-back tone
 * items, the number on this page, its offset and the overall total. The public fields and the
 * getters and setters reach the same state.
 */
package com.vallevel.baseline.http.api_action.dtos.search;

import com.google.gson.annotations.SerializedName;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;

import java.util.List;

public class CategoricalSearchItemDTO {

  /**
   * Boxed Integer fields stay null when their JSON key is absent, unlike a primitive, which would
   * read as zero.
   */
  @SerializedName("item_count")
  public Integer itemCount;

  /**
   * Starts null, so a response without an items key leaves no list at all, not an empty one.
   */
  @SerializedName("items")
  public List<RingBackToneDTO> items = null;

  @SerializedName("offset")
  public Integer offset;

  @SerializedName("total_item_count")
  public Integer totalItemCount;

  @SerializedName("type")
  public String type;

  public Integer getItemCount() {
    return itemCount;
  }

  public List<RingBackToneDTO> getItems() {
    return items;
  }

  public Integer getOffset() {
    return offset;
  }

  public Integer getTotalItemCount() {
    return totalItemCount;
  }

  public String getType() {
    return type;
  }

  public void setItemCount(Integer itemCount) {
    this.itemCount = itemCount;
  }

  public void setItems(List<RingBackToneDTO> items) {
    this.items = items;
  }

  public void setOffset(Integer offset) {
    this.offset = offset;
  }

  public void setTotalItemCount(Integer totalItemCount) {
    this.totalItemCount = totalItemCount;
  }

  public void setType(String type) {
    this.type = type;
  }
}
