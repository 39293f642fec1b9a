/*
 * Gson wrapper whose only field takes the JSON array under the key errors as a list of
 * ErrorResponseCatalog entries.
 */
package com.vallevel.baseline.http.api_action.errormodule;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ErrorResponseCatalogList implements Serializable{

    /**
     * Gson leaves this null when the errors key is absent, so callers must check it before
     * iterating.
     */
    @SerializedName("errors")
    public List<ErrorResponseCatalog> errorResponseCatalogList;

    public List<ErrorResponseCatalog> getErrorResponseCatalogList() {
        return errorResponseCatalogList;
    }

    public void setErrorResponseCatalogList(List<ErrorResponseCatalog> errorResponseCatalogList) {
        this.errorResponseCatalogList = errorResponseCatalogList;
    }
}
