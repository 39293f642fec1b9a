package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import b.f.d.w.c_2;

public class FriendsAndFamilyConfigDTO {
    @c_2("child")
    public ChildConfigDTO child;

    public ChildConfigDTO getChild() {
        return child;
    }

    public void setChild(ChildConfigDTO child) {
        this.child = child;
    }

    /**
     * This is an inner, non-static class, so each instance holds a reference to an enclosing
     * FriendsAndFamilyConfigDTO and is created as outer.new ChildConfigDTO().
     */
    public class ChildConfigDTO{
        @c_2("display_limit")
        public int displayLimit;
        @c_2("gift_title")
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
