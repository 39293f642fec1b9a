/*
 * Wraps the settings Gson reads from the child JSON object: an int display limit that is 0 when
 * absent, and a gift title that is null when absent.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import com.google.gson.annotations.SerializedName;

public class FriendsAndFamilyConfigDTO {
    @SerializedName("child")
    public ChildConfigDTO child;

    public ChildConfigDTO getChild() {
        return child;
    }

    public void setChild(ChildConfigDTO child) {
        this.child = child;
    }

    /**
     * A non-static inner class, so creating one in code needs an enclosing instance, as in
     * outer.new ChildConfigDTO().
     */
    public class ChildConfigDTO{
        @SerializedName("display_limit")
        public int displayLimit;
        @SerializedName("gift_title")
        public  String giftTitle;

        public int getDisplayLimit() {
            return displayLimit;
        }

        public String getGiftTitle() {
            return giftTitle;
        }

        public void setDisplayLimit(int displayLimit) {
            this.displayLimit = displayLimit;
        }

        public void setGiftTitle(String giftTitle) {
            this.giftTitle = giftTitle;
        }
    }
}
