package app.prefs;

/**
 * Receives what RbtConnector.checkSplashState finds in the previous app's database: whether
 * appStore.db and its userSettings table exist, and the stored MSISDN. The splash screen's
 * SplashActivity$StoreCheckCallback turns these into the on* outcomes.
 */
public interface LocaleListener {

    void setHasStore(boolean hasStore);

    void setHasSettings(boolean hasSettings);

    void setLocale(String storedValue);

    void onOldDataMissing(boolean appinstalled);

    void onOldDataMissingTracked(boolean appinstalled);

    void onOldDataMsisdn(String msisdn);
}
