/*
 * Error sub-codes that Gson reads from JSON strings, with getValue giving a lower-case text form
 * of each constant; two shared message strings sit alongside, tied to no particular constant.
 */
package com.vallevel.baseline.http.api_action.errormodule;

import com.google.gson.annotations.SerializedName;

public enum ErrorSubCode {
    /**
     * Only this constant has a JSON alias, so Gson matches the lower-case string blocked_user
     * here, while every other constant matches only its exact upper-case name.
     */
    @SerializedName("blocked_user")
    BLOCKED_USER,
    CONNECTION_ERROR,
    NA,
    SUBDOESNTEXIST,
    INTERNAL_SERVER_ERROR,
    SONGNOTFOUND,
    SONGEXPIRED,
    CATEGORYDOESNTEXIST,
    CONTENTEXPIRED,
    SUBALREADYOWNSCONTENT,
    OPERATION_NOT_ALLOWED,
    INVALIDPARAMETER,
    DEACTIVATE_SELECTION_ERROR,
    UNKNOWNERROR,
    INVALIDSHUFFLELISTID,
    UDPISACTIVE,
    SUBDOESNTOWNCONTENT,
    SUBACTPENDING,
    INVALIDSUBSCRIBERID,
    OFFERNOTFOUND,
    SUBALREADYEXIST,
    SUBSTATUSCHANGENOTALLOWED,
    SUBDEACTPENDING,
    SUBSCRIBERGRACE,
    SUBSCRIBERSUSPENDED,
    PLAYRULENOTEXIST,
    LOCKED_USER,
    CONTENT_BLOCKED_LITE_USER,
    CONTENT_BLOCKED_ADRBT,
    CONTENT_BLOCKED_PROFILE,
    CONTENT_BLOCKED_CORP_USER,
    INVALID_SUBSCRIBER_STATE,
    CORPORATE_CONTENT_NOT_ALLOWED,
    DOWNLOAD_MONTHLY_LIMIT_REACHED,
    BLOCK_LAST_SONG_DELETION,
    UNKNOWN,
    GENERAL_ERROR,
    MAX_UDP_LIMIT_REACHED,
    MAX_UDP_CONTENT_LIMIT_REACHED,
    DOWNLOADS_OVERLIMIT,
    BLACKLIST_USER,
    PARENT_NOT_FOUND,
    INTERNAL_ERROR,
    CHILD_ALREADY_ADDED,
    CHILD_ALREADY_ADDED_DIFF_PARENT,
    CHILD_ACTIVE,
    CHILD_INVALID,
    CHILD_ALREADY_REGISTER_AS_PARENT,
    CHILD_ALREADY_REMOVED,
    CHILD_LIMIT_EXCEEDED,
    CHILD_ALREADY_ADDED_WITH_DIFFERENT_PARENT,
    OPERATOR_NOT_SUPPORTED,
    GIFT_EXPIRED,
    BILLING_TYPES_NOT_AVAILABLE,
    WALLET_PENDING,
    INSUFFICIENT_CREDITS_ERROR;



    /**
     * An instance field on an enum constant, so a value set anywhere is seen by every user of that
     * constant for the rest of the run; it starts null.
     */
    public String value;
    public static String CONNECTION_ERROR_DESC = "Network error. Please try again.";
    public static String GENERAL_ERROR_DESC = "Some error occurred. Please try again after some time. If problem persists contact our Customer Care Service.";


    /**
     * Falls back to the constant name when value is null, then lower-cases either one, e.g.
     * SONGNOTFOUND with no value set gives songnotfound.
     */
    public String getValue() {
        return (value != null ? value : name()).toLowerCase();
    }

    
}
