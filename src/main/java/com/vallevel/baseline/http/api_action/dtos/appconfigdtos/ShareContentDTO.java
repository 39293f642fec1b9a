/*
 * Seven String values read from JSON by key: additional parameters, an Android package id and
 * supported version, an app URL, an iOS bundle id and supported version code, and a web URL. Every
 * field is public with a matching getter, and none is checked or defaulted, so a missing key
 * leaves null.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class ShareContentDTO implements Serializable {
    @SerializedName("additional_parameters")
    public String additionalParameters;
    @SerializedName("android_package_id")
    public String androidPackageID;
    /**
     * Version values are kept as strings, so any numeric comparison needs the caller to parse them
     * first.
     */
    @SerializedName("android_supported_version")
    public String androidSpportedVersion;
    @SerializedName("app_url")
    public String appURL;
    @SerializedName("ios_bundle_id")
    public String iosBundleID;
    @SerializedName("ios_supported_version_code")
    public String iosSupportedVersionCode;
    @SerializedName("web_url")
    public String mWebURL;

    public String getAdditionalParameters() {
        return additionalParameters;
    }

    public String getAndroidPackageID() {
        return androidPackageID;
    }

    public String getAndroidSpportedVersion() {
        return androidSpportedVersion;
    }

    public String getAppURL() {
        return appURL;
    }

    public String getIosBundleID() {
        return iosBundleID;
    }

    public String getIosSupportedVersionCode() {
        return iosSupportedVersionCode;
    }

    public String getmWebURL() {
        return mWebURL;
    }
}
