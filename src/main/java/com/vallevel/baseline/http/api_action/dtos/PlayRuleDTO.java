/*
 * A play rule as mapped by Gson: its id and status, the asset it plays, the calling party it
 * applies to, its schedule and subtype, plus extra info holding when it was set. ChartItemDTO and
 * RingBackToneDTO share it by reference. Their migrate methods carry it over from an earlier copy
 * when a refetch lacks it.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.CallingParty;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ComboApiAssetDto;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ScheduleDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import java.io.Serializable;

public class PlayRuleDTO implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("status")
    public String status;
    @SerializedName("asset")
    public ComboApiAssetDto asset;
    @SerializedName("callingparty")
    public CallingParty callingparty;
    @SerializedName("schedule")
    public ScheduleDTO schedule;
    /**
     * Uses the same EModeSubType enum as the sub_type of tones and charts, though here the JSON
     * key is subtype.
     */
    @SerializedName("subtype")
    public APIRequestParameters.EModeSubType subtype;
    @SerializedName("playrule_info")
    public PlayRuleInfo playRuleInfo;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public ComboApiAssetDto getAsset() {
        return asset;
    }

    public CallingParty getCallingparty() {
        return callingparty;
    }

    public ScheduleDTO getSchedule() {
        return schedule;
    }

    public APIRequestParameters.EModeSubType getSubtype() {
        return subtype;
    }

    public PlayRuleInfo getPlayRuleInfo() {
        return playRuleInfo;
    }

    public static class PlayRuleInfo implements Serializable {
        /**
         * set_time is kept as raw text; no format is parsed here.
         */
        @SerializedName("set_time")
        public String setTime;

        public String getSetTime() {
            return setTime;
        }
    }
}
