/*
 * Lets the user pick a pricing plan for a tune and choose whether it plays for all callers or only
 * for chosen contacts, then either buys the tune or deletes existing play rules. Setup reads the
 * tune from the arguments and checks whether it is already active, loading its play rules if so.
 * It then sets the two caller switches and registers a flag listener whose callbacks load the
 * tune's plans into the plan view. The set button either deletes play rules or starts a purchase,
 * which may pass through pricing-upgrade dialogs before submitPurchase. The purchase response
 * opens a consent web view, fetches a consent URL, or refreshes through the bound callback.
 * Contact picking returns through onActivityResult with request code 2000 and updates the shared
 * selectedContacts, alreadySetContacts and switch states.
 */
package app.zendanix.tuneplans;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.image.circle.AppUtils;
import app.dialog.DialogHelper;
import app.ui.base3.BaseFragment;
import app.ui.FlagListener;
import app.ui.Binder;
import app.ui.preview.PlanCheckItem;
import app.ui.preview.PreviewSheet;
import app.ui.confirmation.ShuffleUpgradeDialog;
import app.net.callback.ResultCallback;
import app.analytics.DefaultAnalyticsTracker;
import app.tone.client.core.config.AppFeatureConfig;

import com.vallevel.baseline.http.api_action.dtos.PlayRuleDTO;
import com.vallevel.baseline.http.api_action.dtos.PricingSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.RUrlResponseDto;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.UserSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.NonNetworkCGDTO;
import com.vallevel.baseline.http.api_action.dtos.familyandfriends.GetChildInfoResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.CallingParty;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboResponseDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.CG_REQUEST;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.ConfirmationType;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.FAMILY_AND_FRIENDS;
import com.vallevel.rbt.baseline.activities.CGWebViewActivity;
import com.vallevel.rbt.baseline.activities.ContactViewActivity;
import com.vallevel.rbt.baseline.activities.HomeActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.model.ContactModelDTO;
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
 * Bottom-sheet style fragment whose public fields are read and written directly by the callback
 * classes in this package.
 */
public class CallerTunePlansFragment extends BaseFragment {

    /**
     * Static, so it is shared by every instance; set to true only when the gift dialog's continue
     * button is pressed while the host activity is not a HomeActivity.
     */
    public static boolean giftSuggestionPending;
    public PreviewSheet showcaseSheet;
    public PlanViewLayout planView;
    public AppCompatTextView setButton;
    public Chip addMoreContactChip;
    public AppCompatTextView addMoreContactCount;
    public LabeledView allCallersView, specialCallersView;
    public LinearLayout callerChoiceLayout;
    public TextView playForAllCallersInfo;

    // state & data
    public String selectedMode;
    /**
     * Keyed by calling-party id. buildAlreadySetContacts fills it with true for each id found in
     * the play rules, and the contact picker may replace it. Entries that AppUtils reports as
     * disabled mark the contacts whose play rules the set button deletes.
     */
    public Map<String, Boolean> alreadySetContacts;
    /**
     * Keyed by mobile number; onActivityResult clears it before each put, so it holds at most one
     * picked contact.
     */
    public Map<String, ContactModelDTO> selectedContacts;
    /**
     * Fetched in setupSheet only when the tune is active, so it stays null for a tune that is not
     * yet set.
     */
    public List<PlayRuleDTO> playRules;
    /**
     * Reset to false on every set-button click and set to true only when an individual pricing is
     * chosen or reported through the upgrade paths.
     */
    public boolean individualSelected = false;
    public RingBackToneDTO ringBackTone;
    public String callerSource;
    /**
     * submitPurchase clears this on every call and fills it from the selected plan only when the
     * plan view lists plans.
     */
    public PricingSubscriptionDTO subscriptionPricing = null;
    public PricingIndividualDTO individualPricing = null;
    /**
     * Until the user touches a switch or the add-contact chip, updateSetButton leaves the enabled
     * state of an active tune's button unchanged.
     */
    public boolean userChangedSelection;
    public boolean subscriptionReady = false;
    public String planFooterText = null;
    /**
     * Maps each chosen number to itself. It is rebuilt in submitPurchase and onActivityResult,
     * passed to the purchase call and sent to analytics.
     */
    public Map<String, String> selectedMobileNumbers = new HashMap<>();
    public Binder<BaseFragment, RingBackToneDTO> callback;
    /**
     * True when the tune is in the connector's priority list and not cut. It switches the button
     * label to update and routes clicks to the delete path.
     */
    public boolean isRbtActive;
    /**
     * Created lazily by showProgress and reused for every later show or dismiss.
     */
    public ProgressDialog progressDialog;

    // listeners
    public PlanViewLayout.PlanSelectionListener planSelectionListener = this::onPlanChecked;

