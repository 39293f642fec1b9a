/*
 * Four int limits for MSISDN and OTP handling plus an optional MSISDN regex, read from JSON by
 * key. Gson leaves an absent int at 0, which RegistrationConfigManipulator treats as unset and
 * replaces with its own default.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class RegistrationConfigDTO implements Serializable {
    @SerializedName("min_msisdn_length")
    public int minMsisdnLength;
    @SerializedName("max_msisdn_length")
    public int maxMsisdnLength;
    /**
     * The Java name defaultOTPLength differs from the JSON key otp_length, and the key is what
     * parsing uses.
     */
    @SerializedName("otp_length")
    public int defaultOTPLength;
    @SerializedName("resend_otp_limit")
    public int resendOTPLimit;
    @SerializedName("msisdn_pattern")
    public String msisdnPattern;

    public int getMinMsisdnLength() {
        return minMsisdnLength;
    }

    public int getMaxMsisdnLength() {
        return maxMsisdnLength;
    }

    public int getDefaultOTPLength() {
        return defaultOTPLength;
    }

    public int getResendOTPLimit() {
        return resendOTPLimit;
    }

    public String getMsisdnPattern() {
        return msisdnPattern;
    }
}
