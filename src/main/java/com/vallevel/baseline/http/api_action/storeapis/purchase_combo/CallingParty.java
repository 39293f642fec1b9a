/*
 * Identifies a calling party by an id and a type string. Both have getters and setters and are
 * written under the JSON keys id and type.
 */
package com.vallevel.baseline.http.api_action.storeapis.purchase_combo;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class CallingParty implements Serializable {
    @SerializedName("id")
    public String id;
    @SerializedName("type")
    public String type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
