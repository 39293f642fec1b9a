/*
 * Shows a bottom sheet describing a gift subscription from a parent contact and runs the
 * acceptance flow when the user taps accept. The accept click shows a non-cancelable progress
 * dialog and loads app utility data through the shared connector with a GiftAcceptCallback. That
 * callback either asks for confirmation or calls fetchSubscription, which subscribes the child to
 * the catalog plan. The subscription reply then leads to an SMS consent request, a consent web
 * page started for result, or a direct success report through confirmationCallback, and
 * onActivityResult finishes the web-page path. initArguments must run before initView, which reads
 * both childInfo and parentContact.
 */
package app.zendanix.tuneplans;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import app.dialog.DialogHelper;
import app.image.circle.AppUtils;
import app.net.callback.ResultCallback;
import app.ui.Binder;
import app.ui.base3.BaseFragment;

import com.vallevel.baseline.http.api_action.dtos.RUrlResponseDto;
import com.vallevel.baseline.http.api_action.dtos.UserSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.NonNetworkCGDTO;
import com.vallevel.baseline.http.api_action.dtos.familyandfriends.GetChildInfoResponseDTO;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboResponseDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.CG_REQUEST;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.ConfirmationType;
import com.vallevel.rbt.baseline.activities.CGWebViewActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.model.ContactModelDTO;
import com.vallevel.rbt.baseline.util.customview.RegularTextView;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.du.R;

