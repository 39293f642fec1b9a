/*
 * Handles a full chart item response for a ConsentHost. It calls migrate with the host's current
 * chartItem, shows the result in planLayout, and enables setButton from the first individual plan
 * of the first availability entry. Failure and warning both close through
 * ConsentHost.finishWithMessage and differ only in the flag passed.
 */
package app.zendanix.tuneplans;

import app.net.callback.FullCallback;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.AvailabilityDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;
import com.vallevel.rbt.du.R;

import java.util.List;

public class ChartItemCallback2 implements FullCallback<ChartItemDTO> {
    public final ConsentHost fragment;

    public ChartItemCallback2(ConsentHost fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onFailure(String message) {
        ConsentHost.finishWithMessage(this.fragment, message, true);
    }

    @Override
    public void onSuccess(ChartItemDTO chartdto) {
        boolean bool;
        // Skips the whole update if the fragment is detached, because getString and view access
        // need it attached.
        if (this.fragment.isAdded()) {
            chartdto.migrate(this.fragment.chartItem);
            this.fragment.planLayout.setChartItemDTO(chartdto);
            if (chartdto.getAvailability() != null && chartdto.getAvailability().size() > 0) {
                // The cast is needed because getAvailability gives its entries without the
                // AvailabilityDTO type.
                AvailabilityDTO availabilityDTO = (AvailabilityDTO) chartdto.getAvailability().get(0);
                List<PricingIndividualDTO> list = availabilityDTO.getIndividual();
                if (list != null && list.size() > 0) {
                    // As in the availability path, only list.get(0) decides the button, and every
                    // plan goes to setExtras.
                    bool = this.fragment.planLayout.isPlanAvailable(list.get(0));
                    this.fragment.planLayout.setExtras(list);
                    if (!this.fragment.subscribed)
                        this.fragment.setButton.setEnabled(bool);
                } else {
                    this.fragment.planLayout.showMessage(this.fragment.getString(R.string.msg_empty_plan));
                }
            } else {
                this.fragment.planLayout.showMessage(this.fragment.getString(R.string.something_went_wrong));
            }
            // Unlike AvailabilityCallback, this path also rebuilds the already-set contacts and
            // refreshes the add-more badge before notifying.
            this.fragment.buildAlreadySetContacts();
            this.fragment.updateSetButton();
            this.fragment.updateAddMoreBadge();
            this.fragment.notifyRingBackToneCallback();
            this.fragment.recordMessage(chartdto, null);
        }
    }

    @Override
    public void onWarning(String message) {
        ConsentHost.finishWithMessage(this.fragment, message, false);
    }
}
