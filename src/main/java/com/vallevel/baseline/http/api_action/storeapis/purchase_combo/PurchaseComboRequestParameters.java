/*
 * Gathers, in one Serializable holder, the inputs a combo purchase is assembled from: item objects
 * of three types, mode and sub-mode, pricing choices, contacts, duration and file fields, retail
 * and UTM data, and an auth token. It has no logic. Each of its eighteen fields is public and also
 * has a getter and setter, so callers may use either route. Unlike the JSON DTOs in this package,
 * none of its fields carries a @SerializedName key.
 */
package com.vallevel.baseline.http.api_action.storeapis.purchase_combo;

import com.google.gson.annotations.SerializedName;
import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.PricingSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;
import com.vallevel.baseline.http.api_action.dtos.udp.UdpAssetDTO;
import com.vallevel.baseline.http.api_action.dtos.userjourneynotifi.ServerSyncRequestDto;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import java.io.Serializable;
import java.util.Map;

public class PurchaseComboRequestParameters implements Serializable {
    /**
     * Item objects of three types. Each defaults to null, and nothing here requires any of them to
     * be set.
     */
    public RingBackToneDTO ringbackDTO;
    public ChartItemDTO chartItemDTO;
    public UdpAssetDTO udpAssetDTO;
    /**
     * value() on these enums gives the lower-case wire string; for example,
     * EModeSubType.RINGBACK_AZAN gives "ringback_azan".
     */
    public APIRequestParameters.EMode type;
    public APIRequestParameters.EModeSubType subType;
    public PricingSubscriptionDTO pricingSubscriptionDTO;
    public PricingIndividualDTO pricingIndividualDTO;
    /**
     * Held by reference as set. Java serialization of this object needs the map's runtime class,
     * like every other non-null field value, to be Serializable.
     */
    public Map<String,String> contacts;
    /**
     * Primitive, so it reads 0 until set rather than null.
     */
    public long cut_start_duration;
    public String fullTrackFileName;
    public String profile_range;
    /**
     * purchaseMode and parentRefId match ExtraInfoDto's purchase_mode and parent_ref_id by name.
     * Both stay null until set.
     */
    public String purchaseMode;
    public String parentRefId;
    /**
     * Read together with retailIdRequired. In the JSON body a retail price id goes out as
     * ComboApiPurchaseDto's retail_price_id, which is absent unless setRetailPriceId runs.
     */
    public String retailId;
    /**
     * Primitive flag, false until setRetailIdRequired(true).
     */
    public boolean retailIdRequired;
    public String auth_token;
    /**
     * A boolean here, while ExtraInfoDto's UDS_OPTIN value is a String, so this flag must be
     * turned into text before it goes into setUdsOption.
     */
    public boolean udsOption;
    public ServerSyncRequestDto.UTMReferrerDTO referrerDTO;

    public RingBackToneDTO getRingbackDTO() {
        return ringbackDTO;
    }

    public void setRingbackDTO(RingBackToneDTO ringbackDTO) {
        this.ringbackDTO = ringbackDTO;
    }

    public ChartItemDTO getChartItemDTO() {
        return chartItemDTO;
    }

    public void setChartItemDTO(ChartItemDTO chartItemDTO) {
        this.chartItemDTO = chartItemDTO;
    }

    public UdpAssetDTO getUdpAssetDTO() {
        return udpAssetDTO;
    }

    public void setUdpAssetDTO(UdpAssetDTO udpAssetDTO) {
        this.udpAssetDTO = udpAssetDTO;
    }

    public APIRequestParameters.EMode getType() {
        return type;
    }

    public void setType(APIRequestParameters.EMode type) {
        this.type = type;
    }

    public APIRequestParameters.EModeSubType getSubType() {
        return subType;
    }

    public void setSubType(APIRequestParameters.EModeSubType subType) {
        this.subType = subType;
    }

    public PricingSubscriptionDTO getPricingSubscriptionDTO() {
        return pricingSubscriptionDTO;
    }

    public void setPricingSubscriptionDTO(PricingSubscriptionDTO pricingSubscriptionDTO) {
        this.pricingSubscriptionDTO = pricingSubscriptionDTO;
    }

    public PricingIndividualDTO getPricingIndividualDTO() {
        return pricingIndividualDTO;
    }

    public void setPricingIndividualDTO(PricingIndividualDTO pricingIndividualDTO) {
        this.pricingIndividualDTO = pricingIndividualDTO;
    }

    public Map<String,String> getContacts() {
        return contacts;
    }

    public void setContacts(Map<String,String> contacts) {
        this.contacts = contacts;
    }

    public long getCut_start_duration() {
        return cut_start_duration;
    }

    public void setCut_start_duration(long cut_start_duration) {
        this.cut_start_duration = cut_start_duration;
    }

    public String getFullTrackFileName() {
        return fullTrackFileName;
    }

    public void setFullTrackFileName(String fullTrackFileName) {
        this.fullTrackFileName = fullTrackFileName;
    }

    public String getProfile_range() {
        return profile_range;
    }

    public void setProfile_range(String profile_range) {
        this.profile_range = profile_range;
    }

    public String getPurchaseMode() {
        return purchaseMode;
    }

    public void setPurchaseMode(String purchaseMode) {
        this.purchaseMode = purchaseMode;
    }

    public String getParentRefId() {
        return parentRefId;
    }

    public void setParentRefId(String parentRefId) {
        this.parentRefId = parentRefId;
    }

    public String getRetailId() {
        return retailId;
    }

    public void setRetailId(String retailId) {
        this.retailId = retailId;
    }

    public String getAuth_token() {
        return auth_token;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }

    public boolean isUdsOption() {
        return udsOption;
    }

    public void setUdsOption(boolean udsOption) {
        this.udsOption = udsOption;
    }

    public ServerSyncRequestDto.UTMReferrerDTO getReferrerDTO() {
        return referrerDTO;
    }

    public void setReferrerDTO(ServerSyncRequestDto.UTMReferrerDTO referrerDTO) {
        this.referrerDTO = referrerDTO;
    }

    /**
     * Set from the retail feature flag; the purchase then sends the chosen retail price id.
     */
    public boolean isRetailIdRequired() {
        return retailIdRequired;
    }

    public void setRetailIdRequired(boolean retailIdRequired) {
        this.retailIdRequired = retailIdRequired;
    }
}
