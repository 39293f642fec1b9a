/*
 * Shows the pricing plans for one ring-back tone, lets the user choose whether it plays for all
 * callers or only for picked contacts, and drives the purchase from the chosen plan through
 * optional confirmation, consent and wallet-payment steps. initView relies on the views found in
 * bindViews and the arguments read in initArguments. It runs setupScreen, which reads login and
 * subscription state, primes the two caller switches and asks the connector for the family role;
 * the role callbacks mostly end in a plan reload. submitPlayRules either deletes existing play
 * rules through UnsetRingtoneCallback or goes straight to purchaseCombo, which may show an upgrade
 * dialog before startPurchaseCombo copies the chosen tone, plan, individual pricing, contact ids
 * and callback into fields. startPayment, purchase and confirmPayTm reuse those fields later, when
 * results come back through onActivityResult.
 */
package app.zendanix.tuneplans;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.StringStore;
import app.analytics.DefaultAnalyticsTracker;
import app.net.callback.FullCallback;
import app.net.callback.ResultCallback;
import app.tone.client.core.config.AppFeatureConfig;
import app.dialog.DialogHelper;
import app.ui.confirmation.PurchaseConfirmDialog;
import app.ui.confirmation.ShuffleUpgradeDialog;
import app.ui.Binder;
import app.ui.FlagListener;
import app.ui.preview.PlanCheckItem;
import app.ui.preview.PreviewSheet;
import app.image.circle.AppState;
import app.ui.base3.BaseFragment;
import api.purchase.combo.ComboBillingResponse;
import app.tones.sdk.client.helper.PricingListener;
import app.image.circle.AppUtils;

import com.vallevel.baseline.http.api_action.dtos.AppUtilityDTO;
import com.vallevel.baseline.http.api_action.dtos.PlayRuleDTO;
import com.vallevel.baseline.http.api_action.dtos.PricingSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.RUrlResponseDto;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.UserSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.NonNetworkCGDTO;
import com.vallevel.baseline.http.api_action.dtos.familyandfriends.GetChildInfoResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;
import com.vallevel.baseline.http.api_action.dtos.userjourneynotifi.ServerSyncRequestDto;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.CallingParty;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboResponseDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import com.vallevel.rbt.baseline.activities.CGWebViewActivity;
import com.vallevel.rbt.baseline.activities.ContactViewActivity;
import com.vallevel.rbt.baseline.activities.HomeActivity;
import com.vallevel.rbt.baseline.activities.PayTMGetPaymentWebActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.application.RbtConnector;
import com.vallevel.rbt.baseline.model.ContactModelDTO;
import com.vallevel.rbt.baseline.util.PurchaseMode;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.baseline.widget.LabeledView;
import com.vallevel.rbt.baseline.widget.PlanViewLayout;
import com.vallevel.rbt.baseline.widget.chip.Chip;
import com.vallevel.rbt.du.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Most state lives in public fields. Static helpers that take the fragment as an argument, such as
 * refreshPlanList and submitPlayRules, let separate callback classes like SubscriptionCallback,
 * UnsetRingtoneCallback and PurchaseComboCallback5 reach and drive that state.
 */
public class CallerTunePlansFragment2 extends BaseFragment  {
    public final String logTag;
    /**
     * Static, so it outlives this fragment instance. The gift-suggestion dialog sets it to true
     * when the host activity is not a HomeActivity and cannot switch to the profile tab itself.
     * Nothing in this class resets it.
     */
    public static boolean returnToHome;

    /**
     * Read from the "key:intent-caller-source" argument. It is passed to the preview sheet, to
     * every analytics call and to loadAppUtilityForPurchase.
     */
    public String callerSource;
    /**
     * The tone from the "key:data-item" argument. loadPlans fetches a fuller copy and calls
     * migrate on it with this object. Its id also decides subscribed and which play rules are
     * loaded.
     */
    public RingBackToneDTO requestedRingBackTone;

    public PreviewSheet bottomSheet;
    /**
     * Optional catalog subscription id from the arguments. When a loaded plan matches it, ignoring
     * case, loadPlans selects that plan and submits at once.
     */
    public String serviceId;
    public PlanViewLayout planLayout;
    public AppCompatTextView setButton;

    public AppCompatTextView addMoreCountText;
    public Chip addMoreChip;

    public LabeledView allCallersView;
    public LabeledView specialCallersView;

    /**
     * Gets bind(fragment) once the plans load or fail. It gets refresh(fragment, tone) after a
     * purchase completes without a gift or family-parent branch, and bind(fragment, tone) when
     * consent fails or the gift suggestion is continued.
     */
    public Binder<BaseFragment, RingBackToneDTO> resultListener;
    public String networkType;
    /**
     * True only when the connector lists the tone's id in its priority list and the tone is not
     * cut. It switches the button label to "update", enables the rule-clearing logic in
     * submitPlayRules and gates the enabling rules in updateSubmitButton.
     */
    public boolean subscribed;

    /**
     * Loaded only when subscribed; otherwise it stays null. AppUtils helpers are handed this value
     * either way.
     */
    public List<PlayRuleDTO> playRules;

    /**
     * Set in startPurchaseCombo from the plan layout. It is reused as-is by startPayment and by
     * purchase after a payment screen returns.
     */
    public RingBackToneDTO selectedRingBackTone;
    /**
     * Reset to null at the start of each startPurchaseCombo. It is then filled only when the
     * layout holds subscription plans, so for individual pricing it stays null.
     */
    public PricingSubscriptionDTO selectedSubscription;
    /**
     * Stored by startPurchaseCombo so that flows finishing later, such as the payment screen
     * result or the wallet confirmation, complete with the same callback.
     */
    public ResultCallback<PurchaseComboResponseDTO> purchaseCallback;

    /**
     * Contacts newly picked in the contact screen, keyed by mobile number. The picker result
     * clears it before inserting, so it holds at most one entry after a pick.
     */
    public Map<String, ContactModelDTO> selectedContacts;
    /**
     * Built once from playRules, mapping each existing calling-party id to true. A contact-screen
     * result may replace it wholesale. AppUtils.hasDisabledEntry and getDisabledEntries read it to
     * decide which rules to delete.
     */
    public Map<String, Boolean> alreadySetContacts;
    public PricingIndividualDTO selectedIndividual;
    /**
     * Becomes true when the family-role check reports enabled. After that, loadPlans adds the gift
     * plan from the child info ahead of the regular plans.
     */
    public boolean catalogReady;
    public String footerDescription;
    /**
     * Mobile number to itself, sent with every purchase and analytics call. startPurchaseCombo
     * rebuilds it, and it stays empty unless the special-callers switch is on.
     */
    public Map<String, String> contactIds;
    /**
     * Cleared by submitPlayRules and set when an individual upgrade plan is chosen in
     * purchaseCombo. It is passed into shouldConfirm as the default individual flag.
     */
    public boolean individualMode;
    public ProgressDialog progressDialog;
    public LinearLayout callerChoiceLayout;
    public TextView playForAllInfo;
    /**
     * Stays false until the user touches a caller switch or the add-more chip. Until then
     * updateSubmitButton only sets the label and leaves the enabled state alone.
     */
    public boolean userInteracted;

    public ServerSyncRequestDto.UTMReferrerDTO utmReferrer = null;

    /**
     * Initialises the selection state to empty. selectedContacts is created later in initData, not
     * here.
     */
    public CallerTunePlansFragment2() {
        logTag = CallerTunePlansFragment2.class.getSimpleName();
        selectedSubscription = null;
        selectedIndividual = null;
        catalogReady = false;
        footerDescription = null;
        individualMode = false;
        contactIds = new HashMap<>();
    }

    /**
     * Runs whenever the plan layout reports a selection. Only a checked item enables the button
     * and sets the footer. A gift item takes its footer from the child info's catalog
     * subscription; any other item uses its own price description.
     */
    public PlanViewLayout.OnPlanSelectedListener planSelectionListener = (item) -> {
        if (item == null) return;
        if (item.isChecked()) {
            setButton.setEnabled(true);
            updateSubmitButton();
            if (item.isGift()) {
                try {
                    // Any exception along this chain, for example when child info has not been
                    // loaded, leaves the footer empty instead of crashing the listener.
                    String description = BaselineApplication.instance.getConnector().getChildInfo().getCatalogSubscription().getDescription();
                    planLayout.setFooterText(description);
                } catch (Exception e) {
                    planLayout.setFooterText("");
                }
            } else {
                planLayout.setFooterText(item.getPriceDTO().getDescription());
            }
        }
    };

