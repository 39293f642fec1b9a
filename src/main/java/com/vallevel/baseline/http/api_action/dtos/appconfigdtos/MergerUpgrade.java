/*
 * Holds a JSON block read by Gson: an "enable" flag, a redirection URL and a message, each reached
 * through a getter and setter.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MergerUpgrade
    implements Serializable
{

    /**
     * A missing "enable" key leaves this primitive false, never null; the JSON key differs from
     * the Java name, so a rename must keep the annotation.
     */
    @SerializedName("enable")
    public boolean isEnable;
    @SerializedName("merger_redirection_url")
    public String mergerRedirectionUrl;
    @SerializedName("merger_upgrade_message")
    public String mergerUpgradeMessage;

    public MergerUpgrade()
    {
    }

    public String getMergerRedirectionUrl()
    {
        return mergerRedirectionUrl;
    }

    public String getMergerUpgradeMessage()
    {
        return mergerUpgradeMessage;
    }

    public boolean isEnable()
    {
        return isEnable;
    }

    public void setEnable(boolean flag)
    {
        isEnable = flag;
    }

    public void setMergerRedirectionUrl(String s)
    {
        mergerRedirectionUrl = s;
    }

    public void setMergerUpgradeMessage(String s)
    {
        mergerUpgradeMessage = s;
    }
}
