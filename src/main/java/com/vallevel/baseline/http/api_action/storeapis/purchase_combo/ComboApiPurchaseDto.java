/*
 * Payment part of a combo request and the purchase member of PurchaseComboRequestDTO. The
 * constructor fixes the currency and the two payment ids, and the setters add a retail price id,
 * billing info and extra info afterwards.
 */
package com.vallevel.baseline.http.api_action.storeapis.purchase_combo;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ComboApiPurchaseDto implements Serializable {
    @SerializedName("currency")
    public String currency;
    @SerializedName("payment_type_id")
    public String paymentTypeId;
    @SerializedName("payment_method_id")
    public String paymentMethodId;
    @SerializedName("retail_price_id")
    public String retailPriceId;
    @SerializedName("billing_info")
    public ComboApiBillingInfoDto comboApiBillingInfoDto;
    @SerializedName("extra_info")
    public ComboAPIExtraInfoDto comboApiExtraInfoDto;

    public void setRetailPriceId(String retailPriceId) {
        this.retailPriceId = retailPriceId;
    }

    public void setComboApiBillingInfoDto(ComboApiBillingInfoDto comboApiBillingInfoDto) {
        this.comboApiBillingInfoDto = comboApiBillingInfoDto;
    }

    public void setComboApiExtraInfoDto(ComboAPIExtraInfoDto comboApiExtraInfoDto) {
        this.comboApiExtraInfoDto = comboApiExtraInfoDto;
    }

    /**
     * Leaves retailPriceId and both info objects null. With Gson's default settings null members
     * are left out of the JSON, so a request without a retail price simply lacks retail_price_id.
     */
    public ComboApiPurchaseDto(String currency, String paymentTypeId, String paymentMethodId) {
        this.currency = currency;
        this.paymentTypeId = paymentTypeId;
        this.paymentMethodId = paymentMethodId;
    }
}
