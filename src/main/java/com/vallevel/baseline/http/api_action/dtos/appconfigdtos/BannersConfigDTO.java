/*
 * Maps the usertypebanners JSON key to a user-type banner entry; it is Serializable like its
 * nested types, so the whole tree can go through Java serialization.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BannersConfigDTO implements Serializable {

    @SerializedName("usertypebanners")
    public BannerUserTypeDTO userTypeBanners;


    public BannerUserTypeDTO getUserTypeBanners() {
        return userTypeBanners;
    }
}
