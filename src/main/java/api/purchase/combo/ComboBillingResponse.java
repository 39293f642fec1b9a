/*
 * Gson-mapped response body that exposes its billing_types JSON object as a PaymentRedirect.
 */
package api.purchase.combo;

import com.google.gson.annotations.SerializedName;

public class ComboBillingResponse {

    @SerializedName("billing_types")
    public PaymentRedirect billingTypes;

    public PaymentRedirect getBillingTypes() {
        return billingTypes;
    }
}
