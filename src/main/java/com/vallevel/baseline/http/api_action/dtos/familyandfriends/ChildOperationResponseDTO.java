/*
 * Carries one status string read from JSON, which is null when the key is absent.
 */
package com.vallevel.baseline.http.api_action.dtos.familyandfriends;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ChildOperationResponseDTO implements Serializable {
    @SerializedName("status")
    public String status;

    public String getStatus() {
        return status;
    }
}
