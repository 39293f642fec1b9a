/*
 * Data holder for a subscription entry: display strings, dates kept as strings, an untyped item
 * and a download flag. It is filled through the public fields or one of three constructors.
 */
package app.pricing;

public class SubscriptionInfo {
    /**
     * Dates are stored as given; nothing here parses or validates them.
     */
    public String callerName, title, setDate, imageUrl, endDate, subtitle;
    /**
     * item is typed as Object, so readers must know its concrete type.
     */
    public Object item;
    public boolean downloadModel;

    /**
     * Leaves every string and item null and downloadModel false.
     */
    public SubscriptionInfo() {
    }

    /**
     * Leaves endDate null; the longer constructor sets it.
     */
    public SubscriptionInfo(String subtitle, String title, String callerName, String setDate,
                            String imageUrl, Object item, boolean downloadModel) {
        this.subtitle = subtitle;
        this.title = title;
        this.callerName = callerName;
        this.setDate = setDate;
        this.imageUrl = imageUrl;
        this.item = item;
        this.downloadModel = downloadModel;
    }

    /**
     * Same as the constructor above, plus endDate.
     */
    public SubscriptionInfo(String subtitle, String title, String callerName, String setDate,
                            String imageUrl, String endDate, Object item, boolean downloadModel) {
        this.subtitle = subtitle;
        this.title = title;
        this.callerName = callerName;
        this.setDate = setDate;
        this.imageUrl = imageUrl;
        this.endDate = endDate;
        this.item = item;
        this.downloadModel = downloadModel;
    }
}
