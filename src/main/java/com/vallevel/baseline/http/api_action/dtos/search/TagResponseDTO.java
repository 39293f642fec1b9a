/*
 * Wraps the JSON array tags as a list of SearchTagItemDTO. The list is null when the key is
 * absent.
 */
package com.vallevel.baseline.http.api_action.dtos.search;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class TagResponseDTO implements Serializable {
    @SerializedName("tags")
    public List<SearchTagItemDTO> tags;

    public List<SearchTagItemDTO> getTags() {
        return tags;
    }
}
