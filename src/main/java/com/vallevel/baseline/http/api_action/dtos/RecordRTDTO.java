/*
 * Gson-mapped record_rt part of a tone, nesting the purchase item details with a download URL and
 * a media id.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class RecordRTDTO implements Serializable {
    @SerializedName("purchase_item_details")
    public PurchaseItemDetailsDTO purchaseItemDetailsDTO;

    public PurchaseItemDetailsDTO getPurchaseItemDetailsDTO() {
        return purchaseItemDetailsDTO;
    }

    /**
     * Both fields are plain strings and stay null when the reply omits them.
     */
    public static class PurchaseItemDetailsDTO implements Serializable {
        @SerializedName("download_url")
        public String downloadUrl;
        @SerializedName("media_id")
        public String mediaId;

        public String getDownloadUrl() {
            return downloadUrl;
        }

        public String getMediaId() {
            return mediaId;
        }
    }
}
