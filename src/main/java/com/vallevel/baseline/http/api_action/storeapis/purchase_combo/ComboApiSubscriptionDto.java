/*
 * Subscription part of a combo request and the body of createUserSubscription. Both constructors
 * set the ids, default auto_renewal to true and create an ExtraInfoDto, so getExtraInfoDto() can
 * be filled in place straight after construction. Billing info stays null until its setter runs.
 * ExtraInfoDto holds store, purchase-mode, parent reference, UDS opt-in, UTM and third-party
 * billing values as optional strings plus one map.
 */
package com.vallevel.baseline.http.api_action.storeapis.purchase_combo;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.Map;

public class ComboApiSubscriptionDto implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("catalog_subscription_id")
    public String catalogSubscriptionId;
    @SerializedName("auto_renewal")
    public boolean autoRenewal;
    @SerializedName("billing_info")
    public ComboApiBillingInfoDto comboApiBillingInfoDto;
    @SerializedName("extra_info")
    public ExtraInfoDto extraInfoDto;

    public String getCatalogSubscriptionId() {
        return catalogSubscriptionId;
    }

    public void setComboApiBillingInfoDto(ComboApiBillingInfoDto comboApiBillingInfoDto) {
        this.comboApiBillingInfoDto = comboApiBillingInfoDto;
    }

    public ExtraInfoDto getExtraInfoDto() {
        return extraInfoDto;
    }

    public void setExtraInfoDto(ExtraInfoDto extraInfoDto) {
        this.extraInfoDto = extraInfoDto;
    }

    /**
     * Same as passing autoRenewal true, so new ComboApiSubscriptionDto("s1", "c1") is written with
     * auto_renewal true.
     */
    public ComboApiSubscriptionDto(String id, String catalogSubscriptionId) {
        this(id, catalogSubscriptionId, true);
    }

    public ComboApiSubscriptionDto(String id, String catalogSubscriptionId, boolean autoRenewal) {
        this.id = id;
        this.catalogSubscriptionId = catalogSubscriptionId;
        this.autoRenewal = autoRenewal;
        // Created eagerly so callers can set fields on getExtraInfoDto() without a null check;
        // setExtraInfoDto can still replace it, including with null.
        this.extraInfoDto = new ExtraInfoDto();
    }

    public static class ExtraInfoDto implements Serializable {
        @SerializedName("storeid")
        public String storeid;
        @SerializedName("purchase_mode")
        public String purchase_mode;
        @SerializedName("parent_ref_id")
        public String parentRefId;
        /**
         * The JSON key is the upper-case UDS_OPTIN rather than the field name, and the value is
         * text, not a boolean.
         */
        @SerializedName("UDS_OPTIN")
        public String udsOption;
        @SerializedName("utm_source")
        public String utmSource;
        @SerializedName("utm_medium")
        public String utmMedium;
        @SerializedName("utm_campaign")
        public String utmCampaign;
        @SerializedName("thirdparty_billing_info")
        public Map<String,String> thirdparty_billing_info;

        public void setStoreid(String storeid) {
            this.storeid = storeid;
        }

        public void setPurchase_mode(String purchase_mode) {
            this.purchase_mode = purchase_mode;
        }

        public void setParentRefId(String parentRefId) {
            this.parentRefId = parentRefId;
        }

        public void setUdsOption(String udsOption) {
            this.udsOption = udsOption;
        }

        public void setUtmSource(String utmSource) {
            this.utmSource = utmSource;
        }

        public void setUtmMedium(String utmMedium) {
            this.utmMedium = utmMedium;
        }

        public void setUtmCampaign(String utmCampaign) {
            this.utmCampaign = utmCampaign;
        }

        /**
         * Stores the caller's map by reference, so later changes to that map show up when the DTO
         * is written.
         */
        public void setThirdparty_billing_info(Map<String,String> thirdparty_billing_info) {
            this.thirdparty_billing_info = thirdparty_billing_info;
        }
    }
}
