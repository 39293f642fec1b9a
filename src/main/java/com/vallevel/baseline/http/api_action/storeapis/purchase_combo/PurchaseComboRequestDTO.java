/*
 * Top-level JSON body shared by purchaseCombo, dummyPurchaseCombo and getPaymentAPI, grouping
 * asset, subscription, play rule and purchase under those keys. Each member is set separately, and
 * with Gson's default settings any member left null is omitted from the body.
 */
package com.vallevel.baseline.http.api_action.storeapis.purchase_combo;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class PurchaseComboRequestDTO implements Serializable {
    @SerializedName("asset")
    public ComboApiAssetDto asset;
    @SerializedName("subscription")
    public ComboApiSubscriptionDto subscription;
    @SerializedName("playrule")
    public ComboApiPlayRuleDto playrule;
    @SerializedName("purchase")
    public ComboApiPurchaseDto purchase;

    public void setAsset(ComboApiAssetDto asset) {
        this.asset = asset;
    }

    public void setSubscription(ComboApiSubscriptionDto subscription) {
        this.subscription = subscription;
    }

    public void setPlayrule(ComboApiPlayRuleDto playrule) {
        this.playrule = playrule;
    }

    public void setPurchase(ComboApiPurchaseDto purchase) {
        this.purchase = purchase;
    }
}
