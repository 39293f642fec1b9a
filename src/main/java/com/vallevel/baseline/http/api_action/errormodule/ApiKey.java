/*
 * Fixed set of constants that ErrorResponse stores in its apiKey field; no constant carries extra
 * data.
 */
package com.vallevel.baseline.http.api_action.errormodule;

public enum ApiKey {
    ADD_MIGRATE_SUBSCRB_API,
    SONG_PURCHASE_API,
    ADD_PLAYRULE_API,
    GET_PLAYRULE_API,
    DELETE_SONG_API,
    GET_CHARTS_API,
    SEND_FEEDBACK_API,
    BATCH_PLAYRULE_API,
    PURCHASE_COMBO_API,
    PRICING_API,
    REFERRAL_SERVICE_ERROR,
    UDP_API
}
