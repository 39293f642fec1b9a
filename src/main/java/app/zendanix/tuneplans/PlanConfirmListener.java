/*
 * Holds everything needed to buy a tune for the parent account while a purchase confirmation
 * dialog is open, and acts on the user's answer. Cancel records the choice and hides progress.
 * Continue shows progress, records the choice and starts purchaseRingbackForParentWithReferrer,
 * whose outcome goes to the stored callback.
 */
package app.zendanix.tuneplans;

import app.net.callback.ResultCallback;
import app.ui.confirmation.PurchaseConfirmDialog;

import com.vallevel.baseline.http.api_action.dtos.AppUtilityDTO;
import com.vallevel.baseline.http.api_action.dtos.PricingSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;

import java.util.Map;

public class PlanConfirmListener implements PurchaseConfirmDialog.PurchaseConfirmListener {

    public final CallerTunePlansFragment2 sheet;
    public final AppUtilityDTO dto;
    public final RingBackToneDTO ringBackToneDto;
    public final PricingSubscriptionDTO subscriptionDto;
    public final PricingIndividualDTO individualDto;
    public final Map extraMapA;
    public final Map extraMapB;
    public final ResultCallback callback;

    public PlanConfirmListener(CallerTunePlansFragment2 sheet,
                        AppUtilityDTO dto,
                        RingBackToneDTO ringBackToneDto,
                        PricingSubscriptionDTO subscriptionDto,
                        PricingIndividualDTO individualDto,
                        Map extraMapA,
                        Map extraMapB,
                        ResultCallback callback)
    {
        this.sheet = sheet;
        this.dto = dto;
        this.ringBackToneDto = ringBackToneDto;
        this.subscriptionDto = subscriptionDto;
        this.individualDto = individualDto;
        this.extraMapA = extraMapA;
        this.extraMapB = extraMapB;
        this.callback = callback;
    }

    @Override
    public void onCancel() {
        // Both answers do nothing once the sheet is detached from its host.
        if (!sheet.isAdded()) return;
        CallerTunePlansFragment2.trackSelectionFor(sheet, "inline", "cancel");
        sheet.showProgress(false);
    }

    @Override
    public void onContinue() {
        if (!sheet.isAdded()) return;
        sheet.showProgress(true);
        sheet.trackSelection("inline", "yes");
        // The connector's appUtility is replaced with this dto before the purchase call starts.
        BaselineApplication.instance.getConnector().appUtility = dto;
        // The parent reference id comes from the plan selected at the moment the user continues,
        // not when the listener was built; the other pricing arguments are the ones captured in
        // the constructor.
        BaselineApplication.instance.getConnector().purchaseRingbackForParentWithReferrer(
                ringBackToneDto, subscriptionDto, individualDto, extraMapA, extraMapB,
                sheet.planLayout.getSelectedPlan().getParentRefId(), sheet.utmReferrer, callback);
    }

}
