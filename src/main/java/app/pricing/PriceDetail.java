/*
 * Holder that pairs a view type with a SubscriptionInfo and a history flag.
 */
package app.pricing;

public class PriceDetail {
    public SubscriptionInfo info;
    public boolean history;
    public int viewType;

    /**
     * Leaves info null, viewType 0 and history false.
     */
    public PriceDetail() {
    }

    public PriceDetail(int viewType, SubscriptionInfo info, boolean history) {
        this.viewType = viewType;
        this.info = info;
        this.history = history;
    }
}
