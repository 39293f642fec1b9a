/*
 * Turns the pricing subscription list into plan rows on the My Account screen. Entries without a
 * catalog subscription id are skipped, and so is the current plan when logged in. Priced entries
 * are added, then the title and activate button shown. The list is always wrapped in a
 * RingBackToneDTO for selection tracking. Failure hides the plan UI and tracks the error.
 */
package app.activity.callbacks;

import android.text.TextUtils;
import android.view.View;

import app.net.callback.ResultCallback;
import app.ui.preview.PlanCheckItem;

import com.vallevel.baseline.http.api_action.dtos.PricingSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.activities.MyAccountActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;

import java.util.List;

public class SubscriptionsCallback implements ResultCallback {
    public final MyAccountActivity activity;
    
    public SubscriptionsCallback(MyAccountActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onSuccess(Object result) {
        List<PricingSubscriptionDTO> resultList = (List<PricingSubscriptionDTO>) result;
        
        // A null or empty list leaves the plan UI unchanged but still reaches the tracking step
        // below.
        if (resultList == null || resultList.size() <= 0) {
        } else {
            for (PricingSubscriptionDTO pricingSubscriptionDTO : resultList) {
                if (pricingSubscriptionDTO == null || TextUtils.isEmpty(pricingSubscriptionDTO.getCatalog_subscription_id())) {
                    continue;
                }
                
                // Only a logged-in user's current plan is dropped, matched by equal catalog
                // subscription ids.
                if (activity.userSubscription != null
                    && activity.userSubscription.getCatalog_subscription_id() != null
                    && pricingSubscriptionDTO.getCatalog_subscription_id().equals(activity.userSubscription.getCatalog_subscription_id())
                    && BaselineApplication.instance.getConnector().isUserLoggedIn()) {
                    continue;
                }
                
                // A row is built for each remaining entry but added only when its retail price and
                // amount are non-null.
                PlanCheckItem checkItem = new PlanCheckItem(activity.getContext());
                if (pricingSubscriptionDTO.getRetail_priceObject() != null
                    && pricingSubscriptionDTO.getRetail_priceObject().getAmount() != null) {
                    activity.planViewLayout.addPlan(checkItem, pricingSubscriptionDTO);
                }
                
                // When the first priced plan is added the count becomes 1 and its row is checked,
                // so it starts selected.
                if (activity.planViewLayout.getPlanCount() == 1) {
                    checkItem.setChecked(true);
                }
            }
            
            activity.layoutPlanTitle.setVisibility(View.VISIBLE);
            activity.recommendedActivateButton.setVisibility(View.VISIBLE);
        }
        
        RingBackToneDTO ringBackToneDTO = new RingBackToneDTO();
        ringBackToneDTO.setPricingSubscriptionDTOS(resultList);
        MyAccountActivity.trackSelectionFor(activity, ringBackToneDTO, null);
    }
    
    @Override
    public void onFailure(String error) {
        activity.layoutPlanTitle.setVisibility(View.INVISIBLE);
        activity.planViewLayout.setVisibility(View.GONE);
        MyAccountActivity.trackSelectionFor(activity, null, error);
    }
}
