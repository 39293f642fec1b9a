/*
 * Plain mutable bean of ten string fields with getter and setter pairs and no builder; every field
 * is null until its setter or a direct assignment fills it.
 */
package com.vallevel.baseline.http.api_action.storeapis;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, so Java derives one from the class shape; adding, removing or
 * renaming a field changes it and stops older serialized instances from being read back.
 */
public class FeedBackRequestParameters implements Serializable {

    /**
     * No setter checks or trims its input, so empty strings and nulls pass straight through to
     * whatever reads these fields.
     */
    public String clevertap_id;
    public String name;
    public String email;
    public String msisdn;
    public String category;
    public String oem;
    public String model;
    public String os_version;
    public String app_version;
    public String message;

    public String getApp_version() {
        return app_version;
    }

    public String getCategory() {
        return category;
    }

    public String getClevertap_id() {
        return clevertap_id;
    }

    public String getEmail() {
        return email;
    }

    public String getMessage() {
        return message;
    }

    public String getModel() {
        return model;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getName() {
        return name;
    }

    public String getOem() {
        return oem;
    }

    public String getOs_version() {
        return os_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setClevertap_id(String clevertap_id) {
        this.clevertap_id = clevertap_id;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOem(String oem) {
        this.oem = oem;
    }

    public void setOs_version(String os_version) {
        this.os_version = os_version;
    }
}
