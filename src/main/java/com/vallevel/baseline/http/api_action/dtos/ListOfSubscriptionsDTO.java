/*
 * Gson wrapper for the subscriptions array, each entry parsed as a PricingSubscriptionDTO with its
 * price and period.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class ListOfSubscriptionsDTO implements Serializable {
    @SerializedName("subscriptions")
    public List<PricingSubscriptionDTO> subscription;

    public List<PricingSubscriptionDTO> getSubscription() {
        return subscription;
    }
}
