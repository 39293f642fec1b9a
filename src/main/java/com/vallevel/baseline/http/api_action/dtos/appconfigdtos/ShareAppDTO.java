/*
 * Carries the link and text for sharing, read by Gson from the "applink" and "sharetext" keys into
 * the mShare fields.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ShareAppDTO
    implements Serializable
{

    /**
     * Both values stay null when their keys are absent from the JSON.
     */
    @SerializedName("applink")
    public String mShareLink;
    @SerializedName("sharetext")
    public String mShareText;

    public ShareAppDTO()
    {
    }

    public String getmShareLink()
    {
        return mShareLink;
    }

    public String getmShareText()
    {
        return mShareText;
    }

    public void setmShareLink(String s)
    {
        mShareLink = s;
    }

    public void setmShareText(String s)
    {
        mShareText = s;
    }
}
