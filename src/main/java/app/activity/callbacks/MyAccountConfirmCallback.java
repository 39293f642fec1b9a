/*
 * Responds to the account confirmation result on the My Account screen. Either outcome hides the
 * plan title. Success then requests the pricing subscription list in the API locale, through an
 * UpgradeOfferCallback wrapping a SubscriptionsCallback that fills the plan list. Failure also
 * removes the plan view.
 */
package app.activity.callbacks;

import android.view.View;

import app.net.callback.ResultCallback;
import app.prefs.UpgradeOfferCallback;
import app.image.circle.AppUtils;
import app.client.ApiRequests;

import com.vallevel.rbt.baseline.activities.MyAccountActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.application.RbtConnector;

public class MyAccountConfirmCallback implements ResultCallback {
    public final MyAccountActivity activity;
    
    public MyAccountConfirmCallback(MyAccountActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onSuccess(Object confirmed) {
        // The cast value is not read afterwards; any success result leads to the same request.
        Boolean isConfirmed = (Boolean) confirmed;
        
        // hide plan title
        activity.layoutPlanTitle.setVisibility(View.INVISIBLE);
        RbtConnector connector = BaselineApplication.instance.getConnector();
        
        SubscriptionsCallback subscriptionsCallback = new SubscriptionsCallback(activity);
        
        String preferredLang = AppUtils.getDesiredApiLocale(connector.context);
        
        UpgradeOfferCallback jsonCallback = new UpgradeOfferCallback(connector, subscriptionsCallback);
        // Comes before the static service field is used by the request below.
        ApiRequests.ensureInitialized();
        ApiRequests.service.createPricingSubscriptionList(jsonCallback, preferredLang).finish();
    }
    
    @Override
    public void onFailure(String error) {
        activity.layoutPlanTitle.setVisibility(View.INVISIBLE);
        activity.planViewLayout.setVisibility(View.GONE);
    }
}
