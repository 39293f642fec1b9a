/*
 * Pairs the "createnametune" object, read into a CreateNametuneDTO, with a "language" value whose
 * JSON shape is left open.
 */
package com.vallevel.baseline.http.api_action.dtos.appconfigdtos;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NametuneDTO
    implements Serializable
{

    @SerializedName("createnametune")
    public CreateNametuneDTO crateNametuneDTO;
    /**
     * Typed Object, so Gson builds whatever the JSON holds: a map, a list, a string, a double for
     * any number, or a boolean.
     */
    @SerializedName("language")
    public Object language;

    public NametuneDTO()
    {
    }

    public CreateNametuneDTO getCrateNametuneDTO()
    {
        return crateNametuneDTO;
    }

    public Object getLanguage()
    {
        return language;
    }

    public void setCrateNametuneDTO(CreateNametuneDTO createnametunedto)
    {
        crateNametuneDTO = createnametunedto;
    }

    public void setLanguage(Object obj)
    {
        language = obj;
    }
}
