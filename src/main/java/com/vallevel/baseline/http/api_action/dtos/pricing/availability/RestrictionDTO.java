package com.vallevel.baseline.http.api_action.dtos.pricing.availability;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * There is no explicit serialVersionUID, so adding or changing members alters the computed one.
 * The field conditions is named "condition" for c_2.
 */
public class RestrictionDTO implements Serializable
{
    @SerializedName("condition")
    public String conditions;
    @SerializedName("value")
    public String value;

    public RestrictionDTO() {}

    public String getConditions()
    {
        return conditions;
    }

    public String getValue()
    {
        return value;
    }

    public void setConditions(String conditions)
    {
        this.conditions = conditions;
    }

    public void setValue(String value)
    {
        this.value = value;
    }
}
