/*
 * Holds one list of PricingIndividualDTO under the key individual. Unlike its neighbours it has a
 * setter, so the list can be replaced after parsing.
 */
package com.vallevel.baseline.http.api_action.dtos.pricing.availability;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class AvailabilityDTO implements Serializable {
    @SerializedName("individual")
    public List<PricingIndividualDTO> individual;

    public List<PricingIndividualDTO> getIndividual() {
        return individual;
    }

    public void setIndividual(List<PricingIndividualDTO> individual) {
        this.individual = individual;
    }
}
