package app.pricing;

public class ItemConfig {
    public Object data;
    public int type;
    public boolean isPlaceholder;
    public boolean isHidden = false;
    public boolean showIcon;
    public int iconRes;
    public boolean showBadge;
    public String badge;
    public boolean linkSet;
    public String link, text, subtitle;

    /**
     * index is not stored; only type and data are kept.
     */
    public ItemConfig(int type, int index, Object data) {
        this.type = type;
        this.data = data;
    }

    /**
     * Marks the item as a placeholder and leaves data null.
     */
    public ItemConfig(int type, int index) {
        this.type = type;
        isPlaceholder = true;
    }

    /**
     * Returns this for chaining. linkSet records that a link was given, even a null one.
     */
    public ItemConfig withLink(String link) {
        linkSet = true;
        this.link = link;
        return this;
    }
}
