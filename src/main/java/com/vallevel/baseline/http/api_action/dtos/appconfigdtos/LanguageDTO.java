/*
 * Three String values describing one language: a display name, a locale name and a
 * default-selected marker, each read from JSON by key and null when absent.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class LanguageDTO implements Serializable {
    @SerializedName("language_display_name")
    public String languageDisplayName;
    @SerializedName("language_locale_name")
    public String languageLocaleName;
    /**
     * The default-selected marker is a String, not a boolean, so whatever value the server sends
     * is kept as text and must be compared as a string.
     */
    @SerializedName("language_default_selected")
    public String languageDefaultSelected;

    public String getLanguageDisplayName() {
        return languageDisplayName;
    }

    public String getLanguageLocaleName() {
        return languageLocaleName;
    }

    public String getLanguageDefaultSelected() {
        return languageDefaultSelected;
    }
}