public class AcceptGiftFragment extends BaseFragment {
    public RegularTextView giftButton;
    public TextView descriptionView;
    public GetChildInfoResponseDTO childInfo;
    public ContactModelDTO parentContact;
    /**
     * Created on the first setLoading call and reused after that, so every step of the flow shows
     * and hides the same dialog.
     */
    public ProgressDialog progressDialog;
    /**
     * Receives refresh(this, true) when acceptance completes and update(this, true) when the gift
     * has expired; it is not assigned in this class, so the host must set it before the flow
     * reaches those calls.
     */
    public Binder<BaseFragment, Boolean> confirmationCallback;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_accept_gift_bs;
    }

    @Override
    public void bindViews(View view) {
        giftButton = (RegularTextView) view.findViewById(R.id.tv_accept_gift);
        giftButton.setOnClickListener(onAcceptClick);
        descriptionView = (TextView) view.findViewById(R.id.accept_gift_description);
    }

    /**
     * The confirmation text comes from the connector's current child info, not from the childInfo
     * argument, and is passed to GiftAcceptCallback for its selection dialog. Loading stays on
     * until a later callback turns it off.
     */
    public View.OnClickListener onAcceptClick = view -> {
        setLoading(true);
        String description =BaselineApplication.instance.getConnector().getChildInfo().getCatalogSubscription().getDescription();
        BaselineApplication.instance.getConnector().loadAppUtility(
                new GiftAcceptCallback(this, description)
        );
    };


    @Override
    public void initData() {

    }

    @Override
    public String createPageTag() {
        return AcceptGiftFragment.class.getSimpleName();
    }

    public void fetchSubscription() {
        GetChildInfoResponseDTO childInfoResponseDTO = BaselineApplication.instance.getConnector().getChildInfo();
        // Subscribes with the connector's child info, using the catalog subscription id and the
        // parent id; the last argument is passed as null.
        BaselineApplication.instance.getConnector().subscribeUserPlan(
                childInfoResponseDTO.getCatalogSubscription().getId(),
                childInfoResponseDTO.getParentId(),
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object response) {

                        UserSubscriptionDTO userSubscriptionDTO = (UserSubscriptionDTO) response;
                        // Replies that arrive after the fragment is detached are dropped.
                        if (isAdded()) {
                            // A null reply only stops loading.
                            if(userSubscriptionDTO != null) {
                                PurchaseComboResponseDTO.Thirdpartyconsent thirdpartyconsent = userSubscriptionDTO.getThirdpartyconsent();
                                Intent intent = new Intent();
                                // A consent block with a null or empty third-party URL is handled
                                // as SMS consent: its return URL goes straight to fetchConsentUrl,
                                // and GiftConsentCallback later clears loading and shows the
                                // offline consent message.
                                if( thirdpartyconsent != null && (thirdpartyconsent.getThird_party_url() == null || thirdpartyconsent.getThird_party_url().isEmpty())) {
                                    NonNetworkCGDTO cgData = BaselineApplication.instance.getConnector().getOfflineCgConsent();
                                    // it's SMS CG. send the return url to confirmation api.
                                    BaselineApplication.instance.getConnector().fetchConsentUrl(
                                            new GiftConsentCallback(AcceptGiftFragment.this, cgData),
                                            thirdpartyconsent.getReturn_url(),
                                            CG_REQUEST.NO
                                    );
                                } else if( thirdpartyconsent != null ) {
                                    // With a third-party URL, the consent page opens in
                                    // CGWebViewActivity under request code 0, which
                                    // onActivityResult matches; the progress dialog stays up until
                                    // that result arrives.
                                    intent.setClass(getHostActivity(), CGWebViewActivity.class);
                                    intent.putExtra("third_party_url", thirdpartyconsent.getThird_party_url());
                                    intent.putExtra("return_url", thirdpartyconsent.getReturn_url());
                                    startActivityForResult(intent, 0);
                                } else {
                                    // No consent block means nothing more is needed, so success is
                                    // reported at once.
                                    setLoading(false);
                                    confirmationCallback.refresh(AcceptGiftFragment.this, true);
                                }
                            } else {
                                setLoading(false);
                            }

                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        if (!isAdded()) return;
                        setLoading(false);
                        showSecondSnackBar(AppSnackBar.Type.FAILURE, message);
                        // Only an exact match with the expired-gift string also calls update on
                        // confirmationCallback; any other message only shows the snackbar.
                        if(message.equals(getString(R.string.error_gift_expired))) {
                            confirmationCallback.update(AcceptGiftFragment.this, true);
                        }
                    }
                }, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A non-OK result or a null intent clears loading; an OK result with a request code other
        // than 0 leaves loading as it is.
        if(resultCode == Activity.RESULT_OK && intent != null ) {
            if (requestCode == 0) {
                // CG returned
                String rUrl = intent.getStringExtra("cg_rurl");
                BaselineApplication.instance.getConnector().fetchConsentUrl(new ResultCallback() {
                    @Override
                    public void onSuccess(Object response) {
                        RUrlResponseDto dto = (RUrlResponseDto) response;
                        if(isAdded()) {
                            setLoading(false);
                            confirmationCallback.refresh(AcceptGiftFragment.this, true);
                        }
                    }

                    @Override
                    public void onFailure(String message) {
                        if(!isAdded())
                            return;
                        setLoading(false);
                        showSecondSnackBar(AppSnackBar.Type.FAILURE, message);
                    }
                }, rUrl, null);
            }
        } else {
            setLoading(false);
        }
    }

    @Override
    public void initArguments(Bundle args) {
        if(args != null) {
            // initView dereferences both values, so callers must supply both keys.
            childInfo = (GetChildInfoResponseDTO) args.getSerializable("key:gift_child_info");
            parentContact = (ContactModelDTO) args.getSerializable("key:gift_parent_contact");
        }
    }

    @Override
    public void initView(View root) {
        // The reformatted expiry date and the parent's name fill the two format slots of the
        // description string, which is then rendered as HTML.
        String date = AppUtils.reformatDate(childInfo.getExpirationTime());
        String des = String.format(getString(R.string.accept_gift_bottom_sheet_description), parentContact.getName(), date);
        descriptionView.setText(Html.fromHtml(des));
    }

    public void setLoading(boolean loading) {
        if(progressDialog == null) {
            // Non-cancelable so the user cannot dismiss the dialog while a request is still
            // running.
            progressDialog = DialogHelper.createProgressDialog(getHostActivity());
            progressDialog.setCancelable(false);
        }
        if(loading) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Static bridge used by GiftAcceptCallback; true means a confirmation dialog must be shown
     * before subscribing.
     */
    public static boolean checkConfirmation(AcceptGiftFragment fragment,
                                            ConfirmationType type, boolean isAutoProfiled) {
        return fragment.isConfirmationAllowed(type, isAutoProfiled);
    }

    // Decides by the confirmation type's position whether a confirmation dialog is shown
    public final boolean isConfirmationAllowed(ConfirmationType type, boolean proceed) {
        // Holds whether the user is logged in.
        boolean confirmationDisabled = BaselineApplication.instance.getConnector().isUserLoggedIn();
        // Traced by ordinal: 0 returns true; 1 returns false only when proceed is false and the
        // user is logged in; 2 returns true only when logged out; 3 returns false; any higher
        // ordinal returns true.
        int ordinal = type.ordinal();
        boolean allowed = true;
        if (ordinal != 0) {
            if (ordinal != 1) {
                if (ordinal != 2) {
                    return ordinal != 3;
                }
                return !confirmationDisabled;
            }
            if (!proceed && confirmationDisabled) {
                allowed = false;
            }
        }
        return allowed;
    }

    /**
     * Shows an untitled one-button message dialog, only while the fragment is attached; it is used
     * both for the offline consent message and for failure text.
     */
    public static void showErrorDialog(AcceptGiftFragment fragment, String message) {
        if(fragment.isAdded()) {
            DialogHelper.showMessageDialog(fragment.getHostActivity(), null, message, fragment.getString(R.string.cg_dialog_btn_ok), false, false, null);
        }
    }
}
