/*
 * Describes the user's subscription as Gson reads it and turns its raw strings into the program's
 * enums. status maps to a UserType, falling back to NEW_USER, and also to a UserTypeAction;
 * user_plan_type becomes MESSAGE or SUBSCRIPTION. The nested types hold the catalog plan with its
 * prices and an extra-info flag, reusing PricingSubscriptionDTO's Period and Retail_price and
 * PurchaseComboResponseDTO's Thirdpartyconsent.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboResponseDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import java.io.Serializable;
import java.util.List;

public class UserSubscriptionDTO implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("status")
    public String status;
    /**
     * Dates are kept as the raw strings from the reply; nothing here parses them.
     */
    @SerializedName("start_date")
    public String start_date;
    @SerializedName("end_date")
    public String end_date;
    @SerializedName("catalog_subscription_id")
    public String catalog_subscription_id;
    @SerializedName("class_of_service")
    public String class_of_service;
    @SerializedName("circle")
    public String circle;
    @SerializedName("user_plan_type")
    public String user_plan_type;
    @SerializedName("catalog_subscription")
    public Catalog_subscription catalog_subscription;
    /**
     * The consent block shares its type with the purchase combo reply, so both replies must keep
     * the same JSON shape for it.
     */
    @SerializedName("thirdpartyconsent")
    public PurchaseComboResponseDTO.Thirdpartyconsent thirdpartyconsent;
    @SerializedName("extra_info")
    public Extra_info extra_info;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    /**
     * Only status, catalog_subscription_id and class_of_service have setters. The other fields
     * change only through the public fields.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public void setCatalog_subscription_id(String catalog_subscription_id) {
        this.catalog_subscription_id = catalog_subscription_id;
    }

    public void setClass_of_service(String class_of_service) {
        this.class_of_service = class_of_service;
    }

    public String getStart_date() {
        return start_date;
    }

    public String getEnd_date() {
        return end_date;
    }

    public String getCatalog_subscription_id() {
        return catalog_subscription_id;
    }

    public String getClass_of_service() {
        return class_of_service;
    }

    public String getCircle() {
        return circle;
    }

    public Catalog_subscription getCatalog_subscription() {
        return catalog_subscription;
    }

    public PurchaseComboResponseDTO.Thirdpartyconsent getThirdpartyconsent() {
        return thirdpartyconsent;
    }

    public Extra_info getExtra_info() {
        return extra_info;
    }

    /**
     * When fromValue finds no UserType for status and returns null, the method falls back to
     * NEW_USER, so callers never get null from it.
     */
    public APIRequestParameters.UserType getStatusUserType() {
        APIRequestParameters.UserType type = APIRequestParameters.UserType.fromValue(status);
        return type != null ? type : APIRequestParameters.UserType.NEW_USER;
    }

    /**
     * Unlike getStatusUserType, there is no NEW_USER fallback here. An unmatched status passes
     * null into UserTypeAction.of, and that method decides the result.
     */
    public APIRequestParameters.UserTypeAction getStatusUserTypeAction() {
        return APIRequestParameters.UserTypeAction.of(APIRequestParameters.UserType.fromValue(status));
    }

    /**
     * The match ignores case, so "message" and "Message" both give MESSAGE. Any other value,
     * including null, gives SUBSCRIPTION.
     */
    public APIRequestParameters.UserPlanType getUserPlanType() {
        return "MESSAGE".equalsIgnoreCase(user_plan_type)
                ? APIRequestParameters.UserPlanType.MESSAGE : APIRequestParameters.UserPlanType.SUBSCRIPTION;
    }

    /**
     * The catalog plan the subscription belongs to; of its fields, only name has a setter.
     */
    public static class Catalog_subscription implements Serializable {
        @SerializedName("id")
        public String id;
        @SerializedName("name")
        public String name;
        @SerializedName("description")
        public String description;
        @SerializedName("period")
        public PricingSubscriptionDTO.Period period;
        @SerializedName("retail_price")
        public PricingSubscriptionDTO.Retail_price retail_price;
        /**
         * This is null when the reply has no song_prices key. getSong_prices returns this list
         * itself, so changes made through it show in this object.
         */
        @SerializedName("song_prices")
        public List<Song_prices> song_prices;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getDescription() {
            return description;
        }

        public PricingSubscriptionDTO.Period getPeriod() {
            return period;
        }

        public List<Song_prices> getSong_prices() {
            return song_prices;
        }

        public PricingSubscriptionDTO.Retail_price getRetail_price() {
            return retail_price;
        }
    }

    /**
     * The price for one song id within the plan, using the same Retail_price type as the plan
     * itself.
     */
    public static class Song_prices implements Serializable {
        @SerializedName("id")
        public String id;
        @SerializedName("retail_price")
        public PricingSubscriptionDTO.Retail_price retail_price;

        public String getId() {
            return id;
        }

        public PricingSubscriptionDTO.Retail_price getRetail_price() {
            return retail_price;
        }
    }

    /**
     * UDS_OPTIN is kept as the raw string from the reply and is null when absent.
     */
    public static class Extra_info implements Serializable {
        @SerializedName("UDS_OPTIN")
        public String UDS_OPTIN;

        public String getUDS_OPTIN() {
            return UDS_OPTIN;
        }
    }
}
