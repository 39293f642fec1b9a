/*
 * Gson-mapped response holding one message string under the key message.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class RUrlResponseDto implements Serializable {
    @SerializedName("message")
    public String message;

    public String getMessage() {
        return message;
    }
}
