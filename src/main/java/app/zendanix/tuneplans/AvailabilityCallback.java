/*
 * Handles a plan-availability response for a ConsentHost. The list is wrapped in a new
 * ChartItemDTO, updated from the host's ringBackTone and handed to planLayout. The first
 * individual plan of the first availability entry then decides whether setButton is enabled.
 * Failure and warning both close through ConsentHost.finishWithMessage and differ only in the flag
 * passed.
 */
package app.zendanix.tuneplans;

import app.net.callback.FullCallback;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.AvailabilityDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;
import com.vallevel.rbt.du.R;

import java.util.List;

public class AvailabilityCallback implements FullCallback<List<AvailabilityDTO>> {
    public final ConsentHost fragment;

    public AvailabilityCallback(ConsentHost fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(String message) {
        ConsentHost.finishWithMessage(this.fragment, message, true);
    }

    @Override
    public void onSuccess(List<AvailabilityDTO> availabilityDTOList) {
        boolean bool;
        // The response can arrive after the fragment is detached, and getString would then throw,
        // so nothing is done in that case.
        if (this.fragment.isAdded()) {
            ChartItemDTO item = new ChartItemDTO();
            item.setAvailability(availabilityDTOList);
            item.update(this.fragment.ringBackTone);
            this.fragment.planLayout.setTempChartItemDTO(item);
            if (availabilityDTOList != null && availabilityDTOList.size() > 0) {
                AvailabilityDTO availabilityDTO = availabilityDTOList.get(0);
                List<PricingIndividualDTO> list = availabilityDTO.getIndividual();
                if (list != null && list.size() > 0) {
                    // Only the first plan decides the button. For example, with three plans only
                    // list.get(0) is checked, while all three go to setExtras.
                    bool = this.fragment.planLayout.isPlanAvailable(list.get(0));
                    this.fragment.planLayout.setExtras(list);
                    // For a subscribed user the button is not touched here; updateSetButton below
                    // still runs.
                    if (!this.fragment.subscribed)
                        this.fragment.setButton.setEnabled(bool);
                } else {
                    this.fragment.planLayout.showMessage(this.fragment.getString(R.string.msg_empty_plan));
                }
            } else {
                // A null or empty list gets the generic error message, but the update and notify
                // steps after it still run.
                this.fragment.planLayout.showMessage(this.fragment.getString(R.string.something_went_wrong));
            }
            this.fragment.updateSetButton();
            this.fragment.notifyRingBackToneCallback();
            this.fragment.recordMessage(item, null);
        }
    }

    @Override
    public void onWarning(String message) {
        ConsentHost.finishWithMessage(this.fragment, message, false);
    }
}
