/*
 * Lists three module names, one for each sibling key enum.
 */
package com.vallevel.rbt.baseline.configuration;

public enum AppConfigConstants$Modules {
        Config,
        Registration,
        LocalAppConfig;
        AppConfigConstants$Modules() {
        }
    }
