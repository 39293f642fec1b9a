/*
 * The code is parsed into the ErrorCode type rather than kept as raw text, so how values are
 * handled depends on that type. The message is kept as plain text.
 */
package com.vallevel.baseline.http.api_action.errormodule;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One entry of the catalog server's {"errors":[{"code","message"}]} body.
 */
public class ErrorResponseCatalog implements Serializable {
    @SerializedName("code")
    public ErrorCode code;
    @SerializedName("message")
    public String message;

    public ErrorCode getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
