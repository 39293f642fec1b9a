/*
 * Three boolean flags read from JSON by key. A flag absent from the JSON stays false, so a tour is
 * off unless the server sends true for it.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * Which coach-mark tours are switched on.
 */
public class CoachMarkConfigDTO implements Serializable {
    @SerializedName("discover")
    public boolean discover;
    @SerializedName("store")
    public boolean store;
    @SerializedName("set")
    public boolean set;

    public boolean isDiscover() {
        return discover;
    }

    public boolean isStore() {
        return store;
    }

    public boolean isSet() {
        return set;
    }
}
