/*
 * Wraps one String read from the JSON key celebrity_name, which is null when the key is absent.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class CreateNametuneDTO implements Serializable {
    @SerializedName("celebrity_name")
    public String celebrityName;

    public String getCelebrityName() {
        return celebrityName;
    }
}
