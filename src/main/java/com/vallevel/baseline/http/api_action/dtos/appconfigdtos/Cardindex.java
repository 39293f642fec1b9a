/*
 * Carries eight String values read from JSON by Gson through their @SerializedName keys, one per
 * card kind, each readable directly or through a getter that returns the field unchanged. Nothing
 * is checked or defaulted here, so a key missing from the JSON leaves its field null.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class Cardindex implements Serializable {
    @SerializedName("trending")
    public String trending;
    @SerializedName("profiletune")
    public String profiletune;
    @SerializedName("nametune")
    public String nametune;
    @SerializedName("shuffle")
    public String shuffle;
    @SerializedName("recommendation")
    public String recommendation;
    @SerializedName("banner")
    public String banner;
    @SerializedName("azan")
    public String azan;
    /**
     * The JSON key is snake_case while the field is camelCase, so parsing depends on the
     * annotation value and not on the field name.
     */
    @SerializedName("free_tune")
    public String freeTune;

    public String getTrending() {
        return trending;
    }

    public String getProfiletune() {
        return profiletune;
    }

    public String getNametune() {
        return nametune;
    }

    public String getShuffle() {
        return shuffle;
    }

    public String getRecommendation() {
        return recommendation;
    }

    public String getBanner() {
        return banner;
    }

    public String getAzan() {
        return azan;
    }

    public String getFreeTune() {
        return freeTune;
    }
}
