package com.vallevel.baseline.http.api_action.dtos.pricing.availability;

import java.io.Serializable;

public class SubscriptionDTO implements Serializable
{
    public static final long serialVersionUID = 5275232687480113141L;
    /**
     * This is a primitive long, so an unset id reads as 0 rather than null. The accessors spell it
     * subscriptionID.
     */
    public long subscriptionId;

    public SubscriptionDTO() {}

    public SubscriptionDTO(SubscriptionDTO subscriptionDTO)
    {
        this.subscriptionId = subscriptionDTO.subscriptionId;
    }

    public long getSubscriptionID()
    {
        return subscriptionId;
    }

    public void setSubscriptionID(long subscriptionId)
    {
        this.subscriptionId = subscriptionId;
    }
}
