package com.vallevel.baseline.http.api_action.dtos;

import b.f.d.w.c_2;

import java.io.Serializable;

public class FAQDTO implements Serializable {
    @c_2("cfg")
    public long cfg;
    @c_2("faq")
    public String faq;
    @c_2("lang")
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
