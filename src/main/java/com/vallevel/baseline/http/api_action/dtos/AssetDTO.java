/*
 * Gson-mapped purchased asset with an id, type and subtype. The subtype binds to the Subtype type
 * and has no getter, so callers read the public field.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class AssetDTO implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public String type;
    @SerializedName("subtype")
    public Subtype subType;

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }
}
