/*
 * Gson-mapped response holding a single token string under the JSON key token.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class AuthenticationToken implements Serializable {
    @SerializedName("token")
    public String token;

    public String getToken() {
        return token;
    }
}
