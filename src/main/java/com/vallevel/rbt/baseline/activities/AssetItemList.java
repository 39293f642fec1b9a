package com.vallevel.rbt.baseline.activities;

import app.activity.callbacks.ShuffleChartCallback;

import com.vallevel.baseline.http.api_action.dtos.udp.ListOfUserDefinedPlaylistDTO;

import java.util.ArrayList;

/**
 * Holds a playlist's assets together with the callback and result they came from. Throws if result
 * or its asset list is null.
 */
public class AssetItemList extends ArrayList<Object> {
    public final ShuffleChartCallback callback;
    public final ListOfUserDefinedPlaylistDTO result;

    public AssetItemList(ShuffleChartCallback callback, ListOfUserDefinedPlaylistDTO result) {
        this.callback = callback;
        this.result = result;
        addAll(this.result.getAssets());
    }

}
