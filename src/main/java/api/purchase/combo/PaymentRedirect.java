/*
 * Gson-mapped holder for the id, return_url and third_party_url strings of a billing response,
 * each read back unchanged through its own getter.
 */
package api.purchase.combo;

import com.google.gson.annotations.SerializedName;

public class PaymentRedirect {

    @SerializedName("id")
    public String resourceId;

    @SerializedName("return_url")
    public String returnUrl;

    @SerializedName("third_party_url")
    public String thirdPartyUrl;

    public String getThirdPartyUrl() {
        return thirdPartyUrl;
    }

    public String getReturnUrl() {
        return returnUrl;
    }

    public String getResourceId() {
        return resourceId;
    }
}
