/*
 * Handles the app utility reply that comes before a purchase on the account screen. On success it
 * stores the utility DTO and network type and auto-subscribes with the current pricing. It then
 * either requests subscription billing for the selected plan, which continues in
 * PaymentUrlCallback, or calls processPayment directly with a null map. On failure it hides
 * progress and shows the error in a snack bar.
 */
package app.activity.callbacks;

import app.tone.client.core.config.AppFeatureConfig;
import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.AppUtilityDTO;
import com.vallevel.rbt.baseline.activities.MyAccountActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.widget.AppSnackBar;

import java.util.Map;

/**
 * Result callback for the app utility request
 */
public class MyAccountFetchCallback implements ResultCallback {

    public final MyAccountActivity activity;

    public MyAccountFetchCallback(MyAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        AppUtilityDTO utility = (AppUtilityDTO) data;
        MyAccountActivity.setNetworkType(activity, utility.getNetworkType());
        // The utility DTO is stored on the application's connector before the subscription calls
        // below are made on that same connector.
        BaselineApplication.instance.getConnector().appUtility = utility;
        BaselineApplication.instance.getConnector().autoSubscribe(activity.pricingSubscription);
        // flag holds the connector's purchase-plan check for the current pricing, called with an
        // empty first argument and a null third argument.
        boolean flag = BaselineApplication.instance.getConnector().hasPurchasePlan("", activity.pricingSubscription, null);

        // The billing path runs only when PayTM support is on and the plan check passes. If either
        // one fails, processPayment runs with a null map.
        if (AppFeatureConfig.isPayTMSupported2() && flag) {
            // pricingSubscription is replaced with the price of the plan picked in the plan view,
            // so billing uses the selected plan rather than the pricing used above.
            activity.pricingSubscription = activity.planViewLayout.getSelectedPlan().getPriceDTO();

            // If the selected plan has no price DTO, nothing more happens here and progress is
            // left as it is.
            if (activity.pricingSubscription != null) {
                BaselineApplication.instance.getConnector().requestSubscriptionBilling(activity.pricingSubscription, new PaymentUrlCallback(activity));
            }
        } else {
            activity.processPayment((Map) null);
        }
    }

    @Override
    public void onFailure(String errorMessage) {
        activity.showProgress(false);
        activity.showSnackBar(AppSnackBar.Type.FAILURE, errorMessage);
    }
}
