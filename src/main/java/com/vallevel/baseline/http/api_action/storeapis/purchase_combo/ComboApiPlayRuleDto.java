/*
 * Play-rule JSON for a combo request, used both as the playrule member of PurchaseComboRequestDTO
 * and as the whole setPurchaseRbt body. Each field is written under its @SerializedName key.
 * reverse is a primitive, so it is always written, and it is false unless setReverse(true) runs.
 */
package com.vallevel.baseline.http.api_action.storeapis.purchase_combo;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ComboApiPlayRuleDto implements Serializable {
    @SerializedName("asset")
    public ComboApiAssetDto asset;
    @SerializedName("callingparty")
    public CallingParty callingparty;
    @SerializedName("schedule")
    public ScheduleDTO schedule;
    @SerializedName("reverse")
    public boolean reverse;

    public void setAsset(ComboApiAssetDto asset) {
        this.asset = asset;
    }

    public void setCallingparty(CallingParty callingparty) {
        this.callingparty = callingparty;
    }

    public void setSchedule(ScheduleDTO schedule) {
        this.schedule = schedule;
    }

    public void setReverse(boolean reverse) {
        this.reverse = reverse;
    }
}
