package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Wraps a single getparameters object. The accessors spell it GetParameters, while the field and
 * its c_2 name stay lower case.
 */
public class UserRbtHistoryDTO implements Serializable {
    @SerializedName("getparameters")
    public GetParametersUserHistoryDTO getparameters;

    public GetParametersUserHistoryDTO getGetParameters() {
        return getparameters;
    }

    public void setGetParameters(GetParametersUserHistoryDTO getParametersUserHistoryDTO) {
        this.getparameters = getParametersUserHistoryDTO;
    }

    /**
     * This is a non-static inner class, so every instance keeps a reference to an enclosing
     * UserRbtHistoryDTO and cannot be created without one.
     */
    public class GetParametersUserHistoryDTO implements Serializable {
        @SerializedName("content_subtype")
        public String content_subtype;

        @SerializedName("content_type")
        public String content_type;

        @SerializedName("user_status")
        public String user_status;

        public GetParametersUserHistoryDTO() {
        }

        public String getContent_subtype() {
            return content_subtype;
        }

        public String getContent_type() {
            return content_type;
        }

        public String getUser_status() {
            return user_status;
        }

        public void setContent_subtype(String content_subtype) {
            this.content_subtype = content_subtype;
        }

        public void setContent_type(String content_type) {
            this.content_type = content_type;
        }

        public void setUser_status(String user_status) {
            this.user_status = user_status;
        }
    }
}
