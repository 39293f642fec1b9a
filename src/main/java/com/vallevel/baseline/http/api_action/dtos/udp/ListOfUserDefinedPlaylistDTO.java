/*
 * One list of playlist assets as UdpAssetDTO entries together with a Pager object. Both are read
 * from JSON and are null when absent.
 */
package com.vallevel.baseline.http.api_action.dtos.udp;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class ListOfUserDefinedPlaylistDTO implements Serializable {
    @SerializedName("assets")
    public List<UdpAssetDTO> assets;
    @SerializedName("pager")
    public Pager pager;

    public List<UdpAssetDTO> getAssets() {
        return assets;
    }

    public Pager getPager() {
        return pager;
    }
}
