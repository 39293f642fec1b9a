/*
 * Enumerates four config keys: debug mode, crash reporting and two analytics switches.
 */
package com.vallevel.rbt.baseline.configuration;

public enum AppConfigConstants$Config {
        Debug,
        CrashReportEnabled,
        FirebaseAnalyticsEnabled,
        CleaverTapAnalyticsEnabled;
        AppConfigConstants$Config() {
        }
    }
