package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import b.f.d.w.c_2;

public class AppConfigParentDTO {
    @c_2("app_config")
    public AppConfigDTO appConfigDTO;

    /**
     * updated_at and filter_by are kept as raw strings; nothing here parses them.
     */
    @c_2("updated_at")
    public String updated_at;

    @c_2("filter_by")
    public String filter_by;

    public AppConfigDTO getAppConfigDTO() {
        return appConfigDTO;
    }

}
