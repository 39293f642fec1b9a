/*
 * Handles the app-utility reply after a gift is accepted in AcceptGiftFragment. It stores the
 * reply on the shared connector, starts autoSubscribeUserPlan for the child's catalog plan, and
 * picks the opt or non-opt confirmation type from the reply's network type. It then asks the
 * fragment whether a confirmation is needed. Without one it goes straight to fetchSubscription;
 * with one it hides loading and shows a selection dialog whose answer is handled by
 * InlineYesCallback, which gets this callback and the reply.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;
import app.dialog.DialogHelper;

import com.vallevel.baseline.http.api_action.dtos.AppUtilityDTO;
import com.vallevel.baseline.http.api_action.dtos.familyandfriends.GetChildInfoResponseDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.ConfirmationType;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.widget.AppSnackBar;

public class GiftAcceptCallback implements ResultCallback {
    public final AcceptGiftFragment fragment;
    public final String description;

    public GiftAcceptCallback(AcceptGiftFragment fragment, String description) {
        this.fragment = fragment;
        this.description = description;
    }

    @Override
    public void onSuccess(Object response) {
        AppUtilityDTO dto = (AppUtilityDTO) response;
        if(fragment.isAdded()) {
            String networkType = dto.getNetworkType();
            BaselineApplication.instance.getConnector().appUtility = dto;
            GetChildInfoResponseDTO childInfo = BaselineApplication.instance.getConnector().getChildInfo();
            BaselineApplication.instance.getConnector().autoSubscribeUserPlan( childInfo.getCatalogSubscription().getId(), childInfo.getParentId());
            // The network type is compared with "opt_network" ignoring case; any other value
            // selects the non-opt type.
            ConfirmationType confirmationType= networkType.equalsIgnoreCase("opt_network") ?
                    BaselineApplication.instance.getConnector().getOptConfirmationType() :
                    BaselineApplication.instance.getConnector().getNonOptConfirmationType();
            // False is passed as the proceed flag, so with ordinal 1 a logged-in user skips the
            // dialog and subscribes directly.
            if(!AcceptGiftFragment.checkConfirmation(fragment, confirmationType, false)) {
                fragment.fetchSubscription();
            } else {
                fragment.setLoading(false);
                DialogHelper.showSelectionDialog(fragment.getHostActivity(), description, new InlineYesCallback(GiftAcceptCallback.this, dto));
            }
        }
    }

    @Override
    public void onFailure(String message) {
        if(!fragment.isAdded())
            return;
        fragment.setLoading(false);
        fragment.showSecondSnackBar(AppSnackBar.Type.FAILURE, message);
    }
}
