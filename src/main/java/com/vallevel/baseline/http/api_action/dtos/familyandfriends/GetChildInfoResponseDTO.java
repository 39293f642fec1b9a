/*
 * Four values read from JSON by key: a parent id, a status, an expiration time and a nested
 * subscription, each with a getter.
 */
package com.vallevel.baseline.http.api_action.dtos.familyandfriends;

import com.google.gson.annotations.SerializedName;
import com.vallevel.baseline.http.api_action.dtos.PricingSubscriptionDTO;
import java.io.Serializable;

public class GetChildInfoResponseDTO implements Serializable {
    @SerializedName("parent_id")
    public String parentId;
    @SerializedName("status")
    public String status;
    /**
     * The expiration time stays a raw String, and parsing its format is left to the caller.
     */
    @SerializedName("expiration_time")
    public String expirationTime;
    /**
     * The nested catalog_subscription object is parsed as a PricingSubscriptionDTO and is null
     * when the key is absent.
     */
    @SerializedName("catalog_subscription")
    public PricingSubscriptionDTO catalogSubscription;

    public String getParentId() {
        return parentId;
    }

    public String getStatus() {
        return status;
    }

    public String getExpirationTime() {
        return expirationTime;
    }

    public PricingSubscriptionDTO getCatalogSubscription() {
        return catalogSubscription;
    }
}
