package com.vallevel.digitalstarrepository.dto;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Feature configuration parsed by Gson. Keys absent from the JSON leave the Java field defaults in
 * place.
 */
public class TallaVelCopyConfigDTO implements Serializable {

    @SerializedName("content")
    public ContentDTO content;

    @SerializedName("disablefeature")
    public String disableFeature;

    /**
     * Stays 5 when the key is missing, because Gson builds the object through the implicit no-arg
     * constructor.
     */
    @SerializedName("minimum_gap_in_mins")
    public int minimumGapInMins = 5;

    @SerializedName("new_purchase_mode")
    public String newPurchaseMode;

    @SerializedName("purchase_mode")
    public String purchaseMode;

    /**
     * Untyped, so Gson produces a map, list or primitive depending on the JSON shape.
     */
    @SerializedName("timeslots")
    public Object timeSlots;

    public Object getTimeSlots() {
        return timeSlots;
    }

    public String getPurchaseMode() {
        return purchaseMode;
    }

    public String getNewPurchaseMode() {
        return newPurchaseMode;
    }

    public int getMinimumGapInMins() {
        return minimumGapInMins;
    }

    public ContentDTO getContent() {
        return content;
    }

    public String getDisableFeature() {
        return disableFeature;
    }

    public void setContent(ContentDTO content) {
        this.content = content;
    }

    public void setDisableFeature(String disableFeature) {
        this.disableFeature = disableFeature;
    }

    public void setMinimumGapInMins(int minimumGapInMins) {
        this.minimumGapInMins = minimumGapInMins;
    }

    public void setNewPurchaseMode(String newPurchaseMode) {
        this.newPurchaseMode = newPurchaseMode;
    }

    public void setPurchaseMode(String purchaseMode) {
        this.purchaseMode = purchaseMode;
    }
}
