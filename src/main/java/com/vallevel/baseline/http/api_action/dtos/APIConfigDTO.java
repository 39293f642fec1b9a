/*
 * Gson-mapped API configuration whose search_tag value is typed as Object, so no fixed class shape
 * binds it.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class APIConfigDTO implements Serializable {
    @SerializedName("search_tag")
    public Object searchTagAPIConfigDTO;

    public Object getSearchTagAPIConfigDTO() {
        return searchTagAPIConfigDTO;
    }
}
