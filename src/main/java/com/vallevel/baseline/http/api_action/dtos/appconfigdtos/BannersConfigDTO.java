package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import b.f.d.w.c_2;

import java.io.Serializable;

public class BannersConfigDTO implements Serializable {

    @c_2("usertypebanners")
    public BannerUserTypeDTO userTypeBanners;


    /**
     * May return null; check it before calling getFilterTypeDTO on the result.
     */
    public BannerUserTypeDTO getUserTypeBanners() {
        return userTypeBanners;
    }
}
