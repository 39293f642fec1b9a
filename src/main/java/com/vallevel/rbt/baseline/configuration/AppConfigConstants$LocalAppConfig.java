/*
 * Enumerates seven local app setting keys, covering forced notifications, the authentication flow,
 * language support, mandatory email or tracker id, multiple operators and skipped music language.
 */
package com.vallevel.rbt.baseline.configuration;

public enum AppConfigConstants$LocalAppConfig {
        ForceNotificationEnabled,
        SecureAuthenticationFlow,
        isMultiAppLanguageSupport,
        EmailMandatory,
        TrackerIdMandatory,
        MultiOperatorEnabled,
        MusicLanguageSkipped;
        AppConfigConstants$LocalAppConfig() {
        }
    }
