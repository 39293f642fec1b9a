/*
 * Receives pricing lists, with one method for loaded pricing and one for updated pricing.
 */
package app.tones.sdk.client.helper;

import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;

import java.util.List;

public interface PricingListener {
    void onPricingLoaded(List<PricingIndividualDTO> response);

    void onPricingUpdated(List<PricingIndividualDTO> response);

}
