/*
 * An immutable bundle of subscription query parameters: subscription id, billing info, mode,
 * purchase mode, parent reference, a tone and a UTM referrer. Callers set the public fields of
 * Builder, build() copies them into final fields, and the getters read them back.
 */
package com.vallevel.baseline.http.api_action.storeapis;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.userjourneynotifi.ServerSyncRequestDto;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ComboApiBillingInfoDto;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;

public class UserSubscriptionQueryParams {
    private final String catalog_subscription_id;
    private final ComboApiBillingInfoDto billing_info;
    private final APIRequestParameters.EMode type;
    private final String purchaseMode;
    private final String parentRefId;
    private final RingBackToneDTO ringbackDTO;
    private final ServerSyncRequestDto.UTMReferrerDTO referrerDTO;

    /**
     * Private, so instances come only from Builder.build. References are copied once, so later
     * builder changes do not reach this object, though mutable DTOs inside it are shared with the
     * builder.
     */
    private UserSubscriptionQueryParams(Builder builder) {
        catalog_subscription_id = builder.subscriptionId;
        billing_info = builder.billingInfo;
        type = builder.type;
        purchaseMode = builder.purchaseMode;
        parentRefId = builder.parentRefId;
        ringbackDTO = builder.ringbackDTO;
        referrerDTO = builder.referrer;
    }

    public String getCatalog_subscription_id() {
        return catalog_subscription_id;
    }

    public ComboApiBillingInfoDto getBilling_info() {
        return billing_info;
    }

    public APIRequestParameters.EMode getType() {
        return type;
    }

    public String getPurchaseMode() {
        return purchaseMode;
    }

    public String getParentRefId() {
        return parentRefId;
    }

    public RingBackToneDTO getRingbackDTO() {
        return ringbackDTO;
    }

    public ServerSyncRequestDto.UTMReferrerDTO getReferrerDTO() {
        return referrerDTO;
    }

    /**
     * Has no checks: unset fields stay null, and each build call takes a new snapshot of the
     * current values, so one builder can produce several differing instances.
     */
    public static class Builder {
        public String subscriptionId;
        public ComboApiBillingInfoDto billingInfo;
        public APIRequestParameters.EMode type;
        public String purchaseMode;
        public String parentRefId;
        public RingBackToneDTO ringbackDTO;
        public ServerSyncRequestDto.UTMReferrerDTO referrer;

        public UserSubscriptionQueryParams build() {
            return new UserSubscriptionQueryParams(this);
        }
    }
}
