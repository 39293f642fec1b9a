package app.pricing;

public class SubscriptionInfo {
    public String planCode, name, period, price, description, id;
    public Object payload;
    public boolean active;

    /**
     * Leaves every string and payload null and active false.
     */
    public SubscriptionInfo() {
    }

    /**
     * Leaves description null; the longer constructor sets it.
     */
    public SubscriptionInfo(String id, String name, String planCode, String period,
                            String price, Object payload, boolean active) {
        this.id = id;
        this.name = name;
        this.planCode = planCode;
        this.period = period;
        this.price = price;
        this.payload = payload;
        this.active = active;
    }

    /**
     * Same as the constructor above, plus description.
     */
    public SubscriptionInfo(String id, String name, String planCode, String period,
                            String price, String description, Object payload, boolean active) {
        this.id = id;
        this.name = name;
        this.planCode = planCode;
        this.period = period;
        this.price = price;
        this.description = description;
        this.payload = payload;
        this.active = active;
    }
}
