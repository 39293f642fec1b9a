package app.pricing;

public class PriceDetail {
    public SubscriptionInfo info;
    public boolean selected;
    public int quantity;

    /**
     * Leaves info null, quantity 0 and selected false.
     */
    public PriceDetail() {
    }

    public PriceDetail(int quantity, SubscriptionInfo info, boolean selected) {
        this.quantity = quantity;
        this.info = info;
        this.selected = selected;
    }
}