    /**
     * Decides between deleting play rules and purchasing. When the tune is not active, or is
     * active but no branch matches, it purchases; for example, with the all-callers switch on and
     * no calling-party rule, the tune already plays for everyone. Each matching branch deletes,
     * and unsetAllMode is handed to UnsetSubscriptionCallback. Example: an active tune with a
     * calling-party rule and the all-callers switch on matches the first branch, with unsetAllMode
     * true.
     */
    public View.OnClickListener submitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == setButton.getId()) {
                // Cleared so that a pricing chosen in an earlier dialog does not carry into this
                // submit.
                individualPricing = null;

                boolean isValidSelection = false;
                boolean unsetAllMode = false;
                individualSelected = false;

                if (!isRbtActive) {
                    isValidSelection = false;
                } else {
                    boolean isAlreadyExisting = AppUtils.hasCallingParty(playRules);
                    boolean isAllAlreadyActive = AppUtils.hasDisabledEntry(alreadySetContacts);

                    if ((allCallersView.getSwitchStatus() && isAlreadyExisting)) {
                        isValidSelection = true;
                        unsetAllMode = true;
                    } else if ((specialCallersView.getSwitchStatus() && !isAlreadyExisting && (selectedContacts != null && selectedContacts.size() > 0))) {
                        isValidSelection = true;
                        unsetAllMode = true;
                    } else if ((specialCallersView.getSwitchStatus() && (selectedContacts != null && selectedContacts.size() > 0) && isAllAlreadyActive)) {
                        isValidSelection = true;
                        unsetAllMode = true;
                    } else if ((specialCallersView.getSwitchStatus() && isAlreadyExisting && (selectedContacts != null && selectedContacts.size() > 0) && isAllAlreadyActive)) {
                        isValidSelection = true;
                        unsetAllMode = true;
                    } else if (specialCallersView.getSwitchStatus() && isAlreadyExisting && isAllAlreadyActive) {
                        isValidSelection = true;
                        unsetAllMode = false;
                    } else if (specialCallersView.getSwitchStatus() && !isAlreadyExisting) {
                        isValidSelection = true;
                        unsetAllMode = true;
                    }
                }

                if (isValidSelection) {
                    UnsetSubscriptionCallback resultCallback = new UnsetSubscriptionCallback(CallerTunePlansFragment.this, unsetAllMode);
                    showProgress(true);

                    // Collects the rule ids to delete. If any alreadySetContacts entries are
                    // disabled, only rules whose calling-party id is among them are taken, and
                    // rules without a calling party are skipped; otherwise every non-null rule is
                    // taken. Example: rules A (party 11), B (party 12) and C (no party) with {12
                    // disabled} gives [B]; with nothing disabled it gives [A, B, C].
                    ArrayList<String> unsetRingbackTrackIds = new ArrayList<>();

                    Map<String, Boolean> unsetCallingPartyEntries = AppUtils.getDisabledEntries(alreadySetContacts);
                    boolean isValidUnsetCallingParties = unsetCallingPartyEntries.size() > 0;

                    if (playRules != null) {
                        for (PlayRuleDTO playRule : playRules) {
                            if (playRule == null) {
                                continue;
                            }
                            if (isValidUnsetCallingParties) {
                                CallingParty callingParty = playRule.getCallingparty();
                                if (callingParty == null) {
                                    continue;
                                }
                                if (unsetCallingPartyEntries.containsKey(callingParty.getId())) {
                                    unsetRingbackTrackIds.add(playRule.getId());
                                }
                            } else {
                                unsetRingbackTrackIds.add(playRule.getId());
                            }
                        }
                    }
                    BaselineApplication.instance.getConnector().deletePlayRules(unsetRingbackTrackIds, resultCallback);
                } else {
                    startPurchase(new ComboPurchaseCallback(CallerTunePlansFragment.this));
                }
            }
        }
    };

    /**
     * Keeps the two switches exclusive. Unchecking the all-callers switch turns it straight back
     * on, so the user leaves that mode only by turning on the special-callers switch.
     */
    public LabeledView.SwitchChangeListener switchChangeListener = new LabeledView.SwitchChangeListener() {
        @Override
        public void onSwitchChanged(LabeledView labeledView, boolean checked) {
            userChangedSelection = true;
            if (labeledView.getId() == allCallersView.getId()) {
                if (checked) {
                    specialCallersView.switchOff();
                } else {
                    allCallersView.switchOn();
                }
            } else if (labeledView.getId() == specialCallersView.getId()) {

                // Counts existing calling-party rules plus newly picked contacts to decide whether
                // the picker must open on its own.
                int countCallingParty = AppUtils.countCallingParties(playRules);
                int setContactCount = selectedContacts != null ? selectedContacts.size() : 0;
                int totalContactCount = countCallingParty + setContactCount;
                if (checked) {
                    allCallersView.switchOff();
                    // The picker opens when nothing is chosen at all, or when rules exist but no
                    // new contact is picked. Example: 2 existing rules and 0 picked opens it; 0
                    // existing and 1 picked does not.
                    if (totalContactCount == 0 || (countCallingParty > 0 && setContactCount == 0)) {
                        openContactPicker();
                    }
                } else {
                    allCallersView.switchOn();
                }
            }
            updateSetButton();
            updateContactCount();
        }

        @Override
        public void onSwitchClicked(LabeledView labeledView) {

        }
    };

    /**
     * These static helpers let the callback classes reach the fragment's instance members and
     * state; setSelectedMode returns the mode it stored.
     */
    public static void reportOnlineResult(CallerTunePlansFragment fragment, String location, String result) {
        fragment.reportResult(location, result);
    }

    public static boolean isIndividualSelected(CallerTunePlansFragment fragment) {
        return fragment.individualSelected;
    }

    public static String getSelectedMode(CallerTunePlansFragment fragment) {
        return fragment.selectedMode;
    }

    public static boolean hasActiveRbt(CallerTunePlansFragment fragment) {
        return fragment.isRbtActive;
    }

    public static boolean allowsConfirmation(CallerTunePlansFragment fragment, ConfirmationType type, boolean isYesClicked) {
        return fragment.isConfirmationAllowed(type, isYesClicked);
    }

    public static void reportSelection(CallerTunePlansFragment fragment, String subscriptionId, boolean isYesClicked) {
        fragment.submitSelection(subscriptionId, isYesClicked);
    }

    public static String setSelectedMode(CallerTunePlansFragment fragment, String mode) {
        fragment.selectedMode = mode;
        return mode;
    }

    /**
     * The argument keys written here are the ones initArguments reads back.
     */
    public static CallerTunePlansFragment newInstance(String callerSource, RingBackToneDTO ringBackTone) {
        CallerTunePlansFragment sheet = new CallerTunePlansFragment();
        Bundle args = new Bundle();
        args.putString("key:intent-caller-source", callerSource);
        args.putSerializable("key:data-item", ringBackTone);
        sheet.setArguments(args);
        return sheet;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_set_caller_tune_plans_bs;
    }

    @Override
    public void bindViews(View view) {
        // The preview sheet is given the caller source field and the container view that is bound
        // here.
        showcaseSheet = new PreviewSheet(callerSource, 5, attachedContext, (ViewGroup) view.findViewById(R.id.layout_showcase_bottom_sheet));

        planView = view.findViewById(R.id.layout_plan);
        setButton = view.findViewById(R.id.tv_set_bottom_sheet);
        addMoreContactChip = view.findViewById(R.id.chip_add_more_contact_root_set_action);
        addMoreContactCount = view.findViewById(R.id.tv_add_more_contact_root_set_action);
        allCallersView = view.findViewById(R.id.all_callers_labeled_view);
        specialCallersView = view.findViewById(R.id.special_callers_labeled_view);
        callerChoiceLayout = view.findViewById(R.id.caller_choice_layout);
        playForAllCallersInfo = view.findViewById(R.id.play_for_all_callers_info);
    }

    @Override
    public void initData() {
        // Starts with an empty, non-null selection map.
        selectedContacts = new HashMap<>();
    }

    @Override
    public void initArguments(Bundle bundle) {
        if (bundle != null) {
            callerSource = bundle.getString("key:intent-caller-source", null);
            ringBackTone = (RingBackToneDTO) bundle.getSerializable("key:data-item");
        }
    }

    @Override
    public void initView(View view) {
        // Shows the tune in the preview before the switches and listeners are wired.
        if (showcaseSheet != null) {
            showcaseSheet.updateTrack(true, ringBackTone);
        }
        setupSheet();
    }

    @Override
    public String createPageTag() {
        return CallerTunePlansFragment.class.getSimpleName();
    }

    public CallerTunePlansFragment setCallback(Binder<BaseFragment, RingBackToneDTO> callback) {
        this.callback = callback;
        return this;
    }

    /**
     * Sets up the caller choice switches, the listeners and the plan loading
     * for the set and update actions.
     */
    public void setupSheet() {

        // When caller choice is unsupported, both switches are hidden and only the info text is
        // shown.
        if (BaselineApplication.instance.getConnector().isCallerChoiceSupported()) {
            // show caller choice layout
            callerChoiceLayout.setVisibility(View.VISIBLE);
            playForAllCallersInfo.setVisibility(View.GONE);
        } else {
            callerChoiceLayout.setVisibility(View.GONE);
            playForAllCallersInfo.setVisibility(View.VISIBLE);
        }
        // Only the special-callers switch is hidden when the feature is off; the all-callers
        // switch stays visible.
        if (!AppFeatureConfig.isSpecialCallerSupported2()) {
            specialCallersView.setVisibility(View.GONE);

        }

        // ringBackTone must be non-null here, because its id and cut flag are read directly.
        isRbtActive = BaselineApplication.instance.getConnector().isInPriorityList(ringBackTone.getId()) && !ringBackTone.isCut();
        if (isRbtActive) {
            playRules = BaselineApplication.instance.getConnector().getPlayRules(ringBackTone.getId());
        }
        allCallersView.setListener(switchChangeListener);
        specialCallersView.setListener(switchChangeListener);
        addMoreContactChip.setOnChipClickListener((c) -> {
            userChangedSelection = true;
            openContactPicker();
        });
        // The button stays disabled until a plan is checked, the visibility callback enables it,
        // or updateSetButton allows it.
        setButton.setEnabled(false);
        addMoreContactChip.setVisibility(View.GONE);
        planView.setPlanSelectionListener(planSelectionListener);
        setButton.setOnClickListener(submitClickListener);

        // An active tune that already has calling-party ids opens in special-callers mode; every
        // other case opens in all-callers mode.
        if (isRbtActive) {
            List<String> callingParties = AppUtils.getCallingPartyIds(playRules);
            if (callingParties != null && callingParties.size() > 0) {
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

        // Every callback reloads the tune through startRbtRequest, except onVisibilityChanged.
        // When the selection-model flag is off and the tune is in the connector's second list,
        // that callback reuses the tune already held. Only onEnabledChanged marks the subscription
        // as ready.
        BaselineApplication.instance.getConnector().addFlagListener(new FlagListener() {
            @Override
            public void onEnabledChanged(boolean cached) {
                subscriptionReady = true;
                startRbtRequest(CallerTunePlansFragment.this);
            }

            @Override
            public void onVisibilityChanged(boolean cached) {
                // use the already loaded plan data when it is available
                if (!AppFeatureConfig.isSelectionModel2() && BaselineApplication.instance.getConnector().isInSecondList(ringBackTone.getId())) {

                    planView.setRingBackToneDTO(ringBackTone);
                    if (BaselineApplication.instance.getConnector().getTuneAlreadyPurchasedMessage() != null) {
                        planView.showStatus(BaselineApplication.instance.getConnector().getTuneAlreadyPurchasedMessage());
                    } else {
                        planView.showStatus("");
                    }
                    // For an active tune the button is left disabled here, so updating it needs a
                    // user change handled by updateSetButton.
                    if (!isRbtActive) {
                        setButton.setEnabled(true);
                    }
                } else {
                    startRbtRequest(CallerTunePlansFragment.this);
                }
            }

            @Override
            public void onSelectionChanged(boolean cached) {
                startRbtRequest(CallerTunePlansFragment.this);
            }
        });
    }

    /**
     * Shows a loading state and asks the connector for the tune by id. RingBackToneLoadCallback
     * receives the result with this fragment.
     */
    public static void startRbtRequest(CallerTunePlansFragment fragment) {
        fragment.planView.showLoading();
        BaselineApplication.instance.getConnector().fetchRingbackById(fragment.ringBackTone.getId(), true, new RingBackToneLoadCallback(fragment));
    }

    /**
     * Does nothing once the fragment is detached. Otherwise it shows the error in the plan view,
     * calls bind(this) on the callback, and logs a pricing-display event with a null flow once, or
     * twice when trackTwice is set.
     */
    public static void handleLoadFailure(CallerTunePlansFragment fragment, String errorMessage, boolean trackTwice) {
        if (fragment.isAdded()) {
            fragment.planView.showStatus(errorMessage);
            fragment.notifyCallbackCreated();
            fragment.trackEvent((Object) null, errorMessage);
            if (trackTwice) {
                fragment.trackEvent((Object) null, errorMessage);
            }
        }
    }

    /**
     * Enables the set button for a checked plan and shows
     * the plan description in the footer
     *
     * @param plan selected plan object
     */
    public final void onPlanChecked(PlanCheckItem plan) {
        if (plan == null) {
            return;
        }
        // Unchecking a plan leaves the button state and the footer untouched.
        if (plan.isChecked()) {
            setButton.setEnabled(true);
            // Called after enabling because, for an active tune the user has changed,
            // updateSetButton may disable the button again.
            updateSetButton();
            if (plan.isFamilyPlan()) {
                // Any exception while reading the child info's subscription description, such as a
                // null link in the chain, leaves the footer empty.
                try {
                    planView.setFooterText(BaselineApplication.instance.getConnector().getChildInfo().getCatalogSubscription().getDescription());
                } catch (Exception e) {
                    planView.setFooterText("");
                }
            } else {
                planView.setFooterText(plan.getPriceDTO().getDescription());
            }
        }
    }

    /**
     * The message is shown only while the fragment is attached.
     */
    public static void showMessageDialog(CallerTunePlansFragment fragment, String message) {
        if (fragment.isAdded()) {
            DialogHelper.showMessageDialog(fragment.getAttachedContext(), null, message, fragment.getString(R.string.cg_dialog_btn_ok), false, false, null);
        }
    }

    /**
     * The dialog is created non-cancelable from the host activity the first time it is needed.
     */
    public void showProgress(boolean show) {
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

    /**
     * Only reports to analytics; nothing is bought here. The current subscription id is null when
     * the user has no subscription.
     */
    public final void submitSelection(String subscriptionId, boolean isYesClicked) {

        UserSubscriptionDTO activeSubscription = BaselineApplication.instance.getConnector().getUserSubscription();
        RingBackToneDTO trackDTO = planView.getRingBackToneDTO();
        String existingSubscriptionId = activeSubscription != null ? activeSubscription.getCatalog_subscription_id() : null;
        DefaultAnalyticsTracker.getInstance().trackPlanUpgrade(
                callerSource, trackDTO, subscriptionPricing,
                individualPricing, selectedMobileNumbers, existingSubscriptionId,
                subscriptionId, isYesClicked);
    }

    /**
     * Resolves the pricing for the purchase. With no plans listed, individual pricing comes from
     * the plan view unless a dialog has already set one. Otherwise subscription pricing comes from
     * the selected plan, and any earlier individual pricing is kept.
     */
    public final void submitPurchase(ResultCallback<PurchaseComboResponseDTO> pcCallback) {
        showProgress(true);
        RingBackToneDTO trackDTO = planView.getRingBackToneDTO();
        subscriptionPricing = null;
        if (planView.getPlanCount() == 0) {
            if (individualPricing == null) {
                individualPricing = planView.getPricingIndividualDTO();
            }
        } else {
            subscriptionPricing = planView.getSelectedPlan().getPriceDTO();
        }
        // Only the special-callers switch adds numbers, so with the all-callers switch on the map
        // ends up empty.
        selectedMobileNumbers.clear();
        if (specialCallersView.getSwitchStatus() && selectedContacts != null) {
            for (ContactModelDTO c : selectedContacts.values()) {
                selectedMobileNumbers.put(c.getMobileNumber(), c.getMobileNumber());
            }
        }
        // Family plans take their footer from the child info and complete through
        // PlanPurchaseCallback. Other plans use ActivateCallback, with the footer taken from the
        // selected plan's price, or else the individual pricing's long description.
        if (planView.getSelectedPlan() != null && planView.getSelectedPlan().isFamilyPlan()) {
            PricingSubscriptionDTO subsubscriptionPricing = subscriptionPricing;
            PricingIndividualDTO individualPricing1 = individualPricing;
            Map<String, String> dup = selectedMobileNumbers;

            planView.getSelectedPlan().getParentRefId();
            try {
                planFooterText = BaselineApplication.instance.getConnector().getChildInfo().getCatalogSubscription().getDescription();
            } catch (Exception e) {
                planFooterText = "";
            }
            BaselineApplication.instance.getConnector().loadAppUtilityForPurchase(callerSource, trackDTO, subsubscriptionPricing, individualPricing1, dup,
                    new PlanPurchaseCallback(this, trackDTO, subsubscriptionPricing, individualPricing1, dup, pcCallback)
            );
        } else {
            PricingSubscriptionDTO subscriptionPricing1 = subscriptionPricing;
            PricingIndividualDTO individualPricing1 = individualPricing;
            Map<String, String> dup = selectedMobileNumbers;

            // If neither a plan nor an individual pricing is present, planFooterText keeps its
            // previous value.
            if (planView.getSelectedPlan() != null) {
                planFooterText = planView.getSelectedPlan().getPriceDTO().getDescription();
            } else if (individualPricing1 != null) {
                planFooterText = individualPricing1.getLongDescription();
            }
            BaselineApplication.instance.getConnector().loadAppUtilityForPurchase(callerSource, trackDTO, subscriptionPricing1, individualPricing1, dup,
                    new ActivateCallback(this, trackDTO, subscriptionPricing1, individualPricing1, dup, pcCallback));
        }
    }

    /**
     * Hides progress and does nothing more for a null response. Consent with an empty or missing
     * third-party URL fetches a consent URL from the return URL, using the connector's offline
     * consent data. Consent with a URL opens the web view under request code 0, which
     * onActivityResult handles. Without consent, the purchase is treated as finished.
     */
    public static void handlePurchaseResponse(CallerTunePlansFragment fragment, PurchaseComboResponseDTO purchaseComboDTO) {
        fragment.showProgress(false);

        if (purchaseComboDTO != null) {
            PurchaseComboResponseDTO.Thirdpartyconsent thirdpartyconsent = purchaseComboDTO.getThirdpartyconsent();
            Intent intent = new Intent();

            if (thirdpartyconsent != null && (thirdpartyconsent.getThird_party_url() == null || thirdpartyconsent.getThird_party_url().isEmpty())) {
                NonNetworkCGDTO nonNetworkCGDTO = BaselineApplication.instance.getConnector().getOfflineCgConsent();
                SmsConsentCallback resultCallback = new SmsConsentCallback(fragment, nonNetworkCGDTO);
                BaselineApplication.instance.getConnector().fetchConsentUrl(resultCallback, thirdpartyconsent.getReturn_url(), CG_REQUEST.NO);
            } else if (thirdpartyconsent != null) {
                intent.setClass(fragment.getAttachedContext(), CGWebViewActivity.class);
                intent.putExtra("third_party_url", thirdpartyconsent.getThird_party_url());
                intent.putExtra("return_url", thirdpartyconsent.getReturn_url());
                fragment.startActivityForResult(intent, 0);
            } else {
                fragment.showProgress(false);
                if (fragment.planView != null && fragment.planView.getSelectedPlan() != null && fragment.planView.getSelectedPlan().isFamilyPlan()) {

                    fragment.fetchChildInfo();

                } else if (AppFeatureConfig.isFamilyAndFriendsSupported2() && purchaseComboDTO.getSubscription() != null) {
                    if (fragment.planView != null && fragment.planView.getSelectedPlan() != null && fragment.planView.getSelectedPlan().getPriceDTO().getClass_of_service().equalsIgnoreCase(FAMILY_AND_FRIENDS.FAMILY_PARENT.toString())) {
                        fragment.showGiftSuggestionDialog();
                        return;
                    }
                }
                if (fragment.callback != null) {
                    fragment.callback.refresh(fragment, fragment.ringBackTone);
                }
            }
        }
    }

    public final void fetchChildInfo() {
        BaselineApplication.instance.getConnector().fetchChildInfo(new ResultCallback<GetChildInfoResponseDTO>() {
            @Override
            public void onSuccess(GetChildInfoResponseDTO result) {
                isAdded();
            }

            @Override
            public void onFailure(String errorMessage) {
                if (!isAdded()) {
                }
            }
        });
    }

    /**
     * Hides progress and shows the error in a failure snack bar.
     */
    public static void handlePurchaseFailure(CallerTunePlansFragment fragment, String errorMessage) {
        fragment.showProgress(false);
        fragment.showSecondSnackBar(AppSnackBar.Type.FAILURE, errorMessage);
    }

    /**
     * Runs only when plan upgrades are supported and the plan view's extras form a List. With more
     * than one pricing, availability is checked and MultiPlanCallback continues. With exactly one
     * pricing whose catalog id differs, case-insensitively, from the user's current subscription,
     * the upgrade dialog may be shown. Every other case falls through to submitPurchase.
     */
    public final void startPurchase(ResultCallback<PurchaseComboResponseDTO> pcCallback) {
        if (AppFeatureConfig.isPlansUpgradeSupported2() && planView.getExtras() != null && planView.getExtras() instanceof List) {
            try {
                // The cast is unchecked, so a wrong element type surfaces only when an element is
                // read; the catch below logs it and the purchase still proceeds.
                List<PricingIndividualDTO> pricingIndividualDTOS = (List<PricingIndividualDTO>) planView.getExtras();
                if (pricingIndividualDTOS != null && pricingIndividualDTOS.size() > 1) {
                    showProgress(false);
                    BaselineApplication.instance.getConnector().checkPricingAvailability(pricingIndividualDTOS, new MultiPlanCallback(this, pcCallback, pricingIndividualDTOS));
                    return;
                } else if (pricingIndividualDTOS != null && pricingIndividualDTOS.size() == 1
                        && pricingIndividualDTOS.get(0).getCatalogSubscriptionId() != null
                        && BaselineApplication.instance.getConnector().getUserSubscription() != null
                        && !pricingIndividualDTOS.get(0).getCatalogSubscriptionId()
                        .equalsIgnoreCase(BaselineApplication.instance.getConnector().getUserSubscription().getCatalog_subscription_id())) {

                    if (AppFeatureConfig.isShowSinglePlanUpgrade2()) {
                        DialogHelper.showPricingDialog(getAttachedContext(), pricingIndividualDTOS, new ShuffleUpgradeDialog.ShuffleUpgradeListener() {
                            @Override
                            public void onConfirm(PricingIndividualDTO pricingIndividualDTO) {
                                individualSelected = true;
                                individualPricing = pricingIndividualDTO;
                                submitSelection(pricingIndividualDTO.getCatalogSubscriptionId(), true);
                                submitPurchase(pcCallback);
                            }

                            @Override
                            public void onCancel() {
                                reportSelection(CallerTunePlansFragment.this, null, false);
                            }
                        });
                        return;
                    } else {
                        // individualPricing is not set on this path, so submitPurchase reads the
                        // plan view's pricing when no plans are listed.
                        individualSelected = true;
                        submitSelection(pricingIndividualDTOS.get(0).getCatalogSubscriptionId(), true);

                    }
                }

            } catch (ClassCastException cce) {
                cce.printStackTrace();
            } catch (NullPointerException npe) {
                npe.printStackTrace();
            }
        }
        submitPurchase(pcCallback);
    }

    /**
     * Continue hides progress, binds the callback with the tune, and moves HomeActivity to its
     * profile tab, or sets the static flag for other hosts. Cancel only closes the dialog.
     */
    public final void showGiftSuggestionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getAttachedContext());

        builder.setMessage(getString(R.string.gift_suggestion_popup_message)).setCancelable(true).setPositiveButton(getString(R.string.gift_suggestion_popup_continue), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                showProgress(false);
                dialog.cancel();
                if (callback != null) {
                    callback.bind(CallerTunePlansFragment.this, ringBackTone);
                }
                if (getActivity() instanceof HomeActivity) {
                    ((HomeActivity) getActivity()).selectProfileTab();
                } else {
                    giftSuggestionPending = true;
                }
            }
        }).setNegativeButton(getString(R.string.gift_suggestion_popup_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Uses the single-argument bind, without the tune, unlike the other bind calls.
     */
    public final void notifyCallbackCreated() {
        if (callback != null) {
            callback.bind(this);
        }
    }

    /**
     * The label always follows isRbtActive. The enabled state changes here only for an active tune
     * after a user change; in other cases it stays as plan selection left it.
     */
    public final void updateSetButton() {
        if (!isAdded()) {
            return;
        }
        setButton.setText(getString(isRbtActive ? R.string.tune_update : R.string.set_small));
        if (isRbtActive && userChangedSelection) {

            boolean isSpecialCallerSwitchOn = specialCallersView.getSwitchStatus();
            boolean isAllCallerSwitchOn = allCallersView.getSwitchStatus();

            // This local boolean shadows the alreadySetContacts field, which is why the third
            // check reaches the map through this.
            boolean alreadySetContacts = AppUtils.hasCallingParty(playRules);

            if (isSpecialCallerSwitchOn && selectedContacts != null && selectedContacts.size() > 0) {
                // allow set if change is done to special callers and special contacts are selected in picker
                setButton.setEnabled(true);
            } else if (isSpecialCallerSwitchOn && !alreadySetContacts) {
                // if in selective mode and already set contacts do not exist
                setButton.setEnabled(true);
            } else if (isSpecialCallerSwitchOn && AppUtils.hasDisabledEntry(this.alreadySetContacts)) {
                // if in special contact mode and unset actions are selected
                setButton.setEnabled(true);
            } else if (isAllCallerSwitchOn && alreadySetContacts) {
                // if in all contact mode and contacts were set before
                setButton.setEnabled(true);
            } else {
                setButton.setEnabled(false);
            }
        }
    }

    /**
     * Shows the chip with the count from AppUtils only when it is positive; otherwise the chip is
     * hidden.
     */
    public final void updateContactCount() {
        if (!isAdded()) {
            return;
        }
        int count = AppUtils.countRecords(playRules, selectedContacts, alreadySetContacts);
        if (count > 0) {
            addMoreContactChip.setVisibility(View.VISIBLE);
            addMoreContactCount.setText(String.valueOf(count));
        } else {
            addMoreContactChip.setVisibility(View.GONE);
        }
    }

    /**
     * Builds alreadySetContacts first so the picker sees existing calling parties. Only the first
     * non-null selected contact is passed, matching single selection, and the extra is left out
     * when there is nothing to pass.
     */
    public final void openContactPicker() {
        buildAlreadySetContacts();
        Intent contactPickerIntent = new Intent(getAttachedContext(), ContactViewActivity.class);

        ContactViewActivity.ContactData contactData = null;
        if (selectedContacts != null && selectedContacts.size() > 0) {
            contactData = new ContactViewActivity.ContactData();
            for (ContactModelDTO item : selectedContacts.values()) {
                if (item != null) {
                    contactData.setSelectedContact(item);
                    break;
                }
            }
        }
        if (alreadySetContacts != null && alreadySetContacts.size() > 0) {
            if (contactData == null) {
                contactData = new ContactViewActivity.ContactData();
            }
            contactData.setAlreadySetContacts(alreadySetContacts);
        }

        if (contactData != null) {
            contactPickerIntent.putExtra("key:contact", contactData);
        }
        startActivityForResult(contactPickerIntent, 2000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2000) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                ContactViewActivity.ContactData contactData = (ContactViewActivity.ContactData) data.getSerializableExtra("key:contact");
                ContactModelDTO singleContact = contactData.getSelectedContact();
                if (singleContact != null) {
                    // A picked contact whose number already has a play rule is ignored, and the
                    // previous selection is kept.
                    if (!AppUtils.hasCallingPartyNumber(playRules, singleContact.getMobileNumber())) {
                        if (selectedContacts == null) {
                            selectedContacts = new HashMap<>();
                        }
                        selectedContacts.clear();
                        selectedContacts.put(singleContact.getMobileNumber(), singleContact);
                        selectedMobileNumbers.clear();
                        for (String key : selectedContacts.keySet()) {
                            selectedMobileNumbers.put(key, key);
                        }
                    }
                }
                if (contactData.getAlreadySetContacts() != null) {
                    alreadySetContacts = contactData.getAlreadySetContacts();
                }
            }
            // Reset the switch status according to the selected entries.
            if (!AppUtils.hasCallingParty(playRules)) {
                if ((selectedContacts == null || selectedContacts.size() <= 0) && !AppUtils.hasDisabledEntry(alreadySetContacts)) {
                    specialCallersView.switchOff();
                    allCallersView.switchOn();
                } else {
                    specialCallersView.switchOn();
                    allCallersView.switchOff();
                }
            } else {
                specialCallersView.switchOn();
                allCallersView.switchOff();
            }
            updateSetButton();
            updateContactCount();
            return;
        }
        // Any non-OK result or missing data hides progress; only request 0 also reports a cancel.
        if (resultCode != Activity.RESULT_OK || data == null) {
            if (requestCode == 0) {
                reportResult("online", "cancel");
            }
            showProgress(false);
            return;
        }
        switch (requestCode) {
            case 0:
                // handle cg, url returned
                if (data.hasExtra("cg_error") && "cg_error".equalsIgnoreCase(data.getStringExtra("cg_error"))) {
                    reportResult("online", "cg failure");
                    return;
                }
                // The return URL from the web view is exchanged for a result, and a "success"
                // message (ignoring case) is reported as "yes", any other as "no". The branching
                // that follows mirrors handlePurchaseResponse's no-consent case, without the
                // subscription check. On failure the callback is bound with the tune instead of
                // refreshed.
                String rURL = data.getStringExtra("cg_rurl");
                BaselineApplication.instance.getConnector().fetchConsentUrl(new ResultCallback<RUrlResponseDto>() {
                    @Override
                    public void onSuccess(RUrlResponseDto result) {
                        if (!isAdded()) {
                            return;
                        }
                        reportOnlineResult(CallerTunePlansFragment.this, "online", "success".equalsIgnoreCase(result.getMessage()) ? "yes" : "no");
                        showProgress(false);

                        if (planView != null && planView.getSelectedPlan() != null && planView.getSelectedPlan().isFamilyPlan()) {

                            fetchChildInfo();

                        } else if (AppFeatureConfig.isFamilyAndFriendsSupported2()) {

                            if (planView != null && planView.getSelectedPlan() != null && planView.getSelectedPlan().getPriceDTO().getClass_of_service().equalsIgnoreCase(FAMILY_AND_FRIENDS.FAMILY_PARENT.toString())) {
                                showGiftSuggestionDialog();
                                return;
                            }
                        }

                        if (callback != null) {
                            callback.refresh(CallerTunePlansFragment.this, ringBackTone);
                        }
                    }

                    @Override
                    public void onFailure(String errorMessage) {
                        if (!isAdded()) {
                            return;
                        }
                        showProgress(false);
                        showSecondSnackBar(AppSnackBar.Type.FAILURE, errorMessage);
                        if (callback != null) {
                            callback.bind(CallerTunePlansFragment.this, ringBackTone);
                        }
                    }
                }, rURL, null);
                break;
            // Request code 2 is accepted with no further action.
            case 2:
                break;
        }
    }

    /**
     * Built only once; later calls keep the existing map, including any changes from the picker.
     * Ids that are empty or "0" are skipped. With no play rules the field stays null.
     */
    public final void buildAlreadySetContacts() {
        if (alreadySetContacts == null) {
            if (playRules == null) {
                return;
            }
            alreadySetContacts = new HashMap<>();
            for (PlayRuleDTO playRuleDTO : playRules) {
                if (playRuleDTO == null) {
                    continue;
                }
                CallingParty callingParty = playRuleDTO.getCallingparty();
                if (callingParty == null) {
                    continue;
                }
                String id = callingParty.getId();
                if (!TextUtils.isEmpty(id) && !id.equals("0")) {
                    alreadySetContacts.put(id, true);
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (showcaseSheet != null) {
            showcaseSheet.stopPreview();
        }
    }

    /**
     * Sends the consent outcome to analytics along with the current mode, pricing and numbers.
     */
    public final void reportResult(String location, String result) {
        RingBackToneDTO trackDTO = planView.getRingBackToneDTO();
        DefaultAnalyticsTracker.getInstance().trackSecondConsent(callerSource, selectedMode, trackDTO, subscriptionPricing, individualPricing,
                selectedMobileNumbers, location, result);
    }

    /**
     * Logs a pricing-display event for this caller source with the given flow and event text.
     */
    public final void trackEvent(Object flow, String event) {
        DefaultAnalyticsTracker.getInstance().trackPricingDisplay(callerSource, flow, event);
    }

    public final boolean isConfirmationAllowed(ConfirmationType type, boolean isYesClicked) {
        boolean pricingstatus = BaselineApplication.instance.getConnector().isCallerChoiceSupported();
        boolean allow = true;
        // Cases follow the enum's declaration order, so reordering the constants of
        // ConfirmationType changes the result. Ordinal 0 allows. 1 denies a
        // "no" only when caller choice is supported. 2 allows only when caller choice is
        // unsupported. 3 always denies. Any other ordinal allows.
        switch (type.ordinal()) {
            case 0:
                break;
            case 1:
                if (!isYesClicked && pricingstatus) {
                    allow = false;
                }
                break;
            case 2:
                allow = !pricingstatus;
                break;
            case 3:
                allow = false;
                break;
        }
        return allow;
    }
}
