/*
 * Gson wrapper for the assets array of purchased items, each parsed as an AssetDTO.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class PurchasedAssetList implements Serializable {
    @SerializedName("assets")
    public List<AssetDTO> assets;

    public List<AssetDTO> getAssets() {
        return assets;
    }
}
