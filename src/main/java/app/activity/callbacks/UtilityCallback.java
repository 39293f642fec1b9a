/*
 * Handles the app utility response on the My Account screen. It stores the network type and
 * utility and auto-subscribes the child's catalog plan for the parent. Then it picks the
 * confirmation type for the network and either runs the third-party consent check or opens a
 * dialog handled by ConfirmUtilityCallback. Failure hides progress and shows the error.
 */
package app.activity.callbacks;

import app.dialog.DialogHelper;
import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.AppUtilityDTO;
import com.vallevel.baseline.http.api_action.dtos.familyandfriends.GetChildInfoResponseDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.ConfirmationType;
import com.vallevel.rbt.baseline.activities.MyAccountActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.widget.AppSnackBar;

public class UtilityCallback implements ResultCallback {
    public final MyAccountActivity activity;
    public final String source;
    
    public UtilityCallback(MyAccountActivity activity, String source) {
        this.activity = activity;
        this.source = source;
    }
    
    @Override
    public void onSuccess(Object data) {
        AppUtilityDTO response = (AppUtilityDTO) data;
        MyAccountActivity.setNetworkType(activity, response.getNetworkType());
        BaselineApplication.instance.getConnector().appUtility = response;
        
        GetChildInfoResponseDTO childDTO = BaselineApplication.instance.getConnector().getChildInfo();
        // Uses child info already held on the connector for the catalog subscription id and parent
        // id.
        BaselineApplication.instance.getConnector().autoSubscribeUserPlan(childDTO.getCatalogSubscription().getId(), childDTO.getParentId());
        ConfirmationType confirmationType;
        // "opt_network" in any letter case selects the opt type; any other network type selects
        // the non-opt type.
        if (activity.networkType.equalsIgnoreCase("opt_network")) {
            confirmationType = BaselineApplication.instance.getConnector().getOptConfirmationType();
        } else {
            confirmationType = BaselineApplication.instance.getConnector().getNonOptConfirmationType();
        }
        // The second argument is true only when the chosen type's value equals UPGRADE's.
        if (!activity.shouldConfirm(confirmationType, ConfirmationType.UPGRADE.value().equals(confirmationType.value()))) {
            MyAccountActivity.checkThirdPartyConsentFor(activity);
        } else {
            // Progress is hidden while the dialog waits; ConfirmUtilityCallback shows it again on
            // continue.
            activity.showProgress(false);
            DialogHelper.showSelectionDialog(activity.getContext(), source, new ConfirmUtilityCallback(this, response));
        }
    }
    
    @Override
    public void onFailure(String error) {
        activity.showProgress(false);
    
        activity.showSnackBar(AppSnackBar.Type.FAILURE, error);
    }
}
