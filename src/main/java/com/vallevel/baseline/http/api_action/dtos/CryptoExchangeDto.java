/*
 * Holds five strings that Gson maps to the JSON keys ctoken, hmac, iv, payload and version, each
 * exposed both as a public field and through a getter and setter.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;

public class CryptoExchangeDto {
    /**
     * Being static, this field is skipped by Gson's default rules, so it never appears in the
     * JSON; the static getter below returns it.
     */
    public static final long serialVersionUID = 5670569444228322598L;

    @SerializedName("ctoken")
    public String ctoken;

    @SerializedName("hmac")
    public String hmac;

    @SerializedName("iv")
    public String iv;

    @SerializedName("payload")
    public String payload;

    @SerializedName("version")
    public String version;

    public String getCtoken() {
        return ctoken;
    }

    public String getHmac() {
        return hmac;
    }

    public String getIv() {
        return iv;
    }

    public String getPayload() {
        return payload;
    }

    public String getVersion() {
        return version;
    }

    public void setCtoken(String ctoken) {
        this.ctoken = ctoken;
    }

    public void setHmac(String hmac) {
        this.hmac = hmac;
    }

    public void setIv(String iv) {
        this.iv = iv;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public static long getSerialVersionUID() {
        return serialVersionUID;
    }
}
