/*
 * Four String values read from JSON by key: two purchase-mode values and two confirmation values,
 * keyed confirmation_opt_network and confirmation_non_opt_network. Fields are public and also have
 * getters, and a missing key leaves its field null.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ConsentDTO implements Serializable {
    @SerializedName("purchase_mode")
    public String purchaseMode;
    @SerializedName("talla_vel_purchase_mode")
    public String tallaVelPurchaseMode;
    @SerializedName("confirmation_opt_network")
    public String confirmationOptNetwork;
    @SerializedName("confirmation_non_opt_network")
    public String confirmationNonOptNetwork;

    public String getPurchaseMode() {
        return purchaseMode;
    }

    public String getTallaVelPurchaseMode() {
        return tallaVelPurchaseMode;
    }

    public String getConfirmationOptNetwork() {
        return confirmationOptNetwork;
    }

    public String getConfirmationNonOptNetwork() {
        return confirmationNonOptNetwork;
    }
}
