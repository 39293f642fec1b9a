/*
 * Extra info for a combo call: store id, an opt-in value, purchase mode and three UTM values, each
 * under its JSON key. They are set through setters, and there are no getters.
 */
package com.vallevel.baseline.http.api_action.storeapis.purchase_combo;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ComboAPIExtraInfoDto implements Serializable {
    @SerializedName("storeid")
    public String storeid;
    /**
     * Written under the upper-case key UDS_OPTIN, so the exact case of that key matters.
     */
    @SerializedName("UDS_OPTIN")
    public String udsOption;
    @SerializedName("purchase_mode")
    public String purchase_mode;
    /**
     * These three values match ServerSyncRequestDto.UTMReferrerDTO but sit flat in this object
     * instead of nested.
     */
    @SerializedName("utm_source")
    public String utmSource;
    @SerializedName("utm_medium")
    public String utmMedium;
    @SerializedName("utm_campaign")
    public String utmCampaign;

    public void setStoreid(String storeid) {
        this.storeid = storeid;
    }

    public void setUdsOption(String udsOption) {
        this.udsOption = udsOption;
    }

    public void setPurchase_mode(String purchase_mode) {
        this.purchase_mode = purchase_mode;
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
}
