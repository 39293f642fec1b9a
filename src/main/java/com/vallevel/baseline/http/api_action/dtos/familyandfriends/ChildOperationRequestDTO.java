package com.vallevel.baseline.http.api_action.dtos.familyandfriends;

/**
 * Holds one msisdn. Unlike its neighbours, it is not Serializable.
 */
public class ChildOperationRequestDTO {
    public String msisdn;

    public String getMsisdn()
    {
        return msisdn;
    }

    public void setMsisdn(String msisdn)
    {
        this.msisdn = msisdn;
    }
}
