/*
 * Carries one long user_id from the sync response; a missing key reads as 0.
 */
package com.vallevel.baseline.http.api_action.dtos.userjourneynotifi;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ServerSyncResponseDto implements Serializable {
    @SerializedName("user_id")
    public long user_id;

    public long getUser_id() {
        return user_id;
    }
}
