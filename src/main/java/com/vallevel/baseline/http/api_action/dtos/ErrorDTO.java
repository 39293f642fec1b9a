package com.vallevel.baseline.http.api_action.dtos;

import b.f.d.w.c_2;

import java.io.Serializable;

public class ErrorDTO implements Serializable {

    /**
     * code is an Object here but a String in DeleteTrackMessage, so check its type before use.
     */
    @c_2("code")
    public Object code;
    @c_2("description")
    public String description;
    @c_2("sub_code")
    public String sub_code;
    @c_2("summary")
    public String summary;

    public Object getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public String getSub_code() {
        return sub_code;
    }

    public String getSummary() {
        return summary;
    }
}