    /**
     * Submits only when the click comes from the set button, compared by view id.
     */
    public View.OnClickListener onSetClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == setButton.getId()) {
                submitPlayRules(CallerTunePlansFragment2.this);
            }
        }
    };

    /**
     * Keeps the two switches acting as a pair in which one is always on. Turning all-callers on
     * turns special off; trying to turn all-callers off flips it straight back on; turning special
     * on turns all-callers off; turning special off turns all-callers on.
     */
    public LabeledView.OnSwitchChangeListener switchChangeListener = new LabeledView.OnSwitchChangeListener() {
        @Override
        public void onLabelClick(LabeledView labeledView) {

        }

        @Override
        public void onSwitchChanged(LabeledView view, boolean checked) {
            userInteracted = true;
            if (view.getId() == allCallersView.getId()) {
                if (checked) {
                    specialCallersView.switchOff();
                } else {
                    allCallersView.switchOn();
                }
            } else if (view.getId() == specialCallersView.getId()) {
                // Counts existing rules that already carry a calling party, plus contacts newly
                // picked in this session.
                final int selectedWithCallingParty = AppUtils.countCallingParties(playRules);
                final int extraSelectedCount = selectedContacts != null ? selectedContacts.size() : 0;
                int selectedCount = selectedWithCallingParty + extraSelectedCount;

                if (checked) {

                    allCallersView.switchOff();

                    // Opens the picker when nothing is chosen at all, or when only existing rules
                    // exist and nothing new was picked. Example: 2 existing calling parties and 0
                    // new gives 2 > 0 and 0 == 0, so the picker opens. With 1 new contact it stays
                    // closed.
                    if (selectedCount == 0 || (selectedWithCallingParty > 0 && extraSelectedCount == 0)) {
                        openContactPicker();
                    }
                } else {
                    allCallersView.switchOn();
                }
            }
            // Runs after every switch change, because both the enabled state and the badge count
            // depend on the new switch positions.
            updateSubmitButton();
            updateAddMoreBadge();
        }
    };

    /**
     * Static accessors like this let callback classes outside the fragment read its state or
     * trigger a reload.
     */
    public static String getLogTag(CallerTunePlansFragment2 fragment) {
        return fragment.logTag;
    }

    public static boolean isSubscribed(CallerTunePlansFragment2 fragment) {
        return fragment.subscribed;
    }

    public static void loadPlansFor(CallerTunePlansFragment2 fragment) {
        fragment.loadPlans();
    }

    @Override
    public void initData() {

        // Created here so that the switch listener and the picker result find a map.
        // onActivityResult also recreates it if it is still null.
        selectedContacts = new HashMap<>();
    }

    @Override
    public String createPageTag() {
        return CallerTunePlansFragment2.class.getSimpleName();
    }

    /**
     * Fetches the full tone with its pricing and fills the plan layout. Subscription plans come
     * first, optionally preceded by the family gift plan. Without subscription plans it falls back
     * to the first individual pricing entry, and without either it shows an empty-plans message.
     * It then notifies the listener, tracks the display and may auto-submit.
     */
    public final void loadPlans() {
        BaselineApplication.instance.getConnector().fetchRingbackAsync(requestedRingBackTone,
                true,
                new FullCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        RingBackToneDTO dto = (RingBackToneDTO) object;
                        // The response can arrive after the fragment is detached; touching views
                        // or resources then would fail, so the result is dropped.
                        if (!isAdded()) return;
                        // Merges data from the originally requested tone into the fetched copy
                        // before the layout receives it.
                        dto.migrate(requestedRingBackTone);

                        planLayout.setRingBackToneDTO(dto);
                        boolean preselect = false;

                        final List<PricingSubscriptionDTO> plans = dto.getPricingSubscriptionDTOS();
                        if (plans != null && plans.size() > 0) {
                            // The gift plan built from the child info goes in before any regular
                            // plan. If serviceId matches its catalog id, it is preselected;
                            // otherwise it is checked when it is the only plan so far.
                            if (catalogReady) {
                                final RbtConnector connector = BaselineApplication.instance.getConnector();
                                final GetChildInfoResponseDTO childInfoDto = connector.getChildInfo();
                                final PricingSubscriptionDTO childCatalog = childInfoDto.getCatalogSubscription();
                                final PlanCheckItem giftItem = new PlanCheckItem(attachedContext);
                                giftItem.setGift(true);
                                giftItem.setParentRefId(childInfoDto.getParentId());
                                planLayout.addPlan(giftItem, childCatalog);
                                if (!TextUtils.isEmpty(serviceId) && serviceId.equalsIgnoreCase(childCatalog.getCatalog_subscription_id())) {
                                    preselect = true;
                                } else {
                                    // getPlanCount is 1 only right after the first plan has been
                                    // added, so only the first plan starts checked when nothing
                                    // matches serviceId.
                                    if (planLayout.getPlanCount() == 1) {
                                        giftItem.setChecked(true);
                                    }
                                }
                            }
                            for (PricingSubscriptionDTO localPrice : plans) {
                                final PlanCheckItem item = new PlanCheckItem(attachedContext);

                                // A plan is shown only when it has a price amount. The first song
                                // price's retail amount is checked when song prices exist;
                                // otherwise the plan's retail price object is checked.
                                boolean isValidPlan = false;
                                //retail price model
                                if (localPrice.getSong_prices() != null && !localPrice.getSong_prices().isEmpty()) {
                                    final UserSubscriptionDTO.Song_prices songPrice = (UserSubscriptionDTO.Song_prices) localPrice.getSong_prices().get(0);
                                    if (songPrice.getRetail_price() != null && songPrice.getRetail_price().getAmount() != null) {
                                        isValidPlan = true;
                                    }
                                } else if (localPrice.getRetail_priceObject() != null && localPrice.getRetail_priceObject().getAmount() != null) {
                                    isValidPlan = true;
                                }

                                if (isValidPlan) {
                                    planLayout.addPlan(item, localPrice);
                                }
                                // The serviceId match is tested for every plan, including one not
                                // added because it has no price.
                                if (!TextUtils.isEmpty(serviceId) && serviceId.equalsIgnoreCase(localPrice.getCatalog_subscription_id())) {
                                    preselect = true;
                                } else {
                                    if (planLayout.getPlanCount() == 1) {
                                        item.setChecked(true);
                                    }
                                }
                            }
                        } else {
                            // Only the first individual pricing is shown as the plan. The whole
                            // list is kept as extras so purchaseCombo can offer an upgrade when it
                            // has more than one entry.
                            final List<PricingIndividualDTO> extras = dto.getPricingIndividualDTOS();
                            if (extras != null && extras.size() > 0) {
                                final PricingIndividualDTO individualDto = extras.get(0);
                                final boolean selectable = planLayout.addIndividualPlan(individualDto);
                                planLayout.setExtras(extras);
                                // For an unsubscribed user the button follows whether the
                                // individual plan is selectable. Subscribed users get their
                                // enabled state from updateSubmitButton.
                                if (!isSubscribed(CallerTunePlansFragment2.this)) {
                                    setButton.setEnabled(selectable);
                                }

                                if (!TextUtils.isEmpty(serviceId)) {
                                    final String pricingId = individualDto.getCatalogSubscriptionId();
                                    if (TextUtils.isEmpty(pricingId)) {
                                        // With no catalog id on the individual pricing, the
                                        // serviceId only triggers preselection if the pricing's ID
                                        // is in the configured promoted retail ids.
                                        preselect = BaselineApplication.instance.getConnector().getBaseline2Config().getPromotedRetailIds().contains(individualDto.getID());
                                    } else if (serviceId.equalsIgnoreCase(pricingId)) {
                                        preselect = true;
                                    }
                                }
                            } else {
                                planLayout.showMessage(getString(R.string.msg_empty_plan));
                            }
                        }

                        // Must run before updateSubmitButton and updateAddMoreBadge, which read
                        // alreadySetContacts.
                        buildAlreadySetContacts();

                        updateSubmitButton();
                        updateAddMoreBadge();
                        notifyResultListenerFor(CallerTunePlansFragment2.this);
                        trackEventFor(CallerTunePlansFragment2.this, dto, null);

                        // A matching serviceId selects the plan and submits at once, but only
                        // while the button is enabled after the selection.
                        if (preselect) {
                            planLayout.selectPlan(serviceId);
                            if (setButton.isEnabled()) {
                                submitPlayRules(CallerTunePlansFragment2.this);
                            }
                        }
                    }

                    @Override
                    public void onWarning(String message) {
                        // A warning shows its message like a failure but is not sent to analytics.
                        handleFailure(CallerTunePlansFragment2.this, message, false);
                    }

                    @Override
                    public void onFailure(String message) {
                        handleFailure(CallerTunePlansFragment2.this, message, true);
                    }
                });
    }

    /**
     * Builds the map only once, and only when play rules exist. Rules without a calling party,
     * with an empty id or with id "0" are skipped. Example: rules with party ids "0" and "123"
     * give {"123": true}.
     */
    public final void buildAlreadySetContacts() {
        if (alreadySetContacts == null && playRules != null) {
            alreadySetContacts = new HashMap<>();
            for (PlayRuleDTO dto : playRules) {
                if (dto == null) continue;
                final CallingParty callingParty = dto.getCallingparty();
                if (callingParty == null) continue;
                final String id = callingParty.getId();
                if (TextUtils.isEmpty(id) || id.equals("0")) continue;
                alreadySetContacts.put(id, true);
            }
        }
    }

    /**
     * Called from initView after the views are bound. It reads login, feature and subscription
     * state, wires the listeners, sets the initial switch positions and then starts the
     * family-role check whose callbacks load the plans.
     */
    public void setupScreen() {
        final boolean isLoggedIn = BaselineApplication.instance.getConnector().isUserLoggedIn();
        if (isLoggedIn) {
            callerChoiceLayout.setVisibility(View.VISIBLE);
            playForAllInfo.setVisibility(View.GONE);
        } else {
            callerChoiceLayout.setVisibility(View.GONE);
            playForAllInfo.setVisibility(View.VISIBLE);
        }

        // The special-caller feature flag overrides the login-based visibility above and hides the
        // caller choice even for logged-in users.
        if (!AppFeatureConfig.isSpecialCallerSupported2()) {
            specialCallersView.setVisibility(View.GONE);
            callerChoiceLayout.setVisibility(View.GONE);
        }

        // playRules has to be loaded before the switch setup below, which reads the calling-party
        // ids from it.
        subscribed = BaselineApplication.instance.getConnector().isInPriorityList(requestedRingBackTone.getId()) && !requestedRingBackTone.isCut();
        if (subscribed) {
            playRules = BaselineApplication.instance.getConnector().getPlayRules(requestedRingBackTone.getId());
        }

        allCallersView.setListener(switchChangeListener);
        specialCallersView.setListener(switchChangeListener);

        addMoreChip.setOnChipClickListener((label) -> {
            userInteracted = true;
            openContactPicker();
        });

        // Starts disabled; plan selection, individual-plan selectability or updateSubmitButton
        // enable it later.
        setButton.setEnabled(false);
        addMoreChip.setVisibility(View.GONE);
        planLayout.setPlanSelectionListener(planSelectionListener);
        setButton.setOnClickListener(onSetClickListener);

        // A subscribed tone that already has rules for specific callers opens with the
        // special-callers switch on; every other case opens on all callers.
        if (subscribed) {
            final List<String> callingPartyIds = AppUtils.getCallingPartyIds(playRules);
            if (callingPartyIds != null && callingPartyIds.size() > 0) {
                allCallersView.switchOff();
                specialCallersView.switchOn();
            } else {
                specialCallersView.switchOff();
                allCallersView.switchOn();
            }
        } else {
            specialCallersView.switchOff();
            allCallersView.switchOn();
        }

        // Each callback re-enters the plan list. Enabling marks the gift catalog ready before
        // reloading. A visibility change may show the already-purchased state instead of loading.
        // A selection change always reloads.
        BaselineApplication.instance.getConnector().checkFamilyRole(
                new FlagListener() {
                    @Override
                    public void onEnabledChanged(boolean value) {
                        CallerTunePlansFragment2.this.catalogReady = true;
                        refreshPlanList(CallerTunePlansFragment2.this);
                    }

                    @Override
                    public void onVisibilityChanged(boolean value) {
                        // When the selection model is off and the tone is in the connector's
                        // second list, no plans are loaded. The layout shows the tone with the
                        // configured already-purchased message, or an empty one when none is set,
                        // and unsubscribed users may press the button.
                        if (!AppFeatureConfig.isSelectionModel2() && BaselineApplication.instance.getConnector().isInSecondList(requestedRingBackTone.getId())) {
                            planLayout.setRingBackToneDTO(requestedRingBackTone);
                            if (BaselineApplication.instance.getConnector().getTuneAlreadyPurchasedMessage() != null) {
                                planLayout.showMessage(BaselineApplication.instance.getConnector().getTuneAlreadyPurchasedMessage());
                            } else {
                                planLayout.showMessage("");
                            }
                            if (!subscribed) {
                                setButton.setEnabled(true);
                            }
                        } else {
                            refreshPlanList(CallerTunePlansFragment2.this);
                        }
                    }

                    @Override
                    public void onSelectionChanged(boolean value) {
                        refreshPlanList(CallerTunePlansFragment2.this);
                    }
                }
        );
    }

    /**
     * Shows the loading state, then asks the connector to mark status true; SubscriptionCallback
     * receives the outcome for this fragment.
     */
    public static void refreshPlanList(final CallerTunePlansFragment2 fragment) {
        fragment.planLayout.showLoading();
        BaselineApplication.instance.getConnector().markStatusTrue(
                new SubscriptionCallback(fragment)
        );
    }

    /**
     * Ignored once the fragment is detached. Otherwise it shows the message in the plan area and
     * calls bind(fragment) on the listener. Only when track is true is the failure sent to
     * analytics.
     */
    public static void handleFailure(CallerTunePlansFragment2 fragment,
                                     String message,
                                     boolean track) {
        if (!fragment.isAdded()) return;
        fragment.planLayout.showMessage(message);
        fragment.notifyResultListener();
        if (track) {
            fragment.trackEvent(null, message);
        }
    }

    /**
     * Hides progress first. A null response ends there. A consent with no third-party URL goes to
     * the offline consent request via ConsentSmsCallback. A consent with a URL opens the consent
     * web screen. With no consent, the purchase is treated as done.
     */
    public static void handlePurchaseResponse(CallerTunePlansFragment2 fragment,
                                              PurchaseComboResponseDTO dto) {
        fragment.showProgress(false);
        if (dto != null) {
            PurchaseComboResponseDTO.Thirdpartyconsent thirdPartyConsent = dto.getThirdpartyconsent();
            Intent intent = new Intent();
            if (thirdPartyConsent != null &&
                    (thirdPartyConsent.getThird_party_url() == null || thirdPartyConsent.getThird_party_url().isEmpty())) {
                final NonNetworkCGDTO cgdto = BaselineApplication.instance.getConnector().getOfflineCgConsent();
                BaselineApplication.instance.getConnector().fetchConsentUrl(
                        new ConsentSmsCallback(fragment, cgdto),
                        thirdPartyConsent.getReturn_url(),
                        APIRequestParameters.CG_REQUEST.NO);
            } else if (thirdPartyConsent != null) {
                // Started with request code 0; onActivityResult treats request code 0 as the
                // consent result.
                intent.setClass(fragment.getHostActivity(), CGWebViewActivity.class);
                intent.putExtra("third_party_url", thirdPartyConsent.getThird_party_url());

                intent.putExtra("return_url", thirdPartyConsent.getReturn_url());
                fragment.startActivityForResult(intent, 0);

            } else {
                fragment.showProgress(false);
                // After a gift purchase only the child info is fetched and the listener is not
                // refreshed. After a family-parent purchase the gift suggestion is shown instead
                // of the refresh.
                if (fragment.planLayout != null && fragment.planLayout.getSelectedPlan() != null && fragment.planLayout.getSelectedPlan().isGift()) {
                    fragment.fetchChildInfo();
                } else if (AppFeatureConfig.isFamilyAndFriendsSupported2() && dto.getSubscription() != null) {
                    //handle family and friends flows
                    if (fragment.planLayout != null && fragment.planLayout.getSelectedPlan() != null && fragment.planLayout.getSelectedPlan().getPriceDTO().getClass_of_service().equalsIgnoreCase(APIRequestParameters.FAMILY_AND_FRIENDS.FAMILY_PARENT.toString())) {
                        fragment.showGiftSuggestion();
                        return;
                    }
                }
                if (fragment.resultListener != null)
                    fragment.resultListener.refresh(fragment, fragment.requestedRingBackTone);
            }
        }
    }

    /**
     * Requests fresh child info. Both callbacks return early when the fragment is detached, and
     * this method starts nothing further.
     */
    public final void fetchChildInfo() {
        BaselineApplication.instance.getConnector().fetchChildInfo(new ResultCallback() {
            @Override
            public void onSuccess(Object object) {
                final GetChildInfoResponseDTO responseDTO = (GetChildInfoResponseDTO) object;
                if (!isAdded()) return;
            }

            @Override
            public void onFailure(String errorMessage) {
                if (!isAdded()) return;

            }
        });
    }

    /**
     * Always sets the label: update when subscribed, set otherwise. The enabled state changes here
     * only for subscribed users who have touched a control, so the first screen keeps whatever the
     * plan load decided.
     */
    public final void updateSubmitButton() {
        if (!isAdded()) return;
        setButton.setText(getString(subscribed ? R.string.tune_update : R.string.set_small));
        if (subscribed && userInteracted) {
            boolean specialCallerState = specialCallersView.getSwitchStatus();
            boolean allCallerState = allCallersView.getSwitchStatus();
            boolean hasCallingParty = AppUtils.hasCallingParty(playRules);
            // Enabled when special callers is on and a new contact is picked, when special is on
            // and no rule has a calling party yet, or when special is on and a disabled entry
            // exists. It is also enabled when all callers is on while rules still name callers.
            // Example: all callers on with no calling-party rules is disabled, since nothing would
            // change.
            if (specialCallerState && (selectedContacts != null && selectedContacts.size() > 0)) {
                setButton.setEnabled(true);
            } else if (specialCallerState && !hasCallingParty) {
                setButton.setEnabled(true);
            } else if (specialCallerState && AppUtils.hasDisabledEntry(alreadySetContacts)) {
                setButton.setEnabled(true);
            } else if (allCallerState && hasCallingParty) {
                setButton.setEnabled(true);
            } else {
                setButton.setEnabled(false);
            }
        }
    }

    /**
     * Opens the contact screen with request code 2000. It passes the first non-null picked contact
     * and the already-set map, so that screen can show the existing selection.
     */
    public final void openContactPicker() {
        buildAlreadySetContacts();

        Intent contactIntent = new Intent(getHostActivity(), ContactViewActivity.class);
        ContactViewActivity.ContactData contactData = null;

        if (selectedContacts != null && selectedContacts.size() > 0) {
            contactData = new ContactViewActivity.ContactData();
            for (ContactModelDTO dto : selectedContacts.values()) {
                if (dto == null) continue;
                contactData.setSelectedContact(dto);
                // Only one contact is handed over, because the picker result replaces the
                // selection with a single contact.
                break;
            }
        }

        if (alreadySetContacts != null && alreadySetContacts.size() > 0) {
            if (contactData == null) {
                contactData = new ContactViewActivity.ContactData();
            }
            contactData.setAlreadySetContacts(alreadySetContacts);
        }

        // The extra is omitted entirely when there is neither a picked contact nor an already-set
        // contact.
        if (contactData != null) {
            contactIntent.putExtra("key:contact", contactData);
        }

        startActivityForResult(contactIntent, 2000);
    }

    /**
     * Offered after a family-parent purchase. Continue hides progress, binds the listener with the
     * tone and moves to the profile tab; cancel only closes the dialog.
     */
    public final void showGiftSuggestion() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
        builder.setMessage(getString(R.string.gift_suggestion_popup_message))
                .setCancelable(true)
                .setPositiveButton(getString(R.string.gift_suggestion_popup_continue),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                showProgress(false);
                                dialog.cancel();
                                if (resultListener != null) resultListener.bind(CallerTunePlansFragment2.this, requestedRingBackTone);

                                // Inside HomeActivity the profile tab is selected directly;
                                // elsewhere the static returnToHome flag records the request.
                                if (getActivity() instanceof HomeActivity) {
                                    HomeActivity homeActivity = ((HomeActivity) getActivity());
                                    homeActivity.selectProfileTab();

                                } else {
                                    returnToHome = true;
                                }
                            }
                        })
                .setNegativeButton(getString(R.string.gift_suggestion_popup_cancel),
                        (dialog, id) -> dialog.cancel());
        final AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Shows the chip with a count from AppUtils.countRecords over the rules, picked contacts and
     * already-set map, and hides it when the count is 0.
     */
    public final void updateAddMoreBadge() {
        if (!isAdded()) return;
        final int selectedCount = AppUtils.countRecords(playRules, selectedContacts, alreadySetContacts);
        if (selectedCount > 0) {
            addMoreChip.setVisibility(View.VISIBLE);
            addMoreCountText.setText(String.valueOf(selectedCount));
        } else {
            addMoreChip.setVisibility(View.GONE);
        }
    }

    /**
     * The result code 1999 is checked before the request code, so a 1999 result from any screen is
     * read as a wallet payment outcome. Request 2000 is the contact picker. Another OK result with
     * request 0 is the consent screen, and anything else is treated as a cancel.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1999) {
            if (data != null) {

                final Map<String, String> paytmResultMap = new HashMap<>();
                String rUrl = data.getStringExtra("paytm_cg_rurl");
                planLayout.getRingBackToneDTO();
                if (rUrl != null && !rUrl.isEmpty()) {
                    final Uri rurlUri = Uri.parse(rUrl);
                    // Every query parameter of the return URL goes into the extras map that is
                    // later sent with the purchase. Uri.getQueryParameter returns the first value
                    // when a key repeats.
                    for (final String key : rurlUri.getQueryParameterNames()) {
                        final String value = rurlUri.getQueryParameter(key);
                        paytmResultMap.put(key, value);
                    }
                    final String paymentStatus = paytmResultMap.get("paymentstatus");
                    final String paymentType = paytmResultMap.get("paymenttype");

                    // Example: paymentstatus=SUCCESS with paymenttype=WALLET purchases in the
                    // PAY_TM mode, and SUCCESS with any other type uses OPERATOR. A failed wallet
                    // payment that is PENDING shows a notice. Any other failed wallet payment asks
                    // to confirm again, and a failed non-wallet payment still goes through
                    // OPERATOR.
                    if (paymentStatus != null && paymentStatus.equalsIgnoreCase("SUCCESS")) {
                        if (paymentType != null && paymentType.equalsIgnoreCase("WALLET")) {
                            purchase(PurchaseMode.PAY_TM, paytmResultMap);
                        } else {
                            purchase(PurchaseMode.OPERATOR, paytmResultMap);
                        }
                    } else {
                        if (paymentType != null && paymentType.equalsIgnoreCase("WALLET")) {
                            if (paymentStatus != null && paymentStatus.equalsIgnoreCase("PENDING")) {
                                final String message = getString(R.string.paytm_pending_message);
                                DialogHelper.showActionDialog(getHostActivity(), message,
                                        new DismissCallback(CallerTunePlansFragment2.this));
                            } else {
                                final String message = getString(R.string.paytm_failed_message);
                                confirmPayTm(message, paytmResultMap);
                            }
                        } else {
                            purchase(PurchaseMode.OPERATOR, paytmResultMap);
                        }
                    }
                } else {
                    // A missing return URL is handled as a failed wallet payment, with an empty
                    // extras map.
                    final String message = getString(R.string.paytm_failed_message);
                    confirmPayTm(message, paytmResultMap);
                }
            }
        } else if (requestCode == 2000) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                final ContactViewActivity.ContactData contactData = (ContactViewActivity.ContactData) data.getSerializableExtra("key:contact");
                final ContactModelDTO selectedItem = contactData.getSelectedContact();
                if (selectedItem != null) {
                    // A contact that already has a play rule is ignored. Otherwise the picked
                    // contact replaces any earlier selection, and contactIds is rebuilt from the
                    // single entry.
                    if (!AppUtils.containsCallingParty(playRules, selectedItem.getMobileNumber())) {
                        if (selectedContacts == null) selectedContacts = new HashMap<>();
                        selectedContacts.clear();
                        selectedContacts.put(selectedItem.getMobileNumber(), selectedItem);
                        contactIds.clear();
                        for (String key : selectedContacts.keySet()) {
                            contactIds.put(key, key);
                        }
                    }
                }

                // The contact screen's own already-set map, with any toggles made there, replaces
                // the local one.
                if (contactData.getAlreadySetContacts() != null) {
                    alreadySetContacts = contactData.getAlreadySetContacts();
                }
            }
            // Runs even when the picker was cancelled, so the switches always match the current
            // selection. Any picked contact, existing calling-party rule or disabled entry forces
            // special callers on.
            final boolean hasCallingParty = AppUtils.hasCallingParty(playRules);
            if ((selectedContacts != null && selectedContacts.size() > 0) || hasCallingParty || AppUtils.hasDisabledEntry(alreadySetContacts)) {
                specialCallersView.switchOn();
                allCallersView.switchOff();
            } else {
                specialCallersView.switchOff();
                allCallersView.switchOn();
            }
            updateSubmitButton();
            updateAddMoreBadge();
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            //handle consent screen result
            if (requestCode != 2 && requestCode == 0) {
                // The consent screen reports failure by carrying "cg_error" as both the extra's
                // key and its value.
                if (data.hasExtra("cg_error") &&
                        "cg_error".equalsIgnoreCase(data.getStringExtra("cg_error"))) {
                    // Failure
                    trackSelection("online", "cg failure");
                } else {
                    // Sends the consent return URL to the connector. On success it tracks whether
                    // the reply message was "success", then follows the same gift, family-parent
                    // or refresh branches as handlePurchaseResponse.
                    String rUrl = data.getStringExtra("cg_rurl");
                    BaselineApplication.instance.getConnector().fetchConsentUrl(new ResultCallback() {
                        @Override
                        public void onSuccess(Object object) {
                            final RUrlResponseDto dto = (RUrlResponseDto) object;
                            if (!isAdded()) return;
                            trackSelectionFor(CallerTunePlansFragment2.this, "online", "success".equalsIgnoreCase(dto.getMessage()) ? "yes" : "no");
                            showProgress(false);
                            if (planLayout != null && planLayout.getSelectedPlan() != null && planLayout.getSelectedPlan().isGift()) {
                                fetchChildInfo();
                            } else if (AppFeatureConfig.isFamilyAndFriendsSupported2()) {
                                //handle family and friends flows
                                if (planLayout != null && planLayout.getSelectedPlan() != null && planLayout.getSelectedPlan().getPriceDTO().getClass_of_service().equalsIgnoreCase(APIRequestParameters.FAMILY_AND_FRIENDS.FAMILY_PARENT.toString())) {
                                    showGiftSuggestion();
                                    return;
                                }
                            }
                            if (resultListener != null) resultListener.refresh(CallerTunePlansFragment2.this, requestedRingBackTone);
                        }

                        @Override
                        public void onFailure(String errorMessage) {
                            if (!isAdded()) return;
                            showProgress(false);
                            showSecondSnackBar(AppSnackBar.Type.FAILURE, errorMessage);
                            // On failure the progress is hidden, the error shown as a snackbar,
                            // and the listener bound with the tone.
                            if (resultListener != null) resultListener.bind(CallerTunePlansFragment2.this, requestedRingBackTone);

                        }
                    }, rUrl, null);
                }
            }
        } else {

            // Only a non-OK result from the consent screen (request 0) is tracked as a cancel.
            // Every result reaching this branch hides the progress dialog.
            if (requestCode == 0) {
                //handle consent screen result
                trackSelection("online", "cancel");
            }
            showProgress(false);
        }
    }

    /**
     * Stops any running preview so the tone does not keep playing once the fragment is no longer
     * visible.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (bottomSheet != null) {
            bottomSheet.stopPreview();
        }
    }

    /**
     * Packs the arguments under the keys that initArguments reads back. The referrer is only
     * stored when non-null, and initArguments checks for its key before reading it.
     */
    public static CallerTunePlansFragment2 newInstance(String callerSource, RingBackToneDTO dto, String serviceId, ServerSyncRequestDto.UTMReferrerDTO utmReferrerDTO) {
        CallerTunePlansFragment2 fragment = new CallerTunePlansFragment2();
        Bundle bundle = new Bundle();
        bundle.putString("key:intent-caller-source", callerSource);
        bundle.putSerializable("key:data-item", dto);
        bundle.putString("key:intent-service-id", serviceId);
        if (utmReferrerDTO != null) {
            bundle.putSerializable("key:intent-utm-referrer", utmReferrerDTO);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_set_caller_tune_plans_bs;
    }

    @Override
    public void bindViews(View parent) {
        // The preview sheet receives the caller source, so initArguments must already have run.
        bottomSheet = new PreviewSheet(callerSource,
                1,
                attachedContext,
                (ViewGroup) parent.findViewById(R.id.layout_showcase_bottom_sheet));
        planLayout = (PlanViewLayout) parent.findViewById(R.id.layout_plan);
        setButton = (AppCompatTextView) parent.findViewById(R.id.tv_set_bottom_sheet);
        addMoreChip = (Chip) parent.findViewById(R.id.chip_add_more_contact_root_set_action);
        addMoreCountText = (AppCompatTextView) parent.findViewById(R.id.tv_add_more_contact_root_set_action);

        allCallersView = (LabeledView) parent.findViewById(R.id.all_callers_labeled_view);
        specialCallersView = (LabeledView) parent.findViewById(R.id.special_callers_labeled_view);

        callerChoiceLayout = (LinearLayout) parent.findViewById(R.id.caller_choice_layout);
        playForAllInfo = (TextView) parent.findViewById(R.id.play_for_all_callers_info);
    }

    @Override
    public void initArguments(Bundle arguments) {
        // With null arguments every field keeps its default, and requestedRingBackTone stays null,
        // which setupScreen dereferences.
        if (arguments != null) {
            callerSource = arguments.getString("key:intent-caller-source", null);
            requestedRingBackTone = (RingBackToneDTO) arguments.getSerializable("key:data-item");
            serviceId = arguments.getString("key:intent-service-id");
            if (arguments.containsKey("key:intent-utm-referrer")) {
                utmReferrer = (ServerSyncRequestDto.UTMReferrerDTO) arguments.getSerializable("key:intent-utm-referrer");
            }
        }
    }

    @Override
    public void initView(View parent) {
        // Loads the requested tone into the preview before setupScreen starts the plan loading.
        if (bottomSheet != null) {
            bottomSheet.updateTrack(true, requestedRingBackTone);
        }
        setupScreen();
    }

    /**
     * Returns this so it can be chained after newInstance.
     */
    public CallerTunePlansFragment2 setResultListener(Binder<BaseFragment, RingBackToneDTO> listener) {
        this.resultListener = listener;
        return this;
    }

    public final void notifyResultListener() {
        // Both this and the static notifyResultListenerFor call bind with only the fragment,
        // without a tone.
        if (this.resultListener != null) this.resultListener.bind(CallerTunePlansFragment2.this);
    }

    public static void notifyResultListenerFor(final CallerTunePlansFragment2 fragment) {
        if (fragment.resultListener != null) fragment.resultListener.bind(fragment);
    }

    /**
     * Decides whether existing play rules must be deleted first and whether the purchase continues
     * after that. Unsubscribed users never delete and go straight to purchaseCombo. Subscribed
     * users delete when moving from specific callers to all callers, when picking new callers for
     * a tone without caller rules, or when disabled entries exist.
     */
    public static void submitPlayRules(final CallerTunePlansFragment2 fragment) {
        // Clears any individual choice from a previous attempt so purchaseCombo and shouldConfirm
        // start fresh.
        fragment.selectedIndividual = null;
        fragment.individualMode = false;

        boolean playRuleClearRequired;
        boolean continuePurchase;

        if (fragment.subscribed) {
            final boolean hasCallingEntry = AppUtils.hasCallingParty(fragment.playRules);
            final boolean hasDisabledEntry = AppUtils.hasDisabledEntry(fragment.alreadySetContacts);

            // Example: subscribed, all-callers on and rules naming callers, so those rules are
            // deleted and the purchase continues.
            if (fragment.allCallersView.getSwitchStatus() && hasCallingEntry) {
                playRuleClearRequired = true;
                continuePurchase = true;
            } else if (fragment.specialCallersView.getSwitchStatus() && !hasCallingEntry && fragment.selectedContacts != null && fragment.selectedContacts.size() > 0) {
                playRuleClearRequired = true;
                continuePurchase = true;
            } else if (fragment.specialCallersView.getSwitchStatus() && fragment.selectedContacts != null && fragment.selectedContacts.size() > 0 && hasDisabledEntry) {
                playRuleClearRequired = true;
                continuePurchase = true;
            } else if (fragment.specialCallersView.getSwitchStatus() && hasCallingEntry && fragment.selectedContacts != null && fragment.selectedContacts.size() > 0 && hasDisabledEntry) {
                playRuleClearRequired = true;
                continuePurchase = true;
            } else if (fragment.specialCallersView.getSwitchStatus() && hasCallingEntry && hasDisabledEntry) {
                playRuleClearRequired = true;
                continuePurchase = false;
            } else {
                // Fallback: rules are deleted only when special callers is on and no rule names a
                // caller yet. The purchase always continues.
                playRuleClearRequired = fragment.specialCallersView.getSwitchStatus() && !hasCallingEntry;
                continuePurchase = true;
            }

        } else {
            playRuleClearRequired = false;
            continuePurchase = false;
        }

        if (playRuleClearRequired) {

            // Receives the delete result and carries continuePurchase, so it decides whether to go
            // on to the purchase.
            UnsetRingtoneCallback ringtoneClearListener = new UnsetRingtoneCallback(fragment, continuePurchase);

            fragment.showProgress(true);

            List<String> ids = new ArrayList<>();
            boolean filteredMap = false;
            // With disabled entries, only rules whose calling-party id is among them are deleted.
            // Otherwise every rule id is deleted. Example: disabled {"123"} with rules for "123"
            // and "456" deletes only the rule for "123".
            Map<String, Boolean> disabledEntries = AppUtils.getDisabledEntries(fragment.alreadySetContacts);

            if (disabledEntries.size() > 0) {
                filteredMap = true;


            }

            if (fragment.playRules != null) {
                for (PlayRuleDTO dto : fragment.playRules) {
                    if (dto == null) continue;

                    if (filteredMap) {
                        final CallingParty callingParty = dto.getCallingparty();
                        if (callingParty == null) continue;
                        if (disabledEntries.containsKey(callingParty.getId())) {
                            ids.add(dto.getId());
                        }
                    } else ids.add(dto.getId());
                }
            }

            BaselineApplication.instance.getConnector().deletePlayRules(ids, ringtoneClearListener);

        } else {
            // No rule change is needed, so the purchase starts directly with
            // PurchaseComboCallback5 handling the response.
            fragment.purchaseCombo(new PurchaseComboCallback5(fragment));
        }
    }

    /**
     * With plan upgrades enabled and individual pricings stored as extras, it may ask the user to
     * pick an upgrade first. Otherwise it calls startPurchaseCombo directly. The upgrade paths
     * return early and call startPurchaseCombo from their callbacks.
     */
    public final void purchaseCombo(ResultCallback<PurchaseComboResponseDTO> callback) {
        if (AppFeatureConfig.isPlansUpgradeSupported2()) {
            if (planLayout.getExtras() != null && planLayout.getExtras() instanceof List) {
                try {
                    final List<PricingIndividualDTO> plans = (List<PricingIndividualDTO>) planLayout.getExtras();
                    if (plans != null && plans.size() > 1) {
                        // Progress is hidden before the availability check, because a dialog may
                        // follow.
                        showProgress(false);
                        BaselineApplication.instance.getConnector().checkPricingAvailability(plans, new PricingListener() {
                            @Override
                            public void onPricingLoaded(List<PricingIndividualDTO> data) {
                                DialogHelper.showPricingDialog(getHostActivity(), data, new ShuffleUpgradeDialog.ShuffleUpgradeListener() {
                                    @Override
                                    public void onConfirm(PricingIndividualDTO data) {
                                        individualMode = true;
                                        selectedIndividual = data;
                                        trackSubscription(data.getCatalogSubscriptionId(), true);
                                        startPurchaseCombo(callback);
                                    }

                                    @Override
                                    public void onCancel() {
                                        trackSubscriptionFor(CallerTunePlansFragment2.this, null, false);
                                    }
                                });
                            }

                            @Override
                            public void onPricingUpdated(List<PricingIndividualDTO> data) {
                                individualMode = true;
                                trackSubscription(plans.get(0).getCatalogSubscriptionId(), true);
                                startPurchaseCombo(callback);
                            }
                        });
                        // The purchase continues inside the callbacks above, so falling through
                        // would start it twice.
                        return;
                    } else if (plans != null && plans.size() == 1 && plans.get(0).getCatalogSubscriptionId() != null && BaselineApplication.instance.getConnector().getUserSubscription() != null && !plans.get(0).getCatalogSubscriptionId().equalsIgnoreCase(BaselineApplication.instance.getConnector().getUserSubscription().getCatalog_subscription_id())) {
                        if(AppFeatureConfig.isShowSinglePlanUpgrade2()) {
                            // A paid tone shows the one-plan upgrade dialog; a free tone skips it
                            // and purchases straight away.
                            if (!requestedRingBackTone.isFree()) {
                                DialogHelper.showPricingDialog(getHostActivity(), plans, new ShuffleUpgradeDialog.ShuffleUpgradeListener() {
                                    @Override
                                    public void onConfirm(PricingIndividualDTO data) {
                                        individualMode = true;
                                        selectedIndividual = data;
                                        trackSubscription(data.getCatalogSubscriptionId(), true);
                                        startPurchaseCombo(callback);
                                    }

                                    @Override
                                    public void onCancel() {
                                        trackSubscriptionFor(CallerTunePlansFragment2.this, null, false);
                                    }
                                });
                            } else {
                                trackSubscription(plans.get(0).getCatalogSubscriptionId(), true);
                                startPurchaseCombo(callback);
                            }
                            return;
                        } else {
                            // With the single-plan dialog disabled it marks individual mode and
                            // tracks, then reaches startPurchaseCombo below.
                            individualMode = true;
                            trackSubscription(plans.get(0).getCatalogSubscriptionId(), true);
                        }
                    }
                } catch (ClassCastException | NullPointerException e) {
                    e.printStackTrace();
                }
            }
        }
        startPurchaseCombo(callback);
    }

    public static void trackSubscriptionFor(CallerTunePlansFragment2 fragment, String id, boolean shuffle) {
        fragment.trackSubscription(id, shuffle);
    }

    /**
     * Reports the upgrade choice with the user's current subscription id, or null when there is
     * none, next to the new id and whether it came from the shuffle choice.
     */
    public final void trackSubscription(final String id, boolean shuffle) {
        final UserSubscriptionDTO subscription = BaselineApplication.instance.getConnector().getUserSubscription();
        final RingBackToneDTO track = planLayout.getRingBackToneDTO();
        final String currentId = subscription != null ? subscription.getCatalog_subscription_id() : null;
        DefaultAnalyticsTracker.getInstance().trackPlanUpgrade(callerSource,
                track,
                selectedSubscription,
                selectedIndividual,
                contactIds,
                currentId,
                id,
                shuffle);
    }

    /**
     * Records the callback and copies the current selection into fields that later steps read. It
     * asks for app utility data and then auto-purchases. Next it goes to payment when the wallet
     * feature is on and a purchase plan exists; otherwise it buys directly, through the gift route
     * or the normal route.
     */
    public final void startPurchaseCombo(ResultCallback<PurchaseComboResponseDTO> callback) {
        purchaseCallback = callback;
        showProgress(true);
        selectedRingBackTone = planLayout.getRingBackToneDTO();
        selectedSubscription = null;

        // Without subscription plans the layout's individual pricing is used, unless an upgrade
        // dialog already chose one. With plans, the selected plan's price is used.
        if (planLayout.getPlanCount() == 0) {
            if (selectedIndividual == null) {
                selectedIndividual = planLayout.getPricingIndividualDTO();
            }
        } else {
            selectedSubscription = planLayout.getSelectedPlan().getPriceDTO();
        }

        // Rebuilt on every attempt so that contacts picked while the special switch was on are
        // dropped once the switch is off.
        contactIds.clear();
        if (specialCallersView.getSwitchStatus() && selectedContacts != null) {
            for (ContactModelDTO contactModelDTO : selectedContacts.values()) {
                contactIds.put(contactModelDTO.getMobileNumber(), contactModelDTO.getMobileNumber());
            }
        }

        BaselineApplication.instance.getConnector().loadAppUtilityForPurchase(
                callerSource,
                selectedRingBackTone,
                selectedSubscription,
                selectedIndividual,
                contactIds,
                new ResultCallback() {
                    @Override
                    public void onSuccess(Object object) {
                        final AppUtilityDTO dto = (AppUtilityDTO) object;
                        if (!isAdded()) return;
                        // Stored on the connector's appUtility field before the purchase steps
                        // below run.
                        BaselineApplication.instance.getConnector().appUtility = dto;
                        // Local copies are passed on, so the same values reach both the
                        // auto-purchase and the later purchase call.
                        final RingBackToneDTO ringBackToneDTO = selectedRingBackTone;
                        final PricingSubscriptionDTO pricingDTO = selectedSubscription;
                        final PricingIndividualDTO pricingIndividualDTO = selectedIndividual;
                        final Map<String, String> contactIds2 = contactIds;
                        if (planLayout.getSelectedPlan() != null && planLayout.getSelectedPlan().isGift()) {
                            BaselineApplication.instance.getConnector().autoPurchaseRingbackForParent(
                                    ringBackToneDTO, pricingDTO, pricingIndividualDTO, contactIds2,
                                    planLayout.getSelectedPlan().getParentRefId()
                            );
                        } else {
                            BaselineApplication.instance.getConnector().autoPurchaseRingback(
                                    ringBackToneDTO, pricingDTO, pricingIndividualDTO, contactIds2
                            );
                        }
                        final String selectedRingBackToneId = selectedRingBackTone.getId();
                        boolean subscriptionExists = BaselineApplication.instance.getConnector().hasPurchasePlan(selectedRingBackToneId, selectedSubscription, selectedIndividual);

                        // With the wallet feature on and a purchase plan reported for this tone
                        // and pricing, billing goes through startPayment, which reuses the stored
                        // purchaseCallback.
                        if (AppFeatureConfig.isPayTMSupported2() && subscriptionExists) {
                            startPayment(selectedRingBackTone);
                        } else {
                            if (planLayout.getSelectedPlan() != null && planLayout.getSelectedPlan().isGift()) {
                                startPurchase(CallerTunePlansFragment2.this, ringBackToneDTO, pricingDTO, pricingIndividualDTO, contactIds2, null, planLayout.getSelectedPlan().getParentRefId(), callback);
                            } else {
                                purchaseSubscription(ringBackToneDTO, pricingDTO, pricingIndividualDTO, contactIds2, null, callback);
                            }
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        if (!isAdded()) return;
                        handlePurchaseFailure(CallerTunePlansFragment2.this, errorMessage);
                    }
                });
    }

    public static void handlePurchaseFailure(final CallerTunePlansFragment2 fragment, final String errorMessage) {
        // Hides progress and shows the error as a failure snackbar; the purchase is not retried.
        fragment.showProgress(false);
        fragment.showSecondSnackBar(AppSnackBar.Type.FAILURE, errorMessage);
    }

    // Purchase for a gift plan, confirming first when the network's confirmation type asks for it
    public final void purchaseOrConfirm(RingBackToneDTO ringBackToneDTO, PricingSubscriptionDTO pricingDTO, PricingIndividualDTO pricingIndividualDTO, Map contactIds, Map extras, ResultCallback callback) {
        // The gift confirmation shows the child catalog description; any failure reading it leaves
        // the footer empty.
        try {
            footerDescription = BaselineApplication.instance.getConnector().getChildInfo().getCatalogSubscription().getDescription();
        } catch (Exception e) {
            footerDescription = "";
        }
        final AppUtilityDTO appUtility = BaselineApplication.instance.getConnector().getAppUtility();
        networkType = appUtility.getNetworkType();
        // The opt network, matched ignoring case, uses the opt confirmation type; every other
        // network uses the non-opt one. When no confirmation is needed, the gift purchase goes out
        // with the selected plan's parent reference.
        if (!shouldConfirm(networkType.equalsIgnoreCase("opt_network") ? BaselineApplication.instance.getConnector().getOptConfirmationType() : BaselineApplication.instance.getConnector().getNonOptConfirmationType(), individualMode)) {
            BaselineApplication.instance.getConnector().purchaseRingbackForParentWithReferrer(
                    ringBackToneDTO,
                    pricingDTO, pricingIndividualDTO,
                    contactIds, extras,
                    planLayout.getSelectedPlan().getParentRefId(),
                    utmReferrer,
                    callback);
        } else {
            showProgress(false);
            // Progress is hidden while the dialog waits. PlanConfirmListener carries everything
            // needed to finish the gift purchase.
            DialogHelper.showSelectionDialog(getHostActivity(), footerDescription,
                    new PlanConfirmListener(this, appUtility, ringBackToneDTO, pricingDTO, pricingIndividualDTO, contactIds, extras, callback));
        }
    }

    /**
     * Requests billing info for the stored selection. A third-party URL opens the payment web
     * screen with request code 0, and its result returns through onActivityResult. Without a URL
     * the purchase goes ahead with the stored callback.
     */
    public final void startPayment(RingBackToneDTO dto) {

        BaselineApplication.instance.getConnector().requestRingbackBillingInfo(
                dto,
                selectedSubscription,
                selectedIndividual,
                contactIds, new ResultCallback() {
                    @Override
                    public void onSuccess(Object paramObject) {
                        String thirdPartyUrl = null;
                        String returnUrl = null;


                        ComboBillingResponse comboBillingResponse = (ComboBillingResponse) paramObject;
                        if (comboBillingResponse != null && comboBillingResponse.getBillingTypes() != null) {
                            thirdPartyUrl =
                                    comboBillingResponse.getBillingTypes().getThirdPartyUrl();
                            returnUrl =
                                    comboBillingResponse.getBillingTypes().getReturnUrl();
                            comboBillingResponse.getBillingTypes().getResourceId();
                            if (thirdPartyUrl != null && !thirdPartyUrl.isEmpty()) {
                                Intent intent = new Intent(getHostActivity(), PayTMGetPaymentWebActivity.class);
                                intent.putExtra("third_party_url", thirdPartyUrl);
                                intent.putExtra("return_url", returnUrl);
                                startActivityForResult(intent, 0);
                                return;
                            }
                        } else {
                            getLogTag(CallerTunePlansFragment2.this);
                            AppState.log();
                        }
                        // Reached when the billing reply has no billing types or no URL; it buys
                        // through the gift or normal route.
                        if (planLayout.getSelectedPlan() != null && planLayout.getSelectedPlan().isGift()) {
                            startPurchase(CallerTunePlansFragment2.this, dto, selectedSubscription, selectedIndividual, contactIds, null, planLayout.getSelectedPlan().getParentRefId(), purchaseCallback);
                        } else {
                            purchaseSubscription(dto, selectedSubscription, selectedIndividual, contactIds, null, purchaseCallback);
                        }
                    }

                    @Override
                    public void onFailure(String paramString) {
                        // Billing failure hides progress and shows the message in an action dialog
                        // that DismissCallback handles.
                        final String tag = CallerTunePlansFragment2.this.logTag;
                        AppState.log();
                        showProgress(false);

                        DialogHelper.showActionDialog(getHostActivity(), paramString, new DismissCallback(CallerTunePlansFragment2.this));
                    }
                });
    }

    /**
     * Delegates to purchaseOrConfirm, which reads the parent reference from the selected plan
     * itself.
     */
    public static void startPurchase(CallerTunePlansFragment2 fragment, RingBackToneDTO ringBackToneDTO, PricingSubscriptionDTO pricingDTO, PricingIndividualDTO pricingIndividualDTO, Map contactIds, Map extras, String parentRefId, ResultCallback callback) {
        fragment.purchaseOrConfirm(ringBackToneDTO, pricingDTO, pricingIndividualDTO, contactIds, extras, callback);

    }

    /**
     * Sets the confirmation text from the selected plan's description, or from the individual
     * pricing's long description when no plan is selected. It picks the confirmation type by
     * network and either purchases straight away or asks first.
     */
    public final void purchaseSubscription(RingBackToneDTO ringBackToneDTO, PricingSubscriptionDTO pricingDTO, PricingIndividualDTO pricingIndividualDTO, Map<String, String> contactIds, Map<String, String> extras, final ResultCallback<PurchaseComboResponseDTO> callback
    ) {
        if (planLayout.getSelectedPlan() != null) {
            footerDescription = planLayout.getSelectedPlan().getPriceDTO().getDescription();
        } else if (pricingIndividualDTO != null) {
            footerDescription = pricingIndividualDTO.getLongDescription();
        }

        final AppUtilityDTO appUtility = BaselineApplication.instance.getConnector().getAppUtility();
        networkType = appUtility.getNetworkType();

        APIRequestParameters.ConfirmationType confirmType;
        if (networkType.equalsIgnoreCase("opt_network")) {
            confirmType = BaselineApplication.instance.getConnector().getOptConfirmationType();
        } else {
            confirmType = BaselineApplication.instance.getConnector().getNonOptConfirmationType();
        }

        // shouldConfirm also checks login and plan selection, so the individual flag alone does
        // not settle the outcome.
        boolean confirm = shouldConfirm(confirmType, individualMode);

        if (!confirm) {
            BaselineApplication.instance.getConnector().purchaseRingbackWithReferrer(
                    ringBackToneDTO,
                    pricingDTO,
                    pricingIndividualDTO,
                    contactIds,
                    extras,
                    utmReferrer,
                    callback);
        } else {
            showProgress(false);
            final String message = footerDescription;
            DialogHelper.showSelectionDialog(getHostActivity(), message,
                    new PurchaseConfirmDialog.PurchaseConfirmListener() {
                        @Override
                        public void onCancel() {
                            // A dismissed dialog tracks "inline" / "cancel" and hides progress; no
                            // purchase is made.
                            if (!isAdded()) return;
                            trackSelectionFor(CallerTunePlansFragment2.this, "inline", "cancel");
                            showProgress(false);

                        }

                        @Override
                        public void onContinue() {
                            if (!isAdded()) return;
                            showProgress(true);
                            trackSelection("inline", "yes");
                            // Puts the captured utility back on the connector before buying, in
                            // case another flow replaced it while the dialog was open.
                            BaselineApplication.instance.getConnector().appUtility = appUtility;
                            BaselineApplication.instance.getConnector().purchaseRingbackWithReferrer(
                                    ringBackToneDTO,
                                    pricingDTO,
                                    pricingIndividualDTO,
                                    contactIds,
                                    extras,
                                    utmReferrer,
                                    callback
                            );
                        }
                    });
        }
    }

    /**
     * Does nothing once the fragment is detached; otherwise it shows the message with a single OK
     * button.
     */
    public static void showCgDialog(final CallerTunePlansFragment2 fragment, final String message) {
        if (!fragment.isAdded()) return;
        DialogHelper.showMessageDialog(fragment.getHostActivity(), null, message, fragment.getString(R.string.cg_dialog_btn_ok), false, false, null);
    }

    /**
     * Reports a consent outcome with the current network type, selection and contact ids; mode and
     * response are the labels passed by each caller.
     */
    public final void trackSelection(final String mode, final String response) {
        final RingBackToneDTO track = planLayout.getRingBackToneDTO();
        DefaultAnalyticsTracker.getInstance().trackSecondConsent(callerSource,
                networkType,
                track,
                selectedSubscription,
                selectedIndividual,
                contactIds,
                mode,
                response);

    }

    public static void trackSelectionFor(CallerTunePlansFragment2 fragment, String mode, String response) {
        fragment.trackSelection(mode, response);
    }


    public static void trackEventFor(CallerTunePlansFragment2 fragment, Object data, String message) {
        fragment.trackEvent(data, message);
    }

    /**
     * Used with the loaded tone on success and with a null tone and the error message on failure.
     */
    public final void trackEvent(final Object data, final String message) {
        DefaultAnalyticsTracker.getInstance().trackPricingDisplay(callerSource, data, message);
    }

    /**
     * Showing also stops the preview. The dialog is created lazily, is non-cancelable and is
     * reused, so repeated show and hide calls act on one dialog.
     */
    public void showProgress(boolean show) {
        if (show) {
            if (bottomSheet != null) bottomSheet.stopPreview();
        }
        if (progressDialog == null) {
            progressDialog = DialogHelper.createProgressDialog(getHostActivity());
            progressDialog.setCancelable(false);
        }
        if (show) {
            progressDialog.show();
        } else {
            progressDialog.dismiss();
        }
    }

    // Decides from the confirmation type's position whether a confirmation dialog is shown
    public final boolean shouldConfirm(APIRequestParameters.ConfirmationType confirmType, boolean individualMode) {
        // Defaults to asking. A logged-in user with a selected plan is treated as individual for
        // this call only; the field is untouched. Ordinal 0 always asks. Ordinal 1 skips only for
        // a logged-in, non-individual user. Ordinal 2 skips when logged in. Ordinal 3 never asks.
        // Example: ordinal 1, logged in, plan selected means individual, so it asks.
        boolean result = true;
        boolean isLoggedIn = BaselineApplication.instance.getConnector().isUserLoggedIn();
        if (isLoggedIn) {
            if (planLayout.getSelectedPlan() != null) {
                individualMode = true;
            }
        }
        switch (confirmType.ordinal()) {
            case 0:
                break;
            case 1:
                if (!individualMode) {
                    if (isLoggedIn) {
                        result = false;
                    }
                }
                break;
            case 2:
                result = true;
                if (isLoggedIn) result = false;
                break;
            case 3:
                result = false;
                break;

        }
        return result;
    }

    /**
     * Static entry so listeners and callback classes can resume a purchase in a given mode.
     */
    public static void purchaseFor(CallerTunePlansFragment2 fragment, PurchaseMode mode, Map<String, String> extras) {
        fragment.purchase(mode, extras);
    }

    /**
     * Completes a purchase from the fields set in startPurchaseCombo, adding the payment extras.
     * Ordinal 1 goes through purchaseOrConfirm or purchaseSubscription, which may ask first.
     * Ordinal 0 purchases at once without a dialog. Other ordinals do nothing.
     */
    public final void purchase(PurchaseMode purchaseMode, Map<String, String> extras) {
        switch (purchaseMode.ordinal()) {
            case 1:

                if (planLayout.getSelectedPlan() != null && planLayout.getSelectedPlan().isGift()) {
                    planLayout.getSelectedPlan().getParentRefId();
                    purchaseOrConfirm(
                            selectedRingBackTone,
                            selectedSubscription,
                            selectedIndividual,
                            contactIds,
                            extras,
                            purchaseCallback);
                } else {
                    purchaseSubscription(
                            selectedRingBackTone,
                            selectedSubscription,
                            selectedIndividual,
                            contactIds,
                            extras,
                            purchaseCallback);
                }
                break;
            case 0:
                if (planLayout.getSelectedPlan() != null && planLayout.getSelectedPlan().isGift()) {
                    if (planLayout.getSelectedPlan() != null) {
                        footerDescription = planLayout.getSelectedPlan().getPriceDTO().getDescription();
                    } else if (selectedIndividual != null) {
                        footerDescription = selectedIndividual.getLongDescription();
                    }
                    // The footer and network type are refreshed even though this path shows no
                    // dialog, so later analytics read current values.
                    networkType = BaselineApplication.instance.getConnector().getAppUtility().getNetworkType();


                    BaselineApplication.instance.getConnector().purchaseRingbackForParentWithReferrer(
                            selectedRingBackTone,
                            selectedSubscription,
                            selectedIndividual,
                            contactIds,
                            extras, planLayout.getSelectedPlan().getParentRefId(),
                            utmReferrer,
                            purchaseCallback);
                } else {
                    if (planLayout.getSelectedPlan() != null) {
                        footerDescription = planLayout.getSelectedPlan().getPriceDTO().getDescription();
                    } else if (selectedIndividual != null) {
                        footerDescription = selectedIndividual.getLongDescription();
                    }
                    networkType = BaselineApplication.instance.getConnector().getAppUtility().getNetworkType();

                    BaselineApplication.instance.getConnector().purchaseRingbackWithReferrer(
                            selectedRingBackTone,
                            selectedSubscription,
                            selectedIndividual,
                            contactIds,
                            extras,
                            utmReferrer,
                            purchaseCallback);
                }
                break;
        }
    }

    /**
     * Re-offers the purchase after a failed wallet payment. The plan description is appended to
     * the message when set and not the literal "null". Continue buys in the PAY_TM mode with the
     * same payment extras; cancel only hides progress.
     */
    public final void confirmPayTm(String message, final Map<String, String> extras) {
        if (planLayout.getSelectedPlan() != null) {
            footerDescription = planLayout.getSelectedPlan().getPriceDTO().getDescription();
        } else if (selectedIndividual != null) {
            footerDescription = selectedIndividual.getLongDescription();
        }
        if (footerDescription != null && !footerDescription.equalsIgnoreCase("null")) {
            StringBuilder sb = StringStore.builderOf(message);
            sb.append(footerDescription);
            message = sb.toString();
        }
        DialogHelper.showSelectionDialog(getHostActivity(), message,
                new PurchaseConfirmDialog.PurchaseConfirmListener() {
                    @Override
                    public void onCancel() {
                        if (!isAdded()) return;
                        showProgress(false);

                    }

                    @Override
                    public void onContinue() {
                        if (!isAdded()) return;
                        purchaseFor(CallerTunePlansFragment2.this, PurchaseMode.PAY_TM, extras);
                    }
                });
    }


}
