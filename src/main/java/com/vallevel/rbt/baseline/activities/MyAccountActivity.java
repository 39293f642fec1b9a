/*
 * Runs the account screen: it shows the user's current plan or a gifted (child) plan, lets the
 * user pick another plan, and drives the purchase through payment, confirmation and consent steps.
 * setupListeners loads the stored subscription and asks the connector for the family role. Each
 * role callback renders plan details and then calls refreshAccount to reload the plan list. A
 * click on an activate button starts a purchase through loadAppUtilityForPurchaseWithSource.
 * processPayment, confirmPlanChange and purchasePlan then subscribe, and any third-party consent
 * page reports back through onActivityResult. These steps share pricingSubscription,
 * isChildActivation, networkType, contactModel and the lazily built progressDialog, and the static
 * helpers reach them through an activity passed in.
 */
package com.vallevel.rbt.baseline.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import app.activity.callbacks.MyAccountConsentRetryCallback;
import app.activity.callbacks.MyAccountConsentCallback;
import app.activity.callbacks.MyAccountFetchCallback;
import app.activity.callbacks.SubscriptionsCallback;
import app.activity.callbacks.UtilityCallback;
import app.ui.base.BaseActivity;
import app.analytics.DefaultAnalyticsTracker;
import app.image.circle.ContactListener;
import app.image.circle.ContactLookupTask;
import app.dialog.DialogHelper;
import app.ui.confirmation.PurchaseConfirmDialog;
import app.ui.confirmation.SingleButtonInfoDialog;
import app.zendanix.tuneplans.AcceptGiftContactSheet;
import app.ui.DialogCallback;
import app.ui.FlagListener;
import app.net.callback.ResultCallback;
import app.ui.preview.PlanCheckItem;
import app.pricing.PricingDisplay;
import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.dtos.AppUtilityDTO;
import com.vallevel.baseline.http.api_action.dtos.PricingSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.RUrlResponseDto;
import com.vallevel.baseline.http.api_action.dtos.UserSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.NonNetworkCGDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.UserStatusActionDataModel;
import com.vallevel.baseline.http.api_action.dtos.familyandfriends.GetChildInfoResponseDTO;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboResponseDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.model.ContactModelDTO;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.baseline.widget.PlanViewLayout;
import com.vallevel.rbt.du.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class MyAccountActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request code for launching CGWebViewActivity. onActivityResult also uses it to report a
     * cancelled consent as a "cancel" payment event.
     */
    private static final int CG_REQUEST_CODE = 0;
    /**
     * Compared against the resultCode, not the requestCode, in onActivityResult. The payment
     * screen therefore signals its outcome through the result code itself.
     */
    private static final int PAYTM_REQUEST_CODE = 1999;
    /**
     * Only handled in onActivityResult under RESULT_OK. The extra
     * "callback_offline_sms_verification" carries the verification status.
     */
    private static final int RBT_CONSENT_REQUEST_CODE = 2;
    /**
     * Compared case-insensitively both to the offline verification status and to the message of
     * the return-URL response.
     */
    private static final String SUCCESS = "success";

    public RelativeLayout activePlanLayout;

    public TextView planTitle;
    public TextView planPrice;
    public TextView planValidity;
    public TextView planNextSubscription;
    public TextView planLastSubscription;
    public TextView subscriptionPrice;
    public TextView tuneSelectionPrice;

    public PlanViewLayout planViewLayout;
    public LinearLayout currentPlanLayout;

    public RelativeLayout childPlanNotActivatedLayout;
    public TextView childPlanNotActivatedDescription;
    public RelativeLayout childPlanActivatedLayout;
    public AppSnackBar snackBar2;

    public TextView recommendedActivateButton;

    public AppCompatImageView contactPic;
    public TextView contactName;
    public TextView contactNumber;

    /**
     * Filled by the ContactLookupTask callback in setupListeners and read back through
     * getContactModel when a gift dialog is shown. It stays null until that lookup has finished.
     */
    public ContactModelDTO contactModel;
    public TextView layoutPlanTitle;

    /**
     * The pricing of the plan being bought. onClick, processPayment, confirmPlanChange and
     * purchasePlan overwrite it from the plan picker's selection, and the analytics calls read
     * whatever it holds at that moment.
     */
    public PricingSubscriptionDTO pricingSubscription;
    /**
     * Created on first use by showProgress and reused after that.
     */
    public ProgressDialog progressDialog;
    /**
     * Set by processPayment from the app utility, or by setNetworkType. It stays null until one of
     * those runs and is sent with every trackPaymentEvent.
     */
    public String networkType;
    /**
     * True after the gift (tv_activate) button and false after the recommended button. After
     * consent succeeds it chooses between the gift dialog and the success snackbar.
     */
    public boolean isChildActivation = false;

    @Override
    public void setupViews() {
        setNavigationIcon(R.drawable.ic_arrow_left_white_24dp, R.color.colorAccent);
        setToolbarColor(R.color.toolbar_background, true);
        setToolbarElevation(getResources().getDimension(R.dimen.toolbar_elevation));
        setTitleColor(R.color.black);
        setToolbarTitle(getString(R.string.my_account_title));
    }

    /**
     * Subscribes the parent's number to the child's catalog subscription, both taken from the
     * connector's child info, and then handles the consent the response carries. With no consent
     * URL it fetches offline consent through MyAccountConsentCallback. With a URL it opens
     * CGWebViewActivity, which reports back under CG_REQUEST_CODE. With no consent at all it
     * dismisses progress, shows the gift dialog and finishes. A null result changes nothing on
     * screen.
     */
    public final void checkThirdPartyConsent() {
        GetChildInfoResponseDTO childInfoResponseDTO = BaselineApplication.instance.getConnector().getChildInfo();
        BaselineApplication.instance.getConnector().subscribeUserPlan(childInfoResponseDTO.getCatalogSubscription().getId(), childInfoResponseDTO.getParentId(), new ConsentListener() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    UserSubscriptionDTO userSubscription = (UserSubscriptionDTO) result;
                    PurchaseComboResponseDTO.Thirdpartyconsent thirdpartyconsent = userSubscription.getThirdpartyconsent();
                    Intent intent = new Intent();
                    // A null URL and an empty URL are treated the same: both take the offline
                    // consent route instead of the web page.
                    if (thirdpartyconsent != null && (thirdpartyconsent.getThird_party_url() == null || thirdpartyconsent.getThird_party_url().isEmpty())) {
                        NonNetworkCGDTO nonNetworkCGDTO = BaselineApplication.instance.getConnector().getOfflineCgConsent();
                        // Here `this` is the anonymous ConsentListener, not the activity. Its
                        // outer field is what leads back to this activity.
                        BaselineApplication.instance.getConnector().fetchConsentUrl(new MyAccountConsentCallback(this, nonNetworkCGDTO), thirdpartyconsent.getReturn_url(), APIRequestParameters.CG_REQUEST.NO);
                    } else if (thirdpartyconsent != null) {
                        intent.setClass(getContext(), CGWebViewActivity.class);
                        intent.putExtra("third_party_url", thirdpartyconsent.getThird_party_url());
                        intent.putExtra("return_url", thirdpartyconsent.getReturn_url());
                        startActivityForResult(intent, CG_REQUEST_CODE);
                    } else {
                        showProgress(false);
                        showGiftDialogFor(MyAccountActivity.this, getContactModel(MyAccountActivity.this));
                        // The activity finishes right after the gift dialog is shown. The dialog's
                        // own result callbacks also call finish.
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                showProgress(false);
                showSnackBar(AppSnackBar.Type.FAILURE, errorMessage);
            }
        }, null);
    }

    /**
     * Registered on planViewLayout in initViews, so each change of the selected plan rewrites the
     * footer text through updatePlanFooter.
     */
    public PlanViewLayout.OnPlanSelectedListener planSelectionListener = (PlanCheckItem planItem) -> updatePlanFooter(planItem);

    public TextView activateButton;
    public RelativeLayout childActivePlanLayout;
    public TextView childPlanTitle;
    public TextView childPlanPrice;
    public TextView childPlanValidity;
    public TextView childPlanNextSubscription;
    public TextView childPlanLastSubscription;
    public TextView childSubscriptionPrice;
    public TextView childTuneSelection;
    /**
     * Loaded from the connector at the start of setupListeners. Both render methods read it, so
     * the parent and the child views show the same subscription record.
     */
    public UserSubscriptionDTO userSubscription;

    /**
     * Fills the current-plan card from userSubscription. A PricingDisplay built from the
     * subscription supplies three strings: fullText, catalogText and songPriceText. The start and
     * end dates go through formatDate. The card is then made visible, and refreshBlockStatus(true)
     * sets the shade over the plan picker to match the block state.
     */
    public void renderPlanDetails() {
        PricingDisplay display = null;
        if (getContext() != null && userSubscription != null) {
            display = new PricingDisplay(getContext(), null);
            display.applySubscription(userSubscription);
        }

        // Newlines are turned into separators, so a fullText of "a\nb" becomes "a / b". The
        // plan-price view is then hidden anyway.
        String line2 = display.fullText.replaceAll("\n", " / ");
        planPrice.setText(line2);
        planPrice.setVisibility(View.GONE);

        String planNameStr = null;
        String planDuration = null;

        // Without a catalog subscription the title keeps its old text and planDuration stays null,
        // so the validity view is cleared.
        if (userSubscription.getCatalog_subscription() != null) {
            planNameStr = userSubscription.getCatalog_subscription().getName();
            planTitle.setText(planNameStr);
            if (userSubscription.getCatalog_subscription().getPeriod() != null) {
                // The duration is the period length, a space, then the normalized unit: a length
                // of 30 with unit U gives "30 " plus the normalized form of U.
                planDuration = userSubscription.getCatalog_subscription().getPeriod().getLength()
                        + " "
                        + AppUtils.normalizeDuration(userSubscription.getCatalog_subscription().getPeriod().getUnit());
            }
        }

        planValidity.setText(planDuration);
        planNextSubscription.setText(formatDate(userSubscription.getEnd_date()));
        planLastSubscription.setText(formatDate(userSubscription.getStart_date()));
        subscriptionPrice.setText(display.catalogText);
        tuneSelectionPrice.setText(display.songPriceText);

        activePlanLayout.setVisibility(View.VISIBLE);
        currentPlanLayout.setVisibility(View.VISIBLE);
        // Passing true lets this call show or hide activatePlanShadeFrame, which the onStart call
        // leaves alone.
        refreshBlockStatus(true);
    }

    /**
     * Child-card version of renderPlanDetails, built from the same userSubscription field. It
     * reads the catalog subscription without checking it first, does not hide or show the parent
     * card, and does not call refreshBlockStatus.
     */
    public void renderChildPlanDetails() {
        PricingDisplay display = null;
        if (getContext() != null && userSubscription != null) {
            display = new PricingDisplay(getContext(), null);
            display.applySubscription(userSubscription);
        }

        String line2 = display.fullText.replaceAll("\n", " / ");

        childPlanPrice.setText(line2);
        childPlanTitle.setText(userSubscription.getCatalog_subscription().getName());
        childPlanPrice.setVisibility(View.GONE);
        String planDuration = null;
        if (userSubscription.getCatalog_subscription().getPeriod() != null) {
            planDuration = userSubscription.getCatalog_subscription().getPeriod().getLength()
                    + " "
                    + AppUtils.normalizeDuration(userSubscription.getCatalog_subscription().getPeriod().getUnit());
        }
        childPlanValidity.setText(planDuration);
        childPlanNextSubscription.setText(formatDate(userSubscription.getEnd_date()));
        childPlanLastSubscription.setText(formatDate(userSubscription.getStart_date()));
        childSubscriptionPrice.setText(display.catalogText);
        childTuneSelection.setText(display.songPriceText);
        childActivePlanLayout.setVisibility(View.VISIBLE);
        currentPlanLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows one-button information with errorMessage; pressing OK dismisses the progress dialog.
     * onActivityResult uses it for a pending wallet payment.
     */
    public void showDialogMessage(String errorMessage) {
        DialogHelper.showActionDialog(MyAccountActivity.this, errorMessage, new SingleButtonInfoDialog.SingleButtonInfoListener() {
            @Override
            public void onOk() {
                showProgress(false);
            }
        });
    }

    /**
     * Loads userSubscription first, because the role callbacks render from it. onEnabledChanged
     * handles the gifted-plan case. onVisibilityChanged and onSelectionChanged both render the
     * user's own plan, but only when logged in. Every path ends in refreshAccount, so the plan
     * list is reloaded whichever role is reported.
     */
    @Override
    public void setupListeners() {
        userSubscription = BaselineApplication.instance.getConnector().getUserSubscription();
        BaselineApplication.instance.getConnector().checkFamilyRole(new FlagListener() {
            @Override
            public void onEnabledChanged(boolean isNetworkFlow) {
                GetChildInfoResponseDTO childInfoResponseDTO = BaselineApplication.instance.getConnector().getChildInfo();
                if (childInfoResponseDTO != null) {
                    // Looks up the contact for the parent's number; the rest of this branch runs
                    // later in onContactSelected.
                    ContactLookupTask task =
                            new ContactLookupTask(getApplicationContext(), childInfoResponseDTO.getParentId(), new ContactListener() {
                                @Override
                                public void onContactSelected(ContactModelDTO contactModelDTO) {
                                    contactModel = contactModelDTO;
                                    // With no name, the mobile number is used as the name, so the
                                    // pending message and contactName show the number instead of
                                    // nothing.
                                    if (contactModelDTO.getName() == null) {
                                        contactModelDTO.setName(contactModelDTO.getMobileNumber());
                                    }
                                    // The status must be exactly "pending", case included; any
                                    // other value, such as an accepted gift, shows the contact and
                                    // the child plan.
                                    if (childInfoResponseDTO.getStatus().equals("pending")) {
                                        //Show accept request to parent UI for pending status
                                        final String message = String.format(getString(R.string.gift_not_accepted_description), contactModelDTO.getName());
                                        childPlanNotActivatedDescription.setText(message);
                                        childPlanNotActivatedLayout.setVisibility(View.VISIBLE);
                                        currentPlanLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        //Show gifted contact details otherwise
                                        AppUtils.loadImageSimple(contactPic, contactModelDTO.getPhotoURI(), R.drawable.ic_contct_selectn_icon,
                                                R.drawable.ic_contct_selectn_icon, false);
                                        contactName.setText(contactModelDTO.getName());
                                        contactNumber.setText(contactModelDTO.getMobileNumber());
                                        childPlanActivatedLayout.setVisibility(View.VISIBLE);
                                        currentPlanLayout.setVisibility(View.VISIBLE);
                                        renderChildPlanDetails();
                                    }
                                    // Runs after either branch, but only once the lookup has
                                    // answered, so the plan list reloads after the child views are
                                    // set.
                                    refreshAccount(MyAccountActivity.this);
                                }
                            });
                    task.execute();
                } else {
                    // No child info means no gift to show, so only the plan list is reloaded.
                    refreshAccount(MyAccountActivity.this);
                }

            }

            @Override
            public void onVisibilityChanged(boolean isNetworkFlow) {
                // Logged-out users get no plan card, but the plan list still reloads below.
                if (BaselineApplication.instance.getConnector().isUserLoggedIn()) {
                    renderPlanDetails();
                }

                refreshAccount(MyAccountActivity.this);
            }

            @Override
            public void onSelectionChanged(boolean isNetworkFlow) {
                if (BaselineApplication.instance.getConnector().isUserLoggedIn()) {
                    renderPlanDetails();
                }
                refreshAccount(MyAccountActivity.this);
            }
        });

    }

    /**
     * Handles two independent stages. The first matches PAYTM_REQUEST_CODE against resultCode and
     * parses the payment return URL. The second handles RESULT_OK results by requestCode. A PAYTM
     * result code differs from RESULT_OK, so after the first stage, control continues into the
     * else branch at the end.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == PAYTM_REQUEST_CODE && data != null) {
            Map<String, String> map = new HashMap<>();
            String rUrl = data.getStringExtra("paytm_cg_rurl");
            // With no return URL, the user is asked to confirm the plan change with a failure
            // message and an empty payment map. The return skips the second stage.
            if (null == rUrl || rUrl.isEmpty()) {
                confirmPlanChange(getString(R.string.paytm_failed_message), map);
                return;
            } else {
                Uri uri = Uri.parse(rUrl);

                // Each query name maps to its first value. For
                // "?paymentstatus=SUCCESS&paymenttype=WALLET" the map holds paymentstatus=SUCCESS
                // and paymenttype=WALLET, so the wallet success branch calls purchasePlan.
                for (String arg : uri.getQueryParameterNames()) {
                    map.put(arg, uri.getQueryParameter(arg));
                }
                String paymentStatus = map.get("paymentstatus");
                String paymentType = map.get("paymenttype");

                // Matching ignores case. A successful non-wallet payment goes back through
                // processPayment, which may ask for confirmation first.
                if (paymentStatus != null && paymentStatus.equalsIgnoreCase("SUCCESS")) {
                    if (paymentType != null && paymentType.equalsIgnoreCase("WALLET")) {
                        // purchase plan call for paytm payment (success case)
                        if (null != pricingSubscription) {
                            trackPlanSelection(pricingSubscription.getId(), true);
                        }
                        purchasePlan(map);

                    } else {
                        processPayment(map);
                    }
                } else {
                    // An unsuccessful wallet payment ends here. PENDING only shows a message; any
                    // other status offers to retry the purchase through confirmPlanChange. An
                    // unsuccessful non-wallet payment falls through to processPayment.
                    if (paymentType != null && paymentType.equalsIgnoreCase("WALLET")) {
                        if (paymentStatus != null && paymentStatus.equalsIgnoreCase("PENDING")) {
                            showDialogMessage(getString(R.string.paytm_pending_message));
                        } else {
                            confirmPlanChange(getString(R.string.paytm_failed_message), map);
                        }
                        return;
                    }
                    processPayment(map);
                }

            }
        }
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case RBT_CONSENT_REQUEST_CODE:
                    showProgress(false);
                    // The status is read as a Serializable and cast to String. Both the success
                    // and the failure branches finish the activity.
                    String status = (String) data.getSerializableExtra("callback_offline_sms_verification");
                    if (null != status && status.equalsIgnoreCase(SUCCESS)) {
                        if (isChildActivation) {
                            showGiftDialog(contactModel);
                        } else {
                            showSnackBar(AppSnackBar.Type.SUCCESS, getString(R.string.plan_activated_successful));
                        }
                        finish();
                    } else {
                        finish();
                    }
                    break;
                case CG_REQUEST_CODE:
                    // The consent page reports failure with the extra "cg_error" set to the value
                    // "cg_error", ignoring case. That case is only tracked as a failure.
                    if (data.hasExtra("cg_error") && "cg_error".equalsIgnoreCase(data.getStringExtra("cg_error"))) {
                        trackPaymentEvent("online", "cg failure");
                    } else {
                        // The return URL is sent back to the server. A response message equal to
                        // "success", ignoring case, is tracked as "yes"; anything else is tracked
                        // as "no".
                        String rUrl = data.getStringExtra("cg_rurl");
                        BaselineApplication.instance.getConnector().fetchConsentUrl(new ResultCallback() {
                            @Override
                            public void onSuccess(Object result) {
                                RUrlResponseDto rUrlResponseDto = (RUrlResponseDto) result;
                                MyAccountActivity.trackSubscriptionEvent(MyAccountActivity.this, "online",
                                        SUCCESS.equalsIgnoreCase(rUrlResponseDto.getMessage()) ? "yes" : "no");
                                showProgress(false);

                                if (isChildActivation) {
                                    showGiftDialogFor(MyAccountActivity.this, getContactModel(MyAccountActivity.this));
                                } else {
                                    showSnackBar(AppSnackBar.Type.SUCCESS, getString(R.string.plan_activated_successful));
                                }

                                finish();
                            }

                            @Override
                            public void onFailure(String errorMessage) {

                                showProgress(false);
                                showSnackBar(AppSnackBar.Type.FAILURE, errorMessage);
                            }

                        }, rUrl, null);
                    }
                    break;
            }
        } else {
            // Any result that is not RESULT_OK, or that has no data, lands here. Only consent-page
            // results are tracked as "cancel", but progress is dismissed for all of them.
            if (requestCode == CG_REQUEST_CODE) {
                trackPaymentEvent("online", "cancel");
            }
            showProgress(false);
        }
    }

    /**
     * The recommended button buys the plan chosen in planViewLayout through
     * MyAccountFetchCallback, and does nothing more when that item has no price. The activate
     * button sets up a gifted-plan purchase through UtilityCallback, using the child's catalog
     * description as the message.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_recommended_activate) {
            isChildActivation = false;
            showProgress(true);
            PlanCheckItem selectedPlanItem = planViewLayout.getSelectedPlan();
            pricingSubscription = selectedPlanItem.getPriceDTO();
            if (pricingSubscription != null) {
                BaselineApplication.instance.getConnector().loadAppUtilityForPurchaseWithSource("My account page", "Subscription", null, pricingSubscription, null, null, new MyAccountFetchCallback(MyAccountActivity.this));
            }
        } else if (id == R.id.tv_activate) {
            isChildActivation = true;
            showProgress(true);
            GetChildInfoResponseDTO childInfo = BaselineApplication.instance.getConnector().getChildInfo();
            final String message = childInfo.getCatalogSubscription().getDescription();
            // pricingSubscription is passed as it currently stands, not re-read from the picker,
            // so it holds whatever the last purchase step stored, or null.
            BaselineApplication.instance.getConnector().loadAppUtilityForPurchaseWithSource("My account page", "Subscription", null, pricingSubscription, null, null, new UtilityCallback(MyAccountActivity.this, message));
        }
    }

    /**
     * The toolbar's home arrow acts as back; the item is still passed on to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Passing false shows the recharge snackbar when blocked but leaves the shade frame for
     * renderPlanDetails to set.
     */
    @Override
    public void onStart() {
        super.onStart();
        refreshBlockStatus(false);
    }

    /**
     * Gives "MyAccountActivity" as the screen name.
     */
    @Override
    public String resolveScreenName() {
        return MyAccountActivity.class.getSimpleName();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_my_account;
    }

    @Override
    public void handleIntent(Intent intent) {

    }

    @Override
    public void preCreate(Bundle savedInstanceState) {
    }

    @Override
    public void loadData(Bundle savedInstanceState) {
    }

    /**
     * Binds every view field. It must run before setupListeners' callbacks touch the views. The
     * plan picker is put into account mode and linked to planSelectionListener, and both activate
     * buttons send their clicks to onClick.
     */
    @Override
    public void initViews() {

        activePlanLayout = findViewById(R.id.active_plan_layout);

        planTitle = findViewById(R.id.tv_plan_title);
        planPrice = findViewById(R.id.tv_plan_price);
        planValidity = findViewById(R.id.tv_plan_validity);
        planNextSubscription = findViewById(R.id.tv_plan_next_subscription);
        planLastSubscription = findViewById(R.id.tv_plan_last_subscription);
        subscriptionPrice = findViewById(R.id.tv_subscription_price);
        tuneSelectionPrice = findViewById(R.id.tv_tune_selection_price);

        planViewLayout = findViewById(R.id.layout_plan);
        planViewLayout.setMyAccount(true);
        planViewLayout.registerPlanSelectedListener(planSelectionListener);
        currentPlanLayout = findViewById(R.id.current_plan_layout);
        recommendedActivateButton = findViewById(R.id.tv_recommended_activate);
        recommendedActivateButton.setOnClickListener(this);

        childPlanNotActivatedLayout = findViewById(R.id.child_plan_not_activated_layout);
        childPlanNotActivatedDescription = findViewById(R.id.child_plan_not_activated_description);

        activateButton = findViewById(R.id.tv_activate);
        activateButton.setOnClickListener(this);
        childPlanActivatedLayout = findViewById(R.id.child_plan_activated_layout);
        contactPic = findViewById(R.id.contact_pic);
        contactName = findViewById(R.id.contact_name);
        contactNumber = findViewById(R.id.contact_num);

        layoutPlanTitle = findViewById(R.id.layout_plan_title);

        childActivePlanLayout = findViewById(R.id.child_active_plan_layout);

        childPlanTitle = findViewById(R.id.tv_child_plan_title);
        childPlanPrice = findViewById(R.id.tv_child_plan_price);
        childPlanValidity = findViewById(R.id.tv_child_plan_validity);
        childPlanNextSubscription = findViewById(R.id.tv_child_plan_next_subscription);
        childPlanLastSubscription = findViewById(R.id.tv_child_plan_last_subscription);
        childSubscriptionPrice = findViewById(R.id.tv_child_subscription_price);
        childTuneSelection = findViewById(R.id.tv_child_tune_selection);

        activatePlanShadeFrame = findViewById(R.id.my_account_activate_plan_shade_frame);
    }

    /**
     * Covers the plan picker when the user's interaction is blocked; refreshBlockStatus(true)
     * shows or hides it.
     */
    public ViewGroup activatePlanShadeFrame;

    /**
     * The dialog is built once and made non-cancelable, so the user cannot dismiss it while a
     * request is running. Only the show and dismiss calls here control it.
     */
    public void showProgress(boolean show) {
        if (progressDialog == null) {
            progressDialog = DialogHelper.createProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        if (show) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    /**
     * Turns a "yyyy-MM-dd HH:mm:ss" string into "dd/MM/yyyy", dropping the time. Any parse
     * failure, including null input, returns null, which the render methods pass straight to
     * setText.
     */
    public final String formatDate(String strDate) {
        try {
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM/yyyy");
            Date setDate = sdf1.parse(strDate);
            return sdf2.format(setDate);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The static helpers below take the activity as an argument and forward to its instance
     * members or fields. They let code that holds only the activity, such as the callbacks built
     * in this class, reach them.
     */
    public static void trackSelectionFor(MyAccountActivity activy, Object selection, String label) {
        activy.trackSelection(selection, label);
    }

    public static ContactModelDTO getContactModel(MyAccountActivity activy) {
        return activy.contactModel;
    }

    public static void checkThirdPartyConsentFor(MyAccountActivity activy) {
        activy.checkThirdPartyConsent();
    }

    /**
     * Both context helpers return the same getContext() value; only their names differ.
     */
    public static Context consentContextOf(MyAccountActivity activy) {
        return activy.getContext();
    }

    public static Context purchaseContextOf(MyAccountActivity activy) {
        return activy.getContext();
    }

    /**
     * Stores the type on the activity for later trackPaymentEvent calls and returns it unchanged.
     */
    public static String setNetworkType(MyAccountActivity activy, String type) {
        activy.networkType = type;
        return type;
    }

    public static void trackSubscriptionEvent(MyAccountActivity activy, String mode, String status) {
        activy.trackPaymentEvent(mode, status);
    }

    public static void showGiftDialogFor(MyAccountActivity activy, ContactModelDTO contactModelDTO) {
        activy.showGiftDialog(contactModelDTO);
    }

    public static void forwardPaymentResult(MyAccountActivity activy, Map<String, String> paymentDetails) {
        activy.processPayment(paymentDetails);
    }

    /**
     * Reads the user status action from the connector; a null model counts as not blocked. When
     * blocked, the recharge snackbar is built once, cached in snackBar2, and shown on every call.
     * Its action passes the block URL to the String overload of showProgress; with an empty URL it
     * has no action. The shade frame changes only when shouldBlockPlanSelection is true.
     */
    public final void refreshBlockStatus(final boolean shouldBlockPlanSelection) {
        UserStatusActionDataModel dataModel = BaselineApplication.instance.getConnector().getUserStatusAction();
        final boolean shouldBlockInteraction = dataModel != null && dataModel.isBlockUserInteraction();
        if (shouldBlockInteraction) {
            if (null == snackBar2) {
                snackBar2 = AppUtils.showRechargeSnackBar(MyAccountActivity.this, getSnackBarLayout(),
                        TextUtils.isEmpty(dataModel.getBlockActionUrl()) ? null : (v -> showProgress(dataModel.getBlockActionUrl())));
            }
            snackBar2.show();
        }


        if (shouldBlockPlanSelection) {
            activatePlanShadeFrame.setVisibility(shouldBlockInteraction ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Shows the message in a dialog with a single OK button and no listener.
     */
    public static void showCgDialog(MyAccountActivity activy, String message) {
        DialogHelper.showMessageDialog(activy.getContext(), null, message,
                activy.getString(R.string.cg_dialog_btn_ok), false, false, null);
    }

    /**
     * Re-reads the chosen plan and returns at once when it has no price. The confirmation type
     * comes from the connector: the opt variant when the app utility's network type is
     * "opt_network", ignoring case, and the non-opt variant otherwise. shouldConfirm then decides
     * between asking the user first and buying at once; both paths end in purchasePlan with the
     * same payment details.
     */
    public final void processPayment(final Map<String, String> paymentDetails) {
        pricingSubscription = planViewLayout.getSelectedPlan().getPriceDTO();
        if (pricingSubscription == null) {
            return;
        }
        final String message = pricingSubscription.getDescription();
        final AppUtilityDTO utilityDTO = BaselineApplication.instance.getConnector().getAppUtility();
        networkType = utilityDTO.getNetworkType();

        APIRequestParameters.ConfirmationType confirmCondition;

        if (networkType.equalsIgnoreCase("opt_network")) {
            confirmCondition = BaselineApplication.instance.getConnector().getOptConfirmationType();
        } else {
            confirmCondition = BaselineApplication.instance.getConnector().getNonOptConfirmationType();
        }
        // Compares by value, so isUpgrade is true only when the chosen confirmation type is the
        // UPGRADE one itself.
        boolean isUpgrade = APIRequestParameters.ConfirmationType.UPGRADE.value().equals(confirmCondition.value());
        if (shouldConfirm(confirmCondition, isUpgrade)) {
            showProgress(false);
            DialogHelper.showSelectionDialog(getContext(), message, new PurchaseConfirmDialog.PurchaseConfirmListener() {
                @Override
                public void onContinue() {
                    showProgress(true);
                    trackPlanSelection(pricingSubscription.getId(), true);
                    trackPaymentEvent("inline", "yes");
                    // Puts back on the connector the utility read before the dialog opened, so the
                    // purchase runs with the same utility that chose the confirmation path.
                    BaselineApplication.instance.getConnector().appUtility = utilityDTO;
                    purchasePlan(paymentDetails);
                }

                @Override
                public void onCancel() {
                    trackPlanSelection(pricingSubscription.getId(), false);
                    trackPaymentEvent("inline", "cancel");
                    showProgress(false);
                }

            });

        } else {
            trackPlanSelection(pricingSubscription.getId(), true);
            purchasePlan(paymentDetails);
        }
    }

    /**
     * Maps the confirmation type's enum position to a yes/no: 0 always asks, 1 asks for an upgrade
     * or a user who is not logged in, 2 asks only a user who is not logged in, 3 never asks, and
     * any other position asks. For example, position 1 with a logged-in user and isUpgrade false
     * returns false, so processPayment buys without a dialog. Reordering that enum changes these
     * results.
     */
    public final boolean shouldConfirm(APIRequestParameters.ConfirmationType confirmCondition, boolean isUpgrade) {
        boolean isSubscribed = BaselineApplication.instance.getConnector().isUserLoggedIn();

        // decided by the position of the confirmation type in its enum
        switch (confirmCondition.ordinal()) {
            case 0:
                return true;
            case 1:
                return isUpgrade || !isSubscribed;
            case 2:
                return !isSubscribed;
            case 3:
                return false;
            default:
                return true;
        }
    }

    /**
     * Reported only for logged-in or upgrade-eligible users. It sends the current catalog
     * subscription id, or null, with pricePointId and the field pricingSubscription. Callers pass
     * true when the user goes ahead and false when they cancel.
     */
    public final void trackPlanSelection(final String pricePointId, final boolean upgrade) {
        if (BaselineApplication.instance.getConnector().isUserLoggedIn() || BaselineApplication.instance.getConnector().isUpgradeEligible()) {
            UserSubscriptionDTO userSubscriptionDTO = BaselineApplication.instance.getConnector().getUserSubscription();
            String currentId = userSubscriptionDTO != null ? userSubscriptionDTO.getCatalog_subscription_id() : null;
            DefaultAnalyticsTracker.getInstance().trackPlanUpgrade(
                    "My account page",
                    null,
                    pricingSubscription,
                    null,
                    null,
                    currentId,
                    pricePointId,
                    upgrade);
        }
    }

    /**
     * Starts a child-info refresh whose result is ignored, then shows the accept-gift sheet with
     * the contact under "key:gift_parent_contact". Either purchase-style result finishes the
     * activity. The extra-only result is handed to app.ui.DialogHelper, a different class from the
     * imported DialogHelper.
     */
    public final void showGiftDialog(ContactModelDTO contactModelDTO) {
        BaselineApplication.instance.getConnector().fetchChildInfo(new ResultCallback() {
            @Override
            public void onSuccess(Object result) {
            }

            @Override
            public void onFailure(String message) {
            }
        });
        AcceptGiftContactSheet dialog = new AcceptGiftContactSheet();
        Bundle bundle = new Bundle();
        bundle.putSerializable("key:gift_parent_contact", contactModelDTO);
        dialog.setArguments(bundle);
        dialog.listener = new DialogCallback() {
            @Override
            public void onResult(DialogInterface dialog, boolean shouldSubscribe, String calledFrom) {
                finish();
            }

            @Override
            public void onResult(DialogInterface dialog, boolean isPurchased, String purchaseType, Object extra) {
                finish();
            }

            @Override
            public void onResult(DialogInterface dialog, Object extra) {
                app.ui.DialogHelper.dispatch(this, dialog, extra);
            }

            @Override
            public void onShow(DialogInterface dialog) {

            }
        };
        dialog.show(getSupportFragmentManager(), dialog.getTag());

    }

    /**
     * Clears the picker before the fetch, so stale plans are not shown while SubscriptionsCallback
     * waits for the new list.
     */
    public static void refreshAccount(MyAccountActivity activity) {
        activity.planViewLayout.resetPlans();
        BaselineApplication.instance.getConnector().fetchPlans(new SubscriptionsCallback(activity));
    }

    /**
     * Only a checked item changes the footer. A new plan shows its price description; the current
     * plan shows the description of the user's own catalog subscription. An unchecked item leaves
     * the previous footer.
     */
    public final void updatePlanFooter(PlanCheckItem planItem) {
        if (planItem == null) {
            return;
        }
        String footerText = null;

        if (planItem.isChecked()) {
            if (!planItem.isCurrentPlan()) {
                footerText = planItem.getPriceDTO().getDescription();
                planViewLayout.setFooterText(footerText);
            } else {
                footerText = planItem.getUserSubscriptionDTO().getCatalog_subscription().getDescription();
                planViewLayout.setFooterText(footerText);
            }
        }
    }

    /**
     * Records a consent step with the current networkType and pricingSubscription. The code here
     * uses mode "online" for the consent-page flow and "inline" for the confirmation dialog.
     */
    public final void trackPaymentEvent(final String mode, final String data) {
        DefaultAnalyticsTracker.getInstance().trackSecondConsent(
                "My account page",
                networkType,
                null,
                pricingSubscription,
                null,
                null,
                mode,
                data);
    }

    /**
     * Records a page event for this screen with the given selection and label.
     */
    public final void trackSelection(Object selection, String label) {
        DefaultAnalyticsTracker.getInstance().trackPageEvent("My account page", selection, label);
    }

    /**
     * The shown text is errorMsg followed directly by the plan description, with no separator.
     * Continue tracks and buys with the same payment details, which are an empty map when the
     * return URL was missing. Cancel tracks and dismisses progress.
     */
    public final void confirmPlanChange(String errorMsg, final Map<String, String> paymentDetails) {
        pricingSubscription = planViewLayout.getSelectedPlan().getPriceDTO();
        DialogHelper.showSelectionDialog(this, pricingSubscription != null ? errorMsg + pricingSubscription.getDescription() : errorMsg,
                new PurchaseConfirmDialog.PurchaseConfirmListener() {
                    @Override
                    public void onCancel() {
                        if (pricingSubscription != null) {
                            trackPlanSelection(pricingSubscription.getId(), false);
                        }
                        showProgress(false);
                    }

                    @Override
                    public void onContinue() {
                        if (pricingSubscription != null) {
                            trackPlanSelection(pricingSubscription.getId(), true);
                        }
                        purchasePlan(paymentDetails);
                    }
                });
    }

    /**
     * Re-reads the selection and does nothing without a price. Consent is handled as in
     * checkThirdPartyConsent, but through MyAccountConsentRetryCallback, and a purchase with no
     * consent ends with the success snackbar instead of the gift dialog.
     */
    public void purchasePlan(Map<String, String> paymentDetails) {
        pricingSubscription = planViewLayout.getSelectedPlan().getPriceDTO();
        if (pricingSubscription == null) {
            return;
        }
        BaselineApplication.instance.getConnector().subscribeCatalogWithPlan(pricingSubscription, paymentDetails, new ConsentRetryListener() {
            @Override
            public void onSuccess(Object result) {
                if (result != null) {
                    UserSubscriptionDTO userSubscription = (UserSubscriptionDTO) result;
                    PurchaseComboResponseDTO.Thirdpartyconsent thirdpartyconsent = userSubscription.getThirdpartyconsent();
                    Intent intent = new Intent();
                    if (thirdpartyconsent != null && (thirdpartyconsent.getThird_party_url() == null || thirdpartyconsent.getThird_party_url().isEmpty())) {
                        NonNetworkCGDTO nonNetworkCGDTO = BaselineApplication.instance.getConnector().getOfflineCgConsent();
                        // `this` is the ConsentRetryListener, whose inherited outer field leads
                        // back to this activity.
                        BaselineApplication.instance.getConnector().fetchConsentUrl(new MyAccountConsentRetryCallback(this, nonNetworkCGDTO),
                                thirdpartyconsent.getReturn_url(), APIRequestParameters.CG_REQUEST.NO);
                    } else if (thirdpartyconsent != null) {
                        intent.setClass(getContext(), CGWebViewActivity.class);
                        intent.putExtra("third_party_url", thirdpartyconsent.getThird_party_url());
                        intent.putExtra("return_url", thirdpartyconsent.getReturn_url());
                        startActivityForResult(intent, CG_REQUEST_CODE);
                    } else {
                        showProgress(false);
                        showSnackBar(AppSnackBar.Type.SUCCESS, getString(R.string.plan_activated_successful));
                        finish();
                    }
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                showProgress(false);
                showSnackBar(AppSnackBar.Type.FAILURE, errorMessage);
            }
        });
    }

    /**
     * Result callback base whose outer field holds the enclosing activity, so code given only the
     * listener can reach the screen.
     */
    public abstract class ConsentListener implements ResultCallback {
        public final MyAccountActivity outer = MyAccountActivity.this;
    }

    /**
     * Adds no members. It gives the purchasePlan callback a type of its own, separate from the one
     * used in checkThirdPartyConsent.
     */
    public abstract class ConsentRetryListener extends ConsentListener {
    }
}
