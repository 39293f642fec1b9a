/*
 * Enum of app features; its only constant is APP_LANGUAGE.
 */
package com.vallevel.rbt.baseline.application;

public enum NewFeatureHandler$AppFeature {
    APP_LANGUAGE
}
