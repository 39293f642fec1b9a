/*
 * Carries the terms-and-conditions text that Gson reads from the tnc key; the value is null when
 * the key is absent.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class TnCDTO implements Serializable {
    @SerializedName("tnc")
    public String tnc;

    public String getTnc() {
        return tnc;
    }
}
