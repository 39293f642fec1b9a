/*
 * Fills the plan picker of CallerTunePlansFragment once a ring-back tone's details load. The
 * loaded DTO is merged with the fragment's current tone and handed to the plan view. When
 * subscription pricing exists, an optional gift plan comes first, then each subscription with a
 * usable price; without it, individual pricing or an empty-plan message is shown. In either case
 * the fragment then rebuilds the already-set contacts, refreshes the button and count, notifies
 * its callback and tracks the event. Warnings and failures both go to handleLoadFailure, which
 * differ only in the final flag.
 */
package app.zendanix.tuneplans;

import app.net.callback.FullCallback;
import app.ui.preview.PlanCheckItem;

import com.vallevel.baseline.http.api_action.dtos.PricingSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.UserSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.du.R;

import java.util.List;

public class RingBackToneLoadCallback implements FullCallback {
    public final CallerTunePlansFragment fragment;

    public RingBackToneLoadCallback(CallerTunePlansFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object response) {
        RingBackToneDTO dto = (RingBackToneDTO) response;
        if(fragment.isAdded()) {
            dto.migrate(fragment.ringBackTone);
            fragment.planView.setRingBackToneDTO(dto);
            List<PricingSubscriptionDTO> subscriptionList = dto.getPricingSubscriptionDTOS();
            if(subscriptionList != null && subscriptionList.size() > 0) {
                // The gift plan is added only when subscriptionReady is set; it is flagged as a
                // gift and carries the parent id and catalog subscription from the connector's
                // child info.
                if (fragment.subscriptionReady) {
                    PlanCheckItem item1 = new PlanCheckItem(fragment.attachedContext);
                    item1.setGift(true);
                    item1.setParentRefId(BaselineApplication.instance.getConnector().getChildInfo().getParentId());
                    fragment.planView.addPlan(item1, BaselineApplication.instance.getConnector().getChildInfo().getCatalogSubscription());
                    // A count of 1 right after adding means the gift plan is the first plan, so it
                    // becomes the default selection.
                    if(fragment.planView.getPlanCount() == 1) {
                        item1.setChecked(true);
                    }
                }

                for (PricingSubscriptionDTO item : subscriptionList) {
                    PlanCheckItem item1 = new PlanCheckItem(fragment.attachedContext);
                    // When song prices exist, only the first entry's retail amount decides whether
                    // the plan is added; otherwise the subscription's own retail price object must
                    // have an amount.
                    if(item.getSong_prices() != null && !item.getSong_prices().isEmpty()) {
                        UserSubscriptionDTO.Song_prices prices = (UserSubscriptionDTO.Song_prices) item.getSong_prices().get(0);
                        if (prices.getRetail_price() != null && prices.getRetail_price().getAmount() != null) {
                            fragment.planView.addPlan(item1, item);
                        }
                    } else if(item.getRetail_priceObject() != null &&
                            item.getRetail_priceObject().getAmount() != null) {
                        fragment.planView.addPlan(item1, item);
                    }
                    // The first plan added becomes the default: with no gift plan, the first
                    // priced subscription brings the count to 1 and is checked.
                    if (fragment.planView.getPlanCount() == 1) {
                        item1.setChecked(true);
                    }
                }
            } else {
                List<PricingIndividualDTO> pricingIndividualDTOS = dto.getPricingIndividualDTOS();
                if (pricingIndividualDTOS != null && pricingIndividualDTOS.size() > 0) {
                    // Only the first individual price sets the view and decides whether the set
                    // button is enabled, and that choice is applied only when no ring-back tone is
                    // active; all entries go in as extras.
                    boolean button = fragment.planView.setIndividualPricing(pricingIndividualDTOS.get(0));
                    fragment.planView.setExtras(pricingIndividualDTOS);
                    if (!CallerTunePlansFragment.hasActiveRbt(fragment))
                        fragment.setButton.setEnabled(button);
                } else {
                    fragment.planView.showMessage(fragment.getString(R.string.msg_empty_plan));
                }
            }
            fragment.buildAlreadySetContacts();
            fragment.updateSetButton();
            fragment.updateContactCount();
            fragment.notifyCallbackCreated();
            fragment.trackEvent(dto, null);
        }
    }

    @Override
    public void onWarning(String message) {
        // A warning passes false as the last flag, while a failure passes true.
        CallerTunePlansFragment.handleLoadFailure(fragment, message, false);
    }

    @Override
    public void onFailure(String message) {
        CallerTunePlansFragment.handleLoadFailure(fragment, message, true);
    }
}
