/*
 * Holds one language choice as Gson reads it from JSON or writes it back, using the wire names
 * given by the SerializedName keys. Because it implements Serializable, an instance can also
 * travel through Java serialization.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class SelectedLanguageDTO implements Serializable {
    @SerializedName("language_code")
    public String languageCode;
    @SerializedName("language_label")
    public String languagelabel;
    @SerializedName("language_locale_name")
    public String languagelocaleName;
    @SerializedName("default_language")
    public boolean defaultLanguage;
    @SerializedName("selected")
    public boolean selected;

    public String getLanguageCode() {
        return languageCode;
    }

    public void setLanguageCode(String languageCode) {
        this.languageCode = languageCode;
    }

    public String getLanguagelabel() {
        return languagelabel;
    }

    public void setLanguagelabel(String languagelabel) {
        this.languagelabel = languagelabel;
    }

    public String getLanguagelocaleName() {
        return languagelocaleName;
    }

    public void setLanguagelocaleName(String languagelocaleName) {
        this.languagelocaleName = languagelocaleName;
    }

    public boolean getDefaultLanguage() {
        return defaultLanguage;
    }

    public void setDefaultLanguage(boolean defaultLanguage) {
        this.defaultLanguage = defaultLanguage;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The no-argument constructor leaves every field null or false, and Gson can fill such an
     * instance field by field.
     */
    public SelectedLanguageDTO() {
    }

    /**
     * The arguments come in a different order from the fields: label, locale name, code, then the
     * default flag. Swapping two of the strings would still compile, so check the order at call
     * sites. selected is not set here and stays false.
     */
    public SelectedLanguageDTO(String languagelabel, String languagelocaleName, String languageCode,
                               boolean defaultLanguage) {
        this.languagelabel = languagelabel;
        this.languagelocaleName = languagelocaleName;
        this.languageCode = languageCode;
        this.defaultLanguage = defaultLanguage;
    }
}
