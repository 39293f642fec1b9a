package com.vallevel.rbt.baseline.activities;

import app.prefs.LocaleListener;

/**
 * The splash screen's answer to RbtConnector.checkSplashState. No previous database means no old
 * app: onOldDataMissing. A database without userSettings is an old install without data:
 * onOldDataMissingTracked. Otherwise the stored MSISDN, or null, goes to onOldDataMsisdn.
 * appinstalled is false in both missing cases, so the splash flow always continues.
 */
public abstract class SplashActivity$StoreCheckCallback implements LocaleListener {

    public boolean hasStore;

    public boolean hasSettings;

    @Override
    public void setHasStore(boolean hasStore) {
        this.hasStore = hasStore;
        if (!hasStore) {
            onOldDataMissing(false);
        }
    }

    @Override
    public void setHasSettings(boolean hasSettings) {
        this.hasSettings = hasSettings;
        if (!hasSettings) {
            onOldDataMissingTracked(false);
        }
    }

    @Override
    public void setLocale(String storedValue) {
        onOldDataMsisdn(storedValue);
    }
}
