/*
 * Gson-mapped payload pairing a crypto exchange object with an encrypted msisdn and an encrypted
 * PIN, each a string under its snake_case key. Getters and setters let the payload be filled in
 * code as well as read after parsing.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class CryptoPayloadDto implements Serializable {
    @SerializedName("crypto_exchange")
    public CryptoExchangeDto cryptoExchange;
    @SerializedName("encrypted_msisdn")
    public String encryptedMsisdn;
    @SerializedName("encrypted_pin")
    public String encryptedPin;

    public CryptoExchangeDto getCryptoExchange() {
        return cryptoExchange;
    }

    public void setCryptoExchange(CryptoExchangeDto cryptoExchange) {
        this.cryptoExchange = cryptoExchange;
    }

    public String getEncryptedMsisdn() {
        return encryptedMsisdn;
    }

    public void setEncryptedMsisdn(String encryptedMsisdn) {
        this.encryptedMsisdn = encryptedMsisdn;
    }

    public String getEncryptedPin() {
        return encryptedPin;
    }

    public void setEncryptedPin(String encryptedPin) {
        this.encryptedPin = encryptedPin;
    }
}
