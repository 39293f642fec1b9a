/*
 * Gets one of four outcomes from notifySubscriptionStatus, which always passes true.
 */
package app.tones.sdk.client.helper;

public interface SubscriptionStatusListener {

    void onFamilyParent(boolean status);

    void onFamilyChild(boolean status);

    void onSubscribed(boolean status);

    void onNotSubscribed(boolean status);

}
