/*
 * Handles the combo purchase reply for ProfileTunePlansFragment according to the third-party
 * consent it carries. Consent without a URL starts a consent request through ConsentUrlCallback,
 * and consent with a URL opens CGWebViewActivity for the user. No consent means the purchase went
 * through, so the fragment's resultListener is refreshed with the selected tone.
 */
package app.zendanix.tuneplans;

import android.content.Intent;

import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.NonNetworkCGDTO;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboResponseDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import com.vallevel.rbt.baseline.activities.CGWebViewActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.widget.AppSnackBar;

public class PurchaseComboCallback4 implements ResultCallback {
    public final ProfileTunePlansFragment fragment;

    public PurchaseComboCallback4(ProfileTunePlansFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(Object data) {
        PurchaseComboResponseDTO response = (PurchaseComboResponseDTO) data;
        // A null response or a detached fragment leaves everything as it is, progress included.
        if (this.fragment.isAdded() && response != null) {
            PurchaseComboResponseDTO.Thirdpartyconsent thirdpartyconsent = response.getThirdpartyconsent();
            Intent intent = new Intent();
            if (thirdpartyconsent != null && (thirdpartyconsent.getThird_party_url() == null || thirdpartyconsent.getThird_party_url().isEmpty())) {
                NonNetworkCGDTO nonNetworkConfig = BaselineApplication.instance.getConnector().getOfflineCgConsent();
                // Null and empty URLs are treated alike. The return URL goes with the request, and
                // the offline consent config is handed on for the dialog text.
                BaselineApplication.instance.getConnector().fetchConsentUrl(new ConsentUrlCallback(this, nonNetworkConfig), thirdpartyconsent.getReturn_url(), APIRequestParameters.CG_REQUEST.NO);
            } else if (thirdpartyconsent != null) {
                intent.setClass(this.fragment.getHostActivity(), CGWebViewActivity.class);
                intent.putExtra("third_party_url", thirdpartyconsent.getThird_party_url());
                intent.putExtra("return_url", thirdpartyconsent.getReturn_url());
                // Uses request code 0, so the page's outcome comes back to the fragment's
                // onActivityResult; progress stays on meanwhile.
                this.fragment.startActivityForResult(intent, 0);
            } else {
                this.fragment.showProgress(false);
                if (this.fragment.resultListener != null) {
                    this.fragment.resultListener.refresh(this.fragment, this.fragment.selectedTone);
                }
            }
        }
    }

    @Override
    public void onFailure(String error) {
        if (!this.fragment.isAdded()) return;

        this.fragment.showProgress(false);
        this.fragment.showSecondSnackBar(AppSnackBar.Type.FAILURE, error);
    }
}
