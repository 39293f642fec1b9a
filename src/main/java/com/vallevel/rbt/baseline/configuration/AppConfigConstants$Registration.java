/*
 * Holds a single registration key, SkipOtpValidation.
 */
package com.vallevel.rbt.baseline.configuration;

public enum AppConfigConstants$Registration {
        SkipOtpValidation;
        AppConfigConstants$Registration() {
        }
    }
