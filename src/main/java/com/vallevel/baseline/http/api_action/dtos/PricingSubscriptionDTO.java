/*
 * Subscription offer mapped by Gson, with names and descriptions, a catalog id, a class of
 * service, a retail price, a period, any discounts and per-song prices. The nested Retail_price,
 * Period and Discount classes map the price, length and discount parts from their own JSON
 * objects. Amounts and the period length arrive as strings, so callers parse them themselves.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class PricingSubscriptionDTO implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("name")
    public String name;
    @SerializedName("description")
    public String description;
    @SerializedName("short_description")
    public String short_description;
    @SerializedName("catalog_subscription_id")
    public String catalog_subscription_id;
    @SerializedName("class_of_service")
    public String class_of_service;
    /**
     * A single object under retail_price, while discount is an array, so one subscription can list
     * several discounts.
     */
    @SerializedName("retail_price")
    public Retail_price retail_priceObject;
    @SerializedName("period")
    public Period periodObject;
    @SerializedName("discount")
    public List<Discount> discount;
    /**
     * Reuses the Song_prices type nested in UserSubscriptionDTO instead of defining its own.
     */
    @SerializedName("song_prices")
    public List<UserSubscriptionDTO.Song_prices> song_prices;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getShort_description() {
        return short_description;
    }

    public String getCatalog_subscription_id() {
        return catalog_subscription_id;
    }

    public String getClass_of_service() {
        return class_of_service;
    }

    public Retail_price getRetail_priceObject() {
        return retail_priceObject;
    }

    public Period getPeriodObject() {
        return periodObject;
    }

    public List<Discount> getDiscount() {
        return discount;
    }

    public List<UserSubscriptionDTO.Song_prices> getSong_prices() {
        return song_prices;
    }

    public static class Retail_price implements Serializable {
        @SerializedName("id")
        public String id;
        @SerializedName("amount")
        public String amount;
        @SerializedName("currency")
        public String currency;

        public String getId() {
            return id;
        }

        public String getAmount() {
            return amount;
        }

        public String getCurrency() {
            return currency;
        }
    }

    /**
     * Unit and length come as two separate strings and are not combined or checked here.
     */
    public static class Period implements Serializable {
        @SerializedName("unit")
        public String unit;
        @SerializedName("length")
        public String length;

        public String getUnit() {
            return unit;
        }

        public String getLength() {
            return length;
        }
    }

    /**
     * Each discount carries only an amount string, with no currency of its own.
     */
    public static class Discount implements Serializable {
        @SerializedName("amount")
        public String amount;

        public String getAmount() {
            return amount;
        }
    }
}
