/*
 * Pairs an enable flag held as text with a subscription key, both passed to the only constructor
 * and exposed as public fields and accessors.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

public class FreeTuneCardDTO {
    public String isEnable;
    public String subscriptionKey;

    public FreeTuneCardDTO(String isEnable, String subscriptionKey) {
        this.isEnable = isEnable;
        this.subscriptionKey = subscriptionKey;
    }

    public String IsEnable() {
        return isEnable;
    }

    public String getSubscriptionKey() {
        return subscriptionKey;
    }
}
