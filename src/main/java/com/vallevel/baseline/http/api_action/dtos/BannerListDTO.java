/*
 * Gson wrapper for the banners array; getBanners returns the list itself, or null when the key is
 * missing.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class BannerListDTO implements Serializable {
    @SerializedName("banners")
    public List<BannerDTO> banners;

    public List<BannerDTO> getBanners() {
        return banners;
    }
}
