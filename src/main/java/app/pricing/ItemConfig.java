/*
 * Mutable view state for one list item: a type, an untyped payload, and display flags and texts
 * that callers set directly.
 */
package app.pricing;

public class ItemConfig {
    public Object payload;
    public int type;
    public String title, subTitle;
    public int textColor;
    public boolean hasError, loading;
    public String errorMessage;
    public boolean showSeeAll;
    public boolean showNextButton, nextClickDisabled;
    public String nextButtonText;
    public boolean isPlaceholder;
    public boolean isHidden = false;
    public boolean showIcon;
    public int iconRes;
    public boolean showBadge;
    public String badge;
    public boolean linkSet;
    public String link, text, subtitle;

    /**
     * index is not stored; only type and payload are kept.
     */
    public ItemConfig(int type, int index, Object data) {
        this.type = type;
        this.payload = data;
    }

    /**
     * Marks the item as a placeholder and leaves payload null.
     */
    public ItemConfig(int type, int index) {
        this.type = type;
        isPlaceholder = true;
    }

    /**
     * Setting the action text also turns the next button on; nothing in this class turns it off.
     */
    public void setActionText(String text) {
        showNextButton = true;
        nextButtonText = text;
    }

    /**
     * Sets linkSet along with the link, even when link is null, and returns this so calls can be
     * chained.
     */
    public ItemConfig withLink(String link) {
        linkSet = true;
        this.link = link;
        return this;
    }
}
