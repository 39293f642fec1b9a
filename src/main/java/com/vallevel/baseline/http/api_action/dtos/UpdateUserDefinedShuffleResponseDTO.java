/*
 * A reply holding one flag read from the JSON key enabled. It reads as false when the key is
 * absent.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class UpdateUserDefinedShuffleResponseDTO implements Serializable {
    @SerializedName("enabled")
    public boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }
}
