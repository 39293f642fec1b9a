package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import b.f.d.w.c_2;

public class BannerUserTypeDTO {

    @c_2("filter_parameters")
    public BannerFilterTypeDTO filterTypeDTO;

    /**
     * May return null; check it before reading the filter flags.
     */
    public BannerFilterTypeDTO getFilterTypeDTO() {
        return filterTypeDTO;
    }
}
