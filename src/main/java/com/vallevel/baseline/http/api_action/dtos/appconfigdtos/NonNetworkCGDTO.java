/*
 * Wraps a single String read from the JSON key message_ios, which is null when absent.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class NonNetworkCGDTO implements Serializable {
    @SerializedName("message_ios")
    public String messageIOS;

    public String getMessageIOS() {
        return messageIOS;
    }
}
