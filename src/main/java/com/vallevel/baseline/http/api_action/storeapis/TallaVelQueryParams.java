/*
 * Parameters carrying caller and called msisdn values, a language list, a type and an auth_token,
 * assembled on the nested Builder and copied into a new instance by the constructor.
 */
package com.vallevel.baseline.http.api_action.storeapis;

import java.util.List;

public class TallaVelQueryParams {
    public String callerMsisdn;
    public String calledMsisdn;
    public List<String> language;
    public String type;
    public String auth_token;

    public String getAuth_token() {
        return auth_token;
    }

    public String getCalledMsisdn() {
        return calledMsisdn;
    }

    public String getCallerMsisdn() {
        return callerMsisdn;
    }

    public List<String> getLanguage() {
        return language;
    }

    public String getType() {
        return type;
    }

    public void setAuth_token(String auth_token) {
        this.auth_token = auth_token;
    }

    public void setCalledMsisdn(String calledMsisdn) {
        this.calledMsisdn = calledMsisdn;
    }

    public void setCallerMsisdn(String callerMsisdn) {
        this.callerMsisdn = callerMsisdn;
    }

    public void setLanguage(List<String> language) {
        this.language = language;
    }

    public void setType(String type) {
        this.type = type;
    }

    public TallaVelQueryParams(Builder builder){
        this.callerMsisdn = builder.callerMsisdn;
        this.calledMsisdn = builder.calledMsisdn;
        this.type = builder.type;
        // Only the list reference is copied, so the builder and the built object share one List;
        // adding a language through either shows up in both.
        this.language = builder.language;
        this.auth_token = builder.auth_token;
    }

    /**
     * Public fields with no defaults or checks, so build succeeds even when every field is still
     * null.
     */
    public static class Builder{
        public String callerMsisdn;
        public String calledMsisdn;
        public List<String> language;
        public String type;
        public String auth_token;

        public TallaVelQueryParams build(){
            return new TallaVelQueryParams(this);
        }
    }
}
