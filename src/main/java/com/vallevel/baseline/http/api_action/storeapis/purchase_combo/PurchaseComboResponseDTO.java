/*
 * Reply read for purchaseCombo, dummyPurchaseCombo and setPurchaseRbt, with three optional parts:
 * subscription, third-party consent and play rule. The class has only getters, and any part
 * missing from the JSON stays null, so callers check each part before use.
 */
package com.vallevel.baseline.http.api_action.storeapis.purchase_combo;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class PurchaseComboResponseDTO implements Serializable {
    @SerializedName("subscription")
    public Subscription subscription;
    @SerializedName("thirdpartyconsent")
    public Thirdpartyconsent thirdpartyconsent;
    @SerializedName("playrule")
    public Playrule playrule;

    public Subscription getSubscription() {
        return subscription;
    }

    public Thirdpartyconsent getThirdpartyconsent() {
        return thirdpartyconsent;
    }

    public Playrule getPlayrule() {
        return playrule;
    }

    public static class Subscription implements Serializable {
        @SerializedName("id")
        public String id;
        @SerializedName("catalog_subscription_id")
        public String catalog_subscription_id;
        /**
         * Raw status text. UserType.fromValue matches it ignoring case and returns null for text
         * it does not know, which UserTypeAction.of then treats as NEW_USER.
         */
        @SerializedName("status")
        public String status;
        @SerializedName("class_of_service")
        public String class_of_service;
        @SerializedName("srv_key")
        public String srv_key;

        public String getId() {
            return id;
        }

        public String getCatalog_subscription_id() {
            return catalog_subscription_id;
        }

        public String getStatus() {
            return status;
        }

        public String getClass_of_service() {
            return class_of_service;
        }

        public String getSrv_key() {
            return srv_key;
        }
    }

    /**
     * Both URLs are kept exactly as received; nothing here parses or checks them.
     */
    public static class Thirdpartyconsent implements Serializable {
        @SerializedName("third_party_url")
        public String third_party_url;
        @SerializedName("return_url")
        public String return_url;

        public String getThird_party_url() {
            return third_party_url;
        }

        public String getReturn_url() {
            return return_url;
        }
    }

    public static class Playrule implements Serializable {
        @SerializedName("id")
        public String id;
        /**
         * Free-text status, handled the same way as the subscription's status.
         */
        @SerializedName("status")
        public String status;

        public String getId() {
            return id;
        }

        public String getStatus() {
            return status;
        }
    }
}
