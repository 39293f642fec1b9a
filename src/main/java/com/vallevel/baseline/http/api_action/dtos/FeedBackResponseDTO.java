/*
 * Gson-mapped reply to a feedback call, holding only its status string, which the setter also lets
 * code overwrite.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class FeedBackResponseDTO implements Serializable {
    @SerializedName("status")
    public String status;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
