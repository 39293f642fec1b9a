/*
 * Holds version data from JSON: the latest version, the minimum supported version and a message,
 * all as strings with plain accessors.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpgradeDTO
    implements Serializable
{

    /**
     * Versions stay raw strings; nothing here parses or compares them, and each getter returns
     * null when its key was absent.
     */
    @SerializedName("latest_version")
    public String latestVersion;
    @SerializedName("minimum_supported_version")
    public String minimumSupportedVersion;
    @SerializedName("upgrade_message")
    public String upgradeMessage;

    public UpgradeDTO()
    {
    }

    public String getLatestVersion()
    {
        return latestVersion;
    }

    public String getMinimumSupportedVersion()
    {
        return minimumSupportedVersion;
    }

    public String getUpgradeMessage()
    {
        return upgradeMessage;
    }

    public void setLatestVersion(String s)
    {
        latestVersion = s;
    }

    public void setMinimumSupportedVersion(String s)
    {
        minimumSupportedVersion = s;
    }

    public void setUpgradeMessage(String s)
    {
        upgradeMessage = s;
    }
}
