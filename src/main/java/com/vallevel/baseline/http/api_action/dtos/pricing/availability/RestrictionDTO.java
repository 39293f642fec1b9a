package com.vallevel.baseline.http.api_action.dtos.pricing.availability;

import b.f.d.w.c_2;

import java.io.Serializable;

/**
 * There is no explicit serialVersionUID, so adding or changing members alters the computed one.
 * The field conditions is named "condition" for c_2.
 */
public class RestrictionDTO implements Serializable
{
    @c_2("condition")
    public String conditions;
    @c_2("value")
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
