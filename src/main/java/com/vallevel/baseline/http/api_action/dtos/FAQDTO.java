/*
 * Gson maps the JSON keys cfg, faq and lang onto these fields, each with a getter and setter.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FAQDTO implements Serializable {
    /**
     * A long, so Gson needs a whole number here; a missing key leaves 0.
     */
    @SerializedName("cfg")
    public long cfg;
    @SerializedName("faq")
    public String faq;
    @SerializedName("lang")
    public String lang;

    public long getCfg() {
        return cfg;
    }

    public String getFaq() {
        return faq;
    }

    public String getLang() {
        return lang;
    }

    public void setCfg(long cfg) {
        this.cfg = cfg;
    }

    public void setFaq(String faq) {
        this.faq = faq;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
