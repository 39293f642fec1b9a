/*
 * Reads the registration block from the configuration held by AppConfigDataManipulator on every
 * call. It falls back to fixed defaults when the block is missing or a value is not positive.
 * validateMsisdn chains three checks: digits only, then the length bounds from the getters, then
 * the optional regex.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

/**
 * MSISDN and OTP rules from the app configuration, with the defaults used until it arrives.
 */
public class RegistrationConfigManipulator {

    public static final int DEFAULT_MIN_MSISDN_LENGTH = 8;
    public static final int DEFAULT_MAX_MSISDN_LENGTH = 12;
    public static final int DEFAULT_OTP_LENGTH = 4;
    public static final int DEFAULT_RESEND_OTP_LIMIT = 3;

    /**
     * Walks from the parent DTO to the app config to the registration config and returns null if
     * any link is missing, so each caller needs only one null check.
     */
    private static RegistrationConfigDTO config() {
        AppConfigParentDTO parent = AppConfigDataManipulator.getAppConfigParentDTO();
        return parent != null && parent.getAppConfigDTO() != null
                ? parent.getAppConfigDTO().getRegistrationConfigDTO() : null;
    }

    public static int getMinMsisdnLength() {
        RegistrationConfigDTO config = config();
        // Any configured value of 0 or below counts as unset. For example, min_msisdn_length 0
        // gives 8, and 10 gives 10. The other three getters follow the same rule.
        return config != null && config.getMinMsisdnLength() > 0 ? config.getMinMsisdnLength() : DEFAULT_MIN_MSISDN_LENGTH;
    }

    public static int getMaxMsisdnLength() {
        RegistrationConfigDTO config = config();
        return config != null && config.getMaxMsisdnLength() > 0 ? config.getMaxMsisdnLength() : DEFAULT_MAX_MSISDN_LENGTH;
    }

    public static int getDefaultOTPLength() {
        RegistrationConfigDTO config = config();
        return config != null && config.getDefaultOTPLength() > 0 ? config.getDefaultOTPLength() : DEFAULT_OTP_LENGTH;
    }

    public static int getResendOTPLimit() {
        RegistrationConfigDTO config = config();
        return config != null && config.getResendOTPLimit() > 0 ? config.getResendOTPLimit() : DEFAULT_RESEND_OTP_LIMIT;
    }

    /**
     * Digits only, within the configured length, and matching the configured pattern if any.
     */
    public static boolean validateMsisdn(String msisdn) {
        // String.matches needs the whole string to be digits 0-9, so an empty string, a leading +
        // or embedded spaces all fail here.
        if (msisdn == null || !msisdn.matches("\\d+")) {
            return false;
        }
        // With the defaults, a 7-digit number fails, 8 to 12 digits pass, and 13 digits fail.
        if (msisdn.length() < getMinMsisdnLength() || msisdn.length() > getMaxMsisdnLength()) {
            return false;
        }
        RegistrationConfigDTO config = config();
        // String.matches anchors the pattern to the whole number, and a null pattern skips this
        // check. A malformed pattern makes matches throw PatternSyntaxException rather than return
        // false.
        return config == null || config.getMsisdnPattern() == null || msisdn.matches(config.getMsisdnPattern());
    }
}
