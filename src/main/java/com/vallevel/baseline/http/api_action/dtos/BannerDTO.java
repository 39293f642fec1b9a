/*
 * One banner from a JSON response, mapped by Gson. The keys id, name, type and image_url become
 * ID, name, type and imageURL, all plain strings with no validation.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class BannerDTO implements Serializable {
    @SerializedName("id")
    public String ID;
    @SerializedName("name")
    public String name;
    @SerializedName("type")
    public String type;
    @SerializedName("image_url")
    public String imageURL;

    public String getID() {
        return ID;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getImageURL() {
        return imageURL;
    }
}
