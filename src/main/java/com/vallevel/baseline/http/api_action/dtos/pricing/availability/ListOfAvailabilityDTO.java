/*
 * Top-level wrapper: the JSON array availability becomes a list of AvailabilityDTO, each holding
 * its own list of individual entries.
 */
package com.vallevel.baseline.http.api_action.dtos.pricing.availability;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

public class ListOfAvailabilityDTO implements Serializable {
    @SerializedName("availability")
    public List<AvailabilityDTO> availabilityDTOS;

    public List<AvailabilityDTO> getAvailabilityDTOS() {
        return availabilityDTOS;
    }
}
