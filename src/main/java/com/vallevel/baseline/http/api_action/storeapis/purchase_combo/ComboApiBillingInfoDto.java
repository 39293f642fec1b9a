/*
 * Carries only the network type string, written under network_type, settable but with no getter.
 */
package com.vallevel.baseline.http.api_action.storeapis.purchase_combo;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ComboApiBillingInfoDto implements Serializable {
    @SerializedName("network_type")
    public String networkType;

    public void setNetworkType(String networkType) {
        this.networkType = networkType;
    }
}
