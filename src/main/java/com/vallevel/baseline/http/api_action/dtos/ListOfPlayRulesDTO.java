/*
 * Gson wrapper for the playrules array, giving each entry as a PlayRuleDTO; the list is null when
 * the key is absent.
 */
package com.vallevel.baseline.http.api_action.dtos;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class ListOfPlayRulesDTO implements Serializable {
    @SerializedName("playrules")
    public List<PlayRuleDTO> playrules;

    public List<PlayRuleDTO> getPlayrules() {
        return playrules;
    }
}
