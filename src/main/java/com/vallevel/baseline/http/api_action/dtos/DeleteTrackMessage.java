package com.vallevel.baseline.http.api_action.dtos;

import b.f.d.w.c_2;

import java.io.Serializable;

public class DeleteTrackMessage implements Serializable {

    @c_2("code")
    public String code;
    @c_2("description")
    public String description;
    /**
     * Unlike ErrorDTO, sub_code is a boolean here. A message that never sets it reads as false.
     */
    @c_2("sub_code")
    public boolean sub_code;

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public boolean isSub_code() {
        return sub_code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSub_code(boolean sub_code) {
        this.sub_code = sub_code;
    }
}
