/*
 * One priced entry read from JSON: id, type, currency, a linked catalog subscription id and three
 * description texts, all Strings. Every field has a getter and is null when its key is absent.
 */
package com.vallevel.baseline.http.api_action.dtos.pricing.availability;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class PricingIndividualDTO implements Serializable {
    @SerializedName("id")
    public String ID;
    @SerializedName("type")
    public String type;
    @SerializedName("currency")
    public String currency;
    /**
     * A link to a catalog subscription, held only as a String id; no lookup happens here.
     */
    @SerializedName("catalog_subscription_id")
    public String catalogSubscriptionId;
    @SerializedName("short_description")
    public String shortDescription;
    @SerializedName("long_description")
    public String longDescription;
    /**
     * A third description text, separate from the short and long ones, read from
     * post_buy_short_description.
     */
    @SerializedName("post_buy_short_description")
    public String postBuyShortDescription;

    public String getID() {
        return ID;
    }

    public String getType() {
        return type;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCatalogSubscriptionId() {
        return catalogSubscriptionId;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    public String getLongDescription() {
        return longDescription;
    }

    public String getPostBuyShortDescription() {
        return postBuyShortDescription;
    }
}
