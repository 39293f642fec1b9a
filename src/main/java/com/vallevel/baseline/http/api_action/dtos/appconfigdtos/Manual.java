/*
 * Holds one value, the "contentchartid" string that Gson reads from JSON, with plain accessors and
 * a readable toString.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Manual
    implements Serializable
{

    @SerializedName("contentchartid")
    public String contentchartid;

    public Manual()
    {
    }

    public String getContentchartid()
    {
        return contentchartid;
    }

    public void setContentchartid(String s)
    {
        contentchartid = s;
    }

    public String toString()
    {
        // A null id prints as Manual{contentchartid = 'null'}, since StringBuilder appends a null
        // reference as the text null.
        return (new StringBuilder()).append("Manual{contentchartid = '").append(contentchartid).append('\'').append("}").toString();
    }
}
