/*
 * Handles the subscription billing reply on the account screen. When the reply carries a non-empty
 * third-party URL, it starts a payment web screen for a result, passing that URL and the return
 * URL. Any other reply, including a null one or one without billing types, forwards a null payment
 * result to the account screen. A failed request hides progress and shows the error in a dialog.
 */
package app.activity.callbacks;

import android.content.Intent;

import api.purchase.combo.ComboBillingResponse;
import app.net.callback.ResultCallback;

import com.vallevel.rbt.baseline.activities.MyAccountActivity;
import com.vallevel.rbt.baseline.activities.PayTMGetPaymentWebActivity;

import java.util.Map;

/**
 * Result callback for Payment URL action
 */
public class PaymentUrlCallback implements ResultCallback {

    public final MyAccountActivity activity;

    public PaymentUrlCallback(MyAccountActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Object data) {
        ComboBillingResponse response = (ComboBillingResponse) data;

        if (response != null && response.getBillingTypes() != null) {
            String thirdPartyUrl = response.getBillingTypes().getThirdPartyUrl();
            String returnUrl = response.getBillingTypes().getReturnUrl();
            response.getBillingTypes().getResourceId();

            // An empty string is treated like null: if getThirdPartyUrl returns "", the flow goes
            // to forwardPaymentResult with a null map.
            if (thirdPartyUrl != null && !thirdPartyUrl.isEmpty()) {
                Intent intent = new Intent(activity, PayTMGetPaymentWebActivity.class);
                intent.putExtra("third_party_url", thirdPartyUrl);
                intent.putExtra("return_url", returnUrl);
                // The web screen's outcome comes back to the account activity's onActivityResult
                // with request code 0.
                activity.startActivityForResult(intent, 0);
            } else {
                MyAccountActivity.forwardPaymentResult(activity, (Map) null);
            }
        } else {
            MyAccountActivity.forwardPaymentResult(activity, (Map) null);
        }
    }

    @Override
    public void onFailure(String error) {
        activity.showProgress(false);
        activity.showDialogMessage(error);
    }
}
