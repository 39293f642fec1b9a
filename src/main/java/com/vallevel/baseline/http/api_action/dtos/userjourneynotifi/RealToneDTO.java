/*
 * Describes one real tone entry from a user journey notification as Gson reads it from JSON: its
 * id, its made context and made reference id, and whether preview and purchase are allowed.
 */
package com.vallevel.baseline.http.api_action.dtos.userjourneynotifi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Implements Serializable, so instances can go through standard Java serialization; every field is
 * a String.
 */
public class RealToneDTO implements Serializable {

  @SerializedName("id")
  public String id;

  @SerializedName("made_context")
  public String madeContext;

  @SerializedName("made_reference_id")
  public String madeReferenceId;

  /**
   * The flag stays as the text the JSON sent, not a boolean, so callers compare the string
   * themselves; purchase_allowed is handled the same way.
   */
  @SerializedName("preview_allowed")
  public String previewAllowed;

  @SerializedName("purchase_allowed")
  public String purchaseAllowed;

  public String getId() {
    return id;
  }

  public String getMadeContext() {
    return madeContext;
  }

  public String getMadeReferenceId() {
    return madeReferenceId;
  }

  public String getPreviewAllowed() {
    return previewAllowed;
  }

  public String getPurchaseAllowed() {
    return purchaseAllowed;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setMadeContext(String madeContext) {
    this.madeContext = madeContext;
  }

  public void setMadeReferenceId(String madeReferenceId) {
    this.madeReferenceId = madeReferenceId;
  }

  public void setPreviewAllowed(String previewAllowed) {
    this.previewAllowed = previewAllowed;
  }

  public void setPurchaseAllowed(String purchaseAllowed) {
    this.purchaseAllowed = purchaseAllowed;
  }

}
