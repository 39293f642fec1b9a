package com.vallevel.rbt.baseline.activities;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;

import java.util.ArrayList;

/**
 * Holds one chart entry's child items with their source. Throws if dynamicItem or its item list is
 * null.
 */
public class DynamicItemList extends ArrayList<Object> {
    public final ResultCallback callback;
    public final RingBackToneDTO dynamicItem;

    public DynamicItemList(ResultCallback callback, RingBackToneDTO dynamicItem) {
        this.callback = callback;
        this.dynamicItem = dynamicItem;
        addAll(this.dynamicItem.getItems());
    }
}
