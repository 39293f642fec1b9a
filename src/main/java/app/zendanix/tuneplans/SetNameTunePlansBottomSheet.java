/*
 * A bottom sheet fragment that lets the user pick a pricing plan for a ringback tone, choose
 * between all callers and one picked contact, and then buy. setUpViews reads whether the tone is
 * already set and its play rules, then wires the switches and buttons. A family-role check calls
 * refreshPlanAndSubscribe, which clears the plans and asks the connector for status through a
 * DeactivateCallback, while loadTunePlans fills the list. The set button either deletes existing
 * play rules or calls checkExtrasAndPurchase, which may show upgrade pricing before
 * loadPurchaseCombo loads app utility data and hands off to handlePurchase,
 * purchaseWithConfirmation or purchasePayTm. The chosen pricing, callers, planRingBackTone and
 * purchaseCallback live in fields shared by these steps and by onActivityResult, so
 * loadPurchaseCombo must run before any payment or consent result arrives.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.util.StringStore;
import api.purchase.combo.ComboBillingResponse;
import app.image.circle.AppUtils;
import app.analytics.DefaultAnalyticsTracker;
import app.net.callback.FullCallback;
import app.net.callback.ResultCallback;
import app.tone.client.core.config.AppFeatureConfig;
import app.dialog.DialogHelper;
import app.ui.confirmation.PurchaseConfirmDialog.PurchaseConfirmListener;
import app.ui.confirmation.ShuffleUpgradeDialog;
import app.ui.base3.BaseFragment;
import app.ui.Binder;
import app.ui.FlagListener;
import app.image.circle.AppState;
import app.ui.preview.PlanCheckItem;

import com.vallevel.baseline.http.api_action.dtos.AppUtilityDTO;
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
import com.vallevel.rbt.baseline.activities.PayTMGetPaymentWebActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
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
import java.util.Set;

public class SetNameTunePlansBottomSheet extends BaseFragment {

  public static final String TAG = SetNameTunePlansBottomSheet.class.getSimpleName();

  public PlanViewLayout planView;
  public AppCompatTextView trackText;
  public AppCompatTextView artistText;
  public AppCompatTextView setButton;
  public Chip addMoreChip;
  public AppCompatTextView addMoreCountText;
  public LabeledView allCallersView;
  public LabeledView specialCallersView;
  public LinearLayout callerChoiceLayout;
  public TextView playForAllCallersInfo;

  /**
   * Read from the arguments and passed to every analytics call and to loadAppUtilityForPurchase.
   */
  public String callerSource;
  /**
   * Set from the app utility in the purchase paths and read by sendEventWithPlan, so consent
   * events carry the network type seen at purchase time.
   */
  public String networkType;

  /**
   * Keyed by mobile number. A picker result clears the map before putting its contact in, so it
   * holds at most one picked contact.
   */
  public Map<String, ContactModelDTO> contactsMap;

  /**
   * loadPurchaseCombo sets one of these two pricings for the purchase: the plan's subscription
   * pricing when plans are listed, otherwise the individual pricing.
   */
  public PricingSubscriptionDTO selectedSubscriptionPricing = null;
  public PricingIndividualDTO individualPricing = null;

  /**
   * True when the tone's id is in the connector's priority list. It switches the button to the
   * update label and lets the set click delete play rules.
   */
  public boolean isTuneSet;
  /**
   * Passed as newContext to shouldConfirm. Each set click resets it, and only the upgrade paths
   * set it to true.
   */
  public boolean needsConfirmation = false;
  /**
   * Turned on only by the family role's enabled callback and never turned off. It makes
   * loadTunePlans add a gift plan first.
   */
  public boolean giftMode = false;
  /**
   * updateSetButtonState recomputes the enabled state for a set tune only after this becomes true
   * through a switch change or the add-more chip.
   */
  public boolean contactsChanged;
  public String purchaseDescription = null;

  public ProgressDialog progressDialog;
  /**
   * Maps each mobile number to itself. It is rebuilt from contactsMap by loadPurchaseCombo and by
   * the picker result, and it stays empty when all callers are chosen.
   */
  public Map<String, String> selectedCallers = new HashMap<>();
  /**
   * Maps a calling party id to a flag. buildAlreadySetContacts fills it from play rules only while
   * it is null, and a picker result may replace it.
   */
  public Map<String, Boolean> alreadySetContacts;

  public RingBackToneDTO ringBackTone;
  public Binder<BaseFragment, RingBackToneDTO> listener;

  /**
   * Stored by loadPurchaseCombo so that purchasePayTm, showPayTmConfirm and completePurchase can
   * finish the purchase after activity results with the same callback.
   */
  public ResultCallback<PurchaseComboResponseDTO> purchaseCallback;
  /**
   * A snapshot of planView's tone, taken when a purchase starts and again when a payment result
   * arrives. completePurchase uses it.
   */
  public RingBackToneDTO planRingBackTone;
  public List<PlayRuleDTO> playRules;

  public PlanViewLayout.OnPlanSelectListener planSelectListener = this::onPlanSelected;

  public View.OnClickListener setClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      // Only clicks on the set button go further, because this listener object could be attached
      // to other views.
      if (v.getId() != setButton.getId()) {
        return;
      }

      // Resets the result of any earlier upgrade choice, so checkExtrasAndPurchase starts from the
      // planView pricing without forced confirmation.
      individualPricing = null;
      needsConfirmation = false;

      // When true, existing play rules are deleted before the purchase. It can only be true for a
      // tune that is already set.
      boolean fetchSongs = isTuneSet;
      boolean hasCheckoutFlow = true;

      // cl means existing play rules name a calling party, and cd means alreadySetContacts has a
      // disabled entry. Both are false for a tune that is not set.
      boolean cl = isTuneSet && AppUtils.hasCallingParty(playRules);
      boolean cd = isTuneSet && AppUtils.hasDisabledEntry(alreadySetContacts);

      // Only two branches change the defaults. Disabled entries alone clear hasCheckoutFlow, and
      // the final branch skips deletion. For example, a set tune with the all-callers switch on
      // and no calling party falls to the final branch, so fetchSongs becomes false and the click
      // goes straight to checkExtrasAndPurchase. With special callers on, a calling party and a
      // disabled entry but no picked contact, the click deletes rules without checkout.
      if (!isTuneSet) {
        // tune not set: straight to checkout
      } else if (allCallersView.getSwitchStatus() && cl) {
        // all callers chosen while special callers are set
      } else if (specialCallersView.getSwitchStatus() && !cl
        && contactsMap != null && contactsMap.size() > 0) {
        // user has selected specific callers
      } else if (specialCallersView.getSwitchStatus() && contactsMap != null
        && contactsMap.size() > 0 && cd) {
        // contacts selected along with disabled entries
      } else if (specialCallersView.getSwitchStatus() && cl && contactsMap != null
        && contactsMap.size() > 0 && cd) {
        // special callers already set, new contacts selected
      } else if (specialCallersView.getSwitchStatus() && cl && cd) {
        // only disabled entries changed: update without checkout
        hasCheckoutFlow = false;
      } else if (specialCallersView.getSwitchStatus() && !cl) {
        // special callers chosen for the first time
      } else {
        // play rules stay as they are: straight to checkout
        fetchSongs = false;
      }

      if (fetchSongs) {
        // SetPlanCallback takes the deletion result along with hasCheckoutFlow, which is false
        // only in the branch for disabled entries alone.
        SetPlanCallback callback = new SetPlanCallback(
          SetNameTunePlansBottomSheet.this, hasCheckoutFlow
        );

        showProgress(true);
        ArrayList<String> contacts = new ArrayList<>();

        // When any disabled entries exist, only rules whose calling party id is among them are
        // deleted. Otherwise every non-null rule is deleted. For example, rules for parties A and
        // B with only A disabled give a list holding just A's rule id.
        Map<String, Boolean> filterMap = AppUtils.getDisabledEntries(alreadySetContacts);
        boolean filter = filterMap.size() > 0;

        if (playRules != null) {
          for (PlayRuleDTO playRule : playRules) {
            if (playRule == null) {
              continue;
            }
            if (filter) {
              CallingParty callingParty = playRule.getCallingparty();
              if (callingParty != null && filterMap.containsKey(callingParty.getId())) {
                contacts.add(playRule.getId());
              }
            } else {
              contacts.add(playRule.getId());
            }
          }
        }

        // The id list is empty when playRules is null, and the call is still made with the
        // callback.
        BaselineApplication.instance.getConnector().deletePlayRules(contacts, callback);
      } else {
        // No rules are deleted on this path, and PurchaseComboRetryCallback receives the purchase
        // result.
        checkExtrasAndPurchase(new PurchaseComboRetryCallback(SetNameTunePlansBottomSheet.this));
      }
    }
  };

  /**
   * View listener to do set actions
   */
  public LabeledView.OnSwitchChangeListener labeledViewListener = new LabeledView.OnSwitchChangeListener() {
    @Override
    public void onLabelClick(LabeledView view) {
    }

    @Override
    public void onSwitchChanged(LabeledView view, boolean isChecked) {

      // This lets updateSetButtonState re-evaluate the button for a tune that is already set.
      contactsChanged = true;

      // The two switches act as a pair. Turning all callers on turns special callers off, and
      // turning all callers off turns it straight back on, so leaving all callers is only possible
      // through the special callers switch.
      if (view.getId() == allCallersView.getId()) {
        if (isChecked) {
          specialCallersView.switchOff();
        } else {
          allCallersView.switchOn();
        }
      } else if (view.getId() == specialCallersView.getId()) {
        // pc counts calling parties in the existing rules and cc counts picked contacts. The
        // picker opens when both are zero, or when rules have parties but nothing new is picked.
        // For example, pc=2 and cc=0 opens it, while pc=0 and cc=1 does not.
        int pc = AppUtils.countCallingParties(playRules);
        int cc = contactsMap != null ? contactsMap.size() : 0;
        int totalCount = pc + cc;
        if (isChecked) {
          allCallersView.switchOff();

          if (totalCount == 0 || (pc > 0 && cc == 0)) {
            openContactPicker();
          }
        } else {
          allCallersView.switchOn();
        }
      }
      updateSetButtonState();
      updateAddMoreBadge();
    }
  };

  /**
   * These static wrappers let other classes in the package drive this fragment's instance methods
   * and fields.
   */
  public static void sendConsentEvent(SetNameTunePlansBottomSheet fragment, String type,
     String result) {
    fragment.sendEventWithPlan(type, result);
  }

  public static void startLoadingPlans(SetNameTunePlansBottomSheet fragment) {
    fragment.loadTunePlans();
  }

  public static AppCompatTextView getSetButton(SetNameTunePlansBottomSheet fragment) {
    return fragment.setButton;
  }

  /**
   * The argument keys must match the ones initArguments reads. setUpViews reads ringBackTone
   * straight away, so the tone has to be supplied here.
   */
  public static SetNameTunePlansBottomSheet newInstance(
     String callerSource, RingBackToneDTO ringBackTone) {

    SetNameTunePlansBottomSheet fragment = new SetNameTunePlansBottomSheet();
    Bundle args = new Bundle();
    args.putString("key:intent-caller-source", callerSource);
    args.putSerializable("key:data-item", ringBackTone);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void bindViews(View view) {
    artistText = view.findViewById(R.id.tv_artist_bottom_sheet);
    trackText = view.findViewById(R.id.tv_track_bottom_sheet);
    planView = view.findViewById(R.id.layout_plan);
    setButton = view.findViewById(R.id.tv_set_bottom_sheet);
    addMoreChip = view.findViewById(R.id.chip_add_more_contact_root_set_action);
    addMoreCountText = view.findViewById(R.id.tv_add_more_contact_root_set_action);
    allCallersView = view.findViewById(R.id.all_callers_labeled_view);
    specialCallersView = view.findViewById(R.id.special_callers_labeled_view);
    callerChoiceLayout = view.findViewById(R.id.caller_choice_layout);
    playForAllCallersInfo = view.findViewById(R.id.play_for_all_callers_info);
  }

  @Override
  public void initData() {
    contactsMap = new HashMap<>();
  }

  @Override
  public void initArguments(Bundle args) {
    // With null arguments, callerSource and ringBackTone keep their defaults.
    if (args != null) {
      callerSource = args.getString("key:intent-caller-source", null);
      ringBackTone = (RingBackToneDTO) args.getSerializable("key:data-item");
    }
  }

  @Override
  public void initView(View view) {
    setUpViews();
  }

  public SetNameTunePlansBottomSheet setListener(Binder<BaseFragment, RingBackToneDTO> listener) {
    this.listener = listener;
    return this;
  }

  @Override
  public String createPageTag() {
    return SetNameTunePlansBottomSheet.class.getSimpleName();
  }

  @Override
  public int getLayoutId() {
    return R.layout.fragment_set_name_tune_plans_bs;
  }

  public void setUpViews() {
    // Logged-out users get only the all-callers info text, with no caller choice.
    if (BaselineApplication.instance.getConnector().isUserLoggedIn()) {
      callerChoiceLayout.setVisibility(View.VISIBLE);
      playForAllCallersInfo.setVisibility(View.GONE);
    } else {
      callerChoiceLayout.setVisibility(View.GONE);
      playForAllCallersInfo.setVisibility(View.VISIBLE);
    }

    if (!AppFeatureConfig.isSpecialCallerSupported2()) {
      specialCallersView.setVisibility(View.GONE);
    }

    // The tone counts as set when its id is in the connector's priority list. Only then are its
    // play rules loaded, and the other caller logic reads them.
    isTuneSet = BaselineApplication.instance.getConnector().isInPriorityList(ringBackTone.getId());
    if (isTuneSet) {
      setButton.setEnabled(false);
      playRules = BaselineApplication.instance.getConnector().getPlayRules(ringBackTone.getId());
    }

    allCallersView.setListener(labeledViewListener);
    specialCallersView.setListener(labeledViewListener);
    addMoreChip.setOnChipClickListener(v -> {
      contactsChanged = true;
      openContactPicker();
    });

    // The button stays disabled until a plan is checked, an individual plan allows subscribing, or
    // a caller change enables it.
    setButton.setEnabled(false);
    addMoreChip.setVisibility(View.GONE);
    planView.setOnPlanSelectListener(planSelectListener);
    setButton.setOnClickListener(setClickListener);

    // The starting switch state mirrors the existing rules. Any calling party id turns special
    // callers on, and anything else leaves all callers on.
    if (isTuneSet) {
      List<String> cps =  AppUtils.getCallingPartyIds(playRules);
      if (cps != null && cps.size() > 0) {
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

    artistText.setText(ringBackTone.getPrimaryArtistName());
    trackText.setText(ringBackTone.getTrackName());

    // Each family-role callback reloads the plans, and only the enabled callback also turns on
    // gift mode.
    BaselineApplication.instance.getConnector().checkFamilyRole(new FlagListener() {
      @Override
      public void onEnabledChanged(boolean b) {
        giftMode = true;
        refreshPlanAndSubscribe(SetNameTunePlansBottomSheet.this);
      }

      @Override
      public void onVisibilityChanged(boolean b) {
        refreshPlanAndSubscribe(SetNameTunePlansBottomSheet.this);
      }

      @Override
      public void onSelectionChanged(boolean b) {
        refreshPlanAndSubscribe(SetNameTunePlansBottomSheet.this);
      }
    });
  }

  public static void refreshPlanAndSubscribe(SetNameTunePlansBottomSheet view) {
    // Clearing first keeps plans from an earlier load from staying in the list when it is filled
    // again.
    view.planView.clearPlans();
    BaselineApplication.instance.getConnector().markStatusTrue(new DeactivateCallback(view));
  }

  public final void loadTunePlans() {
    BaselineApplication.instance.getConnector().fetchRingbackById(ringBackTone.getId(), true,
       new FullCallback() {
         @Override
         public void onSuccess(Object data) {
           RingBackToneDTO responseDTO = (RingBackToneDTO) data;
           // The result is dropped if the fragment has been detached, because the views and
           // attachedContext used below belong to it.
           if (SetNameTunePlansBottomSheet.this.isAdded()) {
             responseDTO.migrate(ringBackTone);
             planView.setRingBackToneDTO(responseDTO);

             List<PricingSubscriptionDTO> pricingList = responseDTO.getPricingSubscriptionDTOS();
             if (pricingList != null && pricingList.size() > 0) {

               // The gift item is added before the other plans, so it is checked when it is the
               // first plan. Its parent reference and catalog subscription come from the
               // connector's child info.
               if (giftMode) {
                 PlanCheckItem gift =
                   new PlanCheckItem(SetNameTunePlansBottomSheet.this.attachedContext);
                 gift.setGift(true);
                 gift.setParentRefId(BaselineApplication.instance
                   .getConnector().getChildInfo().getParentId());
                 planView.addPlan(gift, BaselineApplication.instance.getConnector()
                   .getChildInfo().getCatalogSubscription());

                 if (planView.getPlanCount() == 1) {
                   gift.setChecked(true);
                 }
               }

               // Only pricings with a retail amount are added. The item that brings the count to
               // one is checked by default. When a gift plan is already present the count passes
               // one, so the gift stays the default.
               for (PricingSubscriptionDTO pricing : pricingList) {
                 PlanCheckItem checkItem =
                   new PlanCheckItem(SetNameTunePlansBottomSheet.this.attachedContext);
                 if (pricing.getRetail_priceObject() != null
                   && pricing.getRetail_priceObject().getAmount() != null) {
                   planView.addPlan(checkItem, pricing);
                 }

                 if (planView.getPlanCount() == 1) {
                   checkItem.setChecked(true);
                 }
               }
             } else {
               // With no subscription plans, the first individual pricing is shown and the whole
               // list is kept as extras for checkExtrasAndPurchase. For a tune that is not set,
               // the button follows whether that plan can be subscribed.
               List<PricingIndividualDTO> pricingIndividualDTOS =
                 responseDTO.getPricingIndividualDTOS();
               if (pricingIndividualDTOS != null && pricingIndividualDTOS.size() > 0) {
                 boolean canSubscribe =
                   planView.addIndividualPlan(pricingIndividualDTOS.get(0));
                 planView.setExtras(pricingIndividualDTOS);
                 if (!isTuneSet) {
                   setButton.setEnabled(canSubscribe);
                 }
               } else {
                 planView.showMessage(getString(R.string.msg_empty_plan));
               }
             }

             // These steps run after the plan list is built, so the caller state, button, badge
             // and listener all see the loaded plans. The pricing display is then recorded.
             buildAlreadySetContacts();
             updateSetButtonState();
             updateAddMoreBadge();
             notifyListenerSelected(SetNameTunePlansBottomSheet.this);

             sendRecordEvent(SetNameTunePlansBottomSheet.this, responseDTO, null);
           }
         }

         @Override
         public void onWarning(String failedMsg) {
           // A warning only shows the message, while a failure also records a pricing display
           // event with the error.
           handleLoadError(SetNameTunePlansBottomSheet.this, failedMsg, false);
         }

         @Override
         public void onFailure(String failedMsg) {
           handleLoadError(SetNameTunePlansBottomSheet.this, failedMsg, true);
         }
       });
  }

  public final void openContactPicker() {
    // Makes sure the already-set map exists before it goes to the picker.
    buildAlreadySetContacts();
    Intent pickIntent = new Intent(getHostActivity(), ContactViewActivity.class);
    ContactViewActivity.ContactData contactData = null;

    // Only the first non-null contact is passed as preselected, which matches the single contact
    // kept in contactsMap.
    if (contactsMap != null && contactsMap.size() > 0) {
      contactData = new ContactViewActivity.ContactData();
      for (ContactModelDTO contact : contactsMap.values()) {
        if (contact != null) {
          contactData.setSelectedContact(contact);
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
      pickIntent.putExtra("key:contact", contactData);
    }
    // Request code 2000 is matched in onActivityResult to handle the picked contact.
    startActivityForResult(pickIntent, 2000);
  }

  public final void loadPurchaseCombo(ResultCallback<PurchaseComboResponseDTO> callback) {
    // Kept for the purchase paths that finish later, after activity results.
    purchaseCallback = callback;

    showProgress(true);
    planRingBackTone = planView.getRingBackToneDTO();
    selectedSubscriptionPricing = null;
    // With no listed plans, individual pricing is used, keeping one chosen in an upgrade dialog
    // and otherwise taking planView's. With listed plans, the selected plan's pricing is used.
    if (planView.getPlanCount() == 0) {
      if (individualPricing == null) {
        individualPricing = planView.getPricingIndividualDTO();
      }
    } else {
      selectedSubscriptionPricing = planView.getSelectedPlan().getPriceDTO();
    }
    // The callers are rebuilt on each purchase and filled only while special callers is on, so all
    // callers sends an empty map.
    selectedCallers.clear();

    if (specialCallersView.getSwitchStatus() && contactsMap != null) {
      for (ContactModelDTO contactModelDTO : contactsMap.values()) {
        selectedCallers.put(contactModelDTO.getMobileNumber(), contactModelDTO.getMobileNumber());
      }
    }
    // This runs once the app utility has loaded. It stores the utility on the connector, starts
    // the auto purchase (the gift version with the parent reference), and then chooses between
    // PayTM and a direct purchase.
    ResultCallback<AppUtilityDTO> cb = new ResultCallback<AppUtilityDTO>() {
      @Override
      public void onSuccess(AppUtilityDTO appUtilityDTO) {
        if (SetNameTunePlansBottomSheet.this.isAdded()) {
          BaselineApplication.instance.getConnector().appUtility = appUtilityDTO;
          RingBackToneDTO rbt = planRingBackTone;
          PricingSubscriptionDTO plan = selectedSubscriptionPricing;
          PricingIndividualDTO ind = individualPricing;
          Map<String, String> contacts = selectedCallers;

          if (planView.getSelectedPlan() == null || !planView.getSelectedPlan().isGift()) {
            BaselineApplication.instance.getConnector().autoPurchaseRingback(rbt, plan, ind, contacts);
          } else {
            BaselineApplication.instance.getConnector()
               .autoPurchaseRingbackForParent(rbt, plan, ind, contacts,
               planView.getSelectedPlan().getParentRefId());
          }

          // PayTM is used only when the feature is on and the connector reports that this tone and
          // pricing need a purchase plan.
          boolean reqConsent = BaselineApplication.instance.getConnector()
             .hasPurchasePlan(planRingBackTone.getId(),
                selectedSubscriptionPricing, individualPricing);
          if (AppFeatureConfig.isPayTMSupported2() && reqConsent) {
            purchasePayTm(planRingBackTone);
          } else {
            // Gift plans go through purchaseTune to purchaseWithConfirmation, and all others go to
            // handlePurchase.
            if (planView.getSelectedPlan() == null || !planView.getSelectedPlan().isGift()) {
              handlePurchase(planRingBackTone, selectedSubscriptionPricing,
                 individualPricing, selectedCallers, null, callback);
            } else {
              purchaseTune(SetNameTunePlansBottomSheet.this,
                 planRingBackTone, selectedSubscriptionPricing,
                 individualPricing, selectedCallers, null,
                 planView.getSelectedPlan().getParentRefId(), callback);
            }
          }
        }
      }

      @Override
      public void onFailure(String status) {
        // Failures are shown only while the fragment is attached.
        if (SetNameTunePlansBottomSheet.this.isAdded()) {
          showFailure(SetNameTunePlansBottomSheet.this, status);
        }
      }
    };

    BaselineApplication.instance.getConnector().loadAppUtilityForPurchase(callerSource,
       planRingBackTone, selectedSubscriptionPricing, individualPricing, selectedCallers, cb);
  }

  public final void purchaseWithConfirmation(RingBackToneDTO ringBackToneDTO,
      PricingSubscriptionDTO pricingSubscriptionDTO,
      PricingIndividualDTO pricingIndividualDTO, Map<String, String> contacts,
      final Map<String, String> extraParams, ResultCallback<PurchaseComboResponseDTO> callback) {
    // Any exception while reading the child's catalog subscription, such as missing child info,
    // leaves an empty description.
    try {
      purchaseDescription = BaselineApplication.instance.getConnector()
      .getChildInfo().getCatalogSubscription().getDescription();
    } catch (Exception e) {
      purchaseDescription = "";
    }

    final AppUtilityDTO appUtilityDTO = BaselineApplication.instance.getConnector().getAppUtility();
    networkType = appUtilityDTO.getNetworkType();

    // A network type of "opt_network", in any case, selects the opt confirmation type, and any
    // other value selects the non-opt type.
    ConfirmationType reqType = networkType.equalsIgnoreCase("opt_network")
       ? BaselineApplication.instance.getConnector().getOptConfirmationType()
       : BaselineApplication.instance.getConnector().getNonOptConfirmationType();

    // When confirmation is needed, RingBackConfirmListener receives everything needed to buy
    // later, and the return stops an immediate purchase.
    if (shouldConfirm(reqType, needsConfirmation)) {
      showProgress(false);

      DialogHelper.showSelectionDialog(getHostActivity(), purchaseDescription, new
        RingBackConfirmListener(
        this, appUtilityDTO, ringBackToneDTO, pricingSubscriptionDTO, pricingIndividualDTO,
        contacts, extraParams, callback
      ));
      return;
    }

    // Without confirmation, the purchase is made for the parent using the selected plan's parent
    // reference.
    BaselineApplication.instance.getConnector().purchaseRingbackForParent(ringBackToneDTO,
       pricingSubscriptionDTO, pricingIndividualDTO, contacts, extraParams,
       planView.getSelectedPlan().getParentRefId(), callback);
  }

  public final void showGiftSuggestionDialog() {
    final AlertDialog.Builder builder = new AlertDialog.Builder(getHostActivity());
    builder.setMessage(getString(R.string.gift_suggestion_popup_message))
    .setCancelable(true)
    .setPositiveButton(
      getString(R.string.gift_suggestion_popup_continue),
      new DialogInterface.OnClickListener() {
        // Continue hides progress and binds the listener. Outside HomeActivity no profile tab can
        // be selected here, so a static flag in CallerTunePlansFragment2 is set instead.
        public void onClick(final DialogInterface dialog, final int id) {
          SetNameTunePlansBottomSheet.this.showProgress(false);
          dialog.cancel();

          if (listener != null) {
            listener.bind(SetNameTunePlansBottomSheet.this, ringBackTone);
          }

          if (getActivity() instanceof HomeActivity) {
            ((HomeActivity) getActivity()).selectProfileTab();
          } else {
            CallerTunePlansFragment2.returnToHome = true;
          }
        }
      })
    .setNegativeButton(
      getString(R.string.gift_suggestion_popup_cancel),
      new DialogInterface.OnClickListener() {
        public void onClick(final DialogInterface dialog, final int id) {
          dialog.cancel();
        }
      });
    final AlertDialog alert = builder.create();
    alert.show();
  }

  public final void purchasePayTm(final RingBackToneDTO ringBackToneDTO) {
    // Billing info is requested for the pricing and callers stored by loadPurchaseCombo, and every
    // purchase here finishes with purchaseCallback.
    BaselineApplication.instance.getConnector().requestRingbackBillingInfo(
      ringBackToneDTO, selectedSubscriptionPricing,
      individualPricing,
      selectedCallers, new ResultCallback() {
      @Override
      public void onSuccess(Object pricing) {
        ComboBillingResponse billingResponse = (ComboBillingResponse) pricing;
        // Without billing types, or below without a third-party URL, there is no payment page to
        // open, so the purchase goes ahead directly through the gift or normal path.
        if (billingResponse == null || billingResponse.getBillingTypes() == null) {
          if (planView.getSelectedPlan() != null && planView.getSelectedPlan().isGift()) {
            purchaseTune(SetNameTunePlansBottomSheet.this,
              ringBackToneDTO, selectedSubscriptionPricing,
              individualPricing, selectedCallers, null,
              planView.getSelectedPlan().getParentRefId(), purchaseCallback);
          } else {
            handlePurchase(ringBackToneDTO, selectedSubscriptionPricing,
              individualPricing, selectedCallers, null, purchaseCallback);
          }
          return;
        }
        String thirdPartyURL = billingResponse.getBillingTypes().getThirdPartyUrl();
        String returnURL = billingResponse.getBillingTypes().getReturnUrl();
        if (thirdPartyURL == null || thirdPartyURL.isEmpty()) {
          if (planView.getSelectedPlan() != null && planView.getSelectedPlan().isGift()) {
             purchaseTune(SetNameTunePlansBottomSheet.this,
               ringBackToneDTO, selectedSubscriptionPricing,
               individualPricing, selectedCallers, null,
               planView.getSelectedPlan().getParentRefId(), purchaseCallback);
           } else {
             handlePurchase(ringBackToneDTO, selectedSubscriptionPricing,
               individualPricing, selectedCallers, null, purchaseCallback);
           }
          return;
        }
        Intent intent = new Intent(getHostActivity(), PayTMGetPaymentWebActivity.class);
        intent.putExtra("third_party_url", thirdPartyURL);
        intent.putExtra("return_url", returnURL);
        // Request code 0 is also used by the consent web view. onActivityResult checks result code
        // 1999 before any request code, so a payment result carrying that code is handled in its
        // own branch.
        startActivityForResult(intent, 0);
      }

      @Override
      public void onFailure(String status) {
        // On failure, progress is hidden and an action dialog with a ForbiddenCallback shows the
        // status.
        AppState.log();
        showProgress(false);
        DialogHelper.showActionDialog(getHostActivity(), status, new ForbiddenCallback(
           SetNameTunePlansBottomSheet.this));
      }
    });
  }

  public final void sendEvent(String offer, boolean isRenew) {
    UserSubscriptionDTO userSubscriptionDTO = BaselineApplication.instance
       .getConnector().getUserSubscription();
    final RingBackToneDTO ringBackToneDTO = planView.getRingBackToneDTO();
    // preCohort is the user's current catalog subscription id, or null without a subscription.
    // offer is the id being moved to.
    String preCohort = userSubscriptionDTO != null ? userSubscriptionDTO.getCatalog_subscription_id()
       : null;
    DefaultAnalyticsTracker.getInstance().trackPlanUpgrade(callerSource, ringBackToneDTO,
       selectedSubscriptionPricing, individualPricing, selectedCallers, preCohort, offer, isRenew);
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Result code 1999 is checked before any request code, so it takes precedence over the picker
    // and consent branches. Null data in this branch does nothing.
    if (resultCode == 1999) {
      Map<String, String> fields = null;
      if (data != null) {
        fields = new HashMap<>();
        String redirectURL = data.getStringExtra("paytm_cg_rurl");
        // Refreshed here because completePurchase and showPayTmConfirm purchase with
        // planRingBackTone.
        planRingBackTone = planView.getRingBackToneDTO();

        // A missing redirect URL shows the failure confirmation with empty fields, and continuing
        // still completes a PayTM purchase.
        if (redirectURL == null || redirectURL.isEmpty()) {
          showPayTmConfirm(getString(R.string.paytm_failed_message), fields);
          return;
        }
        // Every query parameter of the redirect URL is copied into fields, which are passed as
        // extra parameters to the purchase.
        Uri uri = Uri.parse(redirectURL);
        Set<String> keys = uri.getQueryParameterNames();
        for (String key : keys) {
          String value = uri.getQueryParameter(key);
          fields.put(key, value);
        }

        // Status SUCCESS completes as PAY_TM for WALLET and as OPERATOR for any other type. For a
        // non-success WALLET payment, PENDING shows the pending dialog and anything else shows the
        // failure confirmation. A non-WALLET payment completes as OPERATOR whatever the status.
        // For example, paymentstatus=FAILED with paymenttype=CARD completes as OPERATOR.
        String paymentStatus = fields.get("paymentstatus");
        String paymentType = fields.get("paymenttype");
        if (paymentStatus != null && paymentStatus.equalsIgnoreCase("SUCCESS")) {
          if (paymentType != null && paymentType.equalsIgnoreCase("WALLET")) {
            completePurchase(PurchaseMode.PAY_TM, fields);
          } else {
            completePurchase(PurchaseMode.OPERATOR, fields);
          }
        } else {
          if (paymentType != null && paymentType.equalsIgnoreCase("WALLET")) {
            if (paymentStatus != null && paymentStatus.equalsIgnoreCase("PENDING")) {
              DialogHelper.showActionDialog(getHostActivity(), getString(R.string.paytm_pending_message),
                 new ForbiddenCallback(this));
            } else {
              showPayTmConfirm(getString(R.string.paytm_failed_message), fields);
            }
          } else {
            completePurchase(PurchaseMode.OPERATOR, fields);
          }
        }
      }
    } else if (requestCode == 2000) {

      // A picked contact replaces the current one and the selected callers, unless it is already a
      // calling party in the existing rules.
      if (resultCode == Activity.RESULT_OK && data != null) {
        ContactViewActivity.ContactData contactData = (ContactViewActivity.ContactData)
           data.getSerializableExtra("key:contact");
        ContactModelDTO contactModelDTO = contactData.getSelectedContact();
        if (contactModelDTO != null
           && !AppUtils.containsCallingParty(playRules, contactModelDTO.getMobileNumber())) {
          if (contactsMap == null) {
            contactsMap = new HashMap<>();
          }
          contactsMap.clear();
          contactsMap.put(contactModelDTO.getMobileNumber(), contactModelDTO);
          selectedCallers.clear();

          for (String mobile : contactsMap.keySet()) {
            selectedCallers.put(mobile, mobile);
          }
        }
        // The picker's already-set map replaces this fragment's map only when the picker returns
        // one.
        if (contactData.getAlreadySetContacts() != null) {
          alreadySetContacts = contactData.getAlreadySetContacts();
        }
      }

      // without calling parties, contacts or disabled entries, play for all callers
      if (AppUtils.hasCallingParty(playRules) ||
         (contactsMap != null && contactsMap.size() > 0) || AppUtils.hasDisabledEntry(
            alreadySetContacts)) {
        specialCallersView.switchOn();
        allCallersView.switchOff();
      } else {
        specialCallersView.switchOff();
        allCallersView.switchOn();
      }
      // The button and badge are updated even when the picker was cancelled, because the switch
      // state above is always set again.
      updateSetButtonState();
      updateAddMoreBadge();

    } else if (resultCode == Activity.RESULT_OK && data != null) {
      // Request code 0 with RESULT_OK is the consent web view result.
      if (requestCode == 0) {
        // A cg_error extra equal to "cg_error" records a failed consent and stops here.
        if (data.hasExtra("cg_error")
          && "cg_error".equalsIgnoreCase(data.getStringExtra("cg_error"))) {
          sendEventWithPlan("online", "cg failure");
          return;
        }

        // The consent screen's return URL is sent to fetchConsentUrl, and the success message
        // decides the recorded outcome.
        String cgRURL = data.getStringExtra("cg_rurl");
        BaselineApplication.instance.getConnector().fetchConsentUrl(new ResultCallback<RUrlResponseDto>() {
          @Override
          public void onSuccess(RUrlResponseDto rUrlResponseDto) {
            if (SetNameTunePlansBottomSheet.this.isAdded()) {
              sendEventWithPlan("online",
                 "success".equalsIgnoreCase(rUrlResponseDto.getMessage()) ? "yes" : "no");
              showProgress(false);

              // a gift plan fetches the child info
              if (planView != null && planView.getSelectedPlan() != null
                  && planView.getSelectedPlan().isGift()) {
                fetchChildInfo();
              } else if (AppFeatureConfig.isFamilyAndFriendsSupported2()
                && planView != null && planView.getSelectedPlan() != null &&
                planView.getSelectedPlan().getPriceDTO().getClass_of_service()
                  .equalsIgnoreCase(FAMILY_AND_FRIENDS.FAMILY_PARENT
                    .toString())) {

                // The return skips the listener refresh, and the gift suggestion dialog's continue
                // button binds the listener instead.
                showGiftSuggestionDialog();
                return;
              }

              // This is reached after a gift plan's child info request and for every plan that is
              // not FAMILY_PARENT.
              if (listener != null) {
                listener.refresh(SetNameTunePlansBottomSheet.this, ringBackTone);
              }
            }
          }

          @Override
          public void onFailure(String failedMessage) {
            if (!SetNameTunePlansBottomSheet.this.isAdded()) {
              return;
            }
            showProgress(false);
            showSecondSnackBar(AppSnackBar.Type.FAILURE, failedMessage);

            // A failure binds the listener instead of refreshing it.
            if (listener != null) {
              listener.bind(SetNameTunePlansBottomSheet.this, ringBackTone);
            }
          }
        }, cgRURL, null);
      }
    } else {
      // A cancelled or failed result records a cancel only for the consent or payment request.
      // Progress is hidden for every request.
      if (requestCode == 0) {
        sendEventWithPlan("online", "cancel");
      }
      showProgress(false);
    }
  }

  public final void fetchChildInfo() {
    ResultCallback callback = new ResultCallback<GetChildInfoResponseDTO>() {
      @Override
      public void onSuccess(GetChildInfoResponseDTO responseDTO) {
        SetNameTunePlansBottomSheet.this.isAdded();
      }

      @Override
      public void onFailure(String s) {
        if (!SetNameTunePlansBottomSheet.this.isAdded()) {
        }
      }
    };

    BaselineApplication.instance.getConnector().fetchChildInfo(callback);
  }

  /**
   * Both notify methods use the single-argument bind after plans load or fail. Purchase outcomes
   * use bind or refresh with the tone instead.
   */
  public static void notifyListenerSelected(SetNameTunePlansBottomSheet fragment) {
    Binder<BaseFragment, RingBackToneDTO> listener = fragment.listener;
    if (listener != null) {
      listener.bind(fragment);
    }
  }

  public final void notifyListener() {
    if (listener != null) {
      listener.bind(SetNameTunePlansBottomSheet.this);
    }
  }

  public final void updateAddMoreBadge() {
    if (!isAdded()) {
      return;
    }
    // countRecords combines the rules, picked contacts and already-set map. The chip, which is the
    // way to pick more contacts, appears only when the count is above zero.
    int count = AppUtils.countRecords(
       playRules, contactsMap, alreadySetContacts);
    if (count > 0) {
      addMoreChip.setVisibility(View.VISIBLE);
      addMoreCountText.setText(String.valueOf(count));
    } else {
      addMoreChip.setVisibility(View.GONE);
    }
  }

  public final void buildAlreadySetContacts() {
    // Built only while null, so a map from the picker is never overwritten. Empty ids and "0" are
    // skipped. For example, parties "0", "" and "123" give {"123": true}.
    if (alreadySetContacts == null && playRules != null) {
      alreadySetContacts = new HashMap<>();
      for (PlayRuleDTO rule : playRules) {
        if (rule == null) {
          continue;
        }
        CallingParty callingParty = rule.getCallingparty();
        if (callingParty == null) {
          continue;
        }
        String number = callingParty.getId();
        if (!TextUtils.isEmpty(number) && !number.equals("0")) {
          alreadySetContacts.put(number, true);
        }
      }
    }
  }

  public final void updateSetButtonState() {
    if (!isAdded()) {
      return;
    }

    // The label is refreshed on every call, but the enabled state is only recomputed below for a
    // tune that is already set after a caller change.
    int stringID = isTuneSet ? R.string.tune_update : R.string.set_small;
    setButton.setText(getString(stringID));

    if (isTuneSet && contactsChanged) {

      boolean specSwitch = specialCallersView.getSwitchStatus();
      boolean allSwitch = allCallersView.getSwitchStatus();
      boolean cl = AppUtils.hasCallingParty(playRules);

      // The button is enabled only when the choice would change something. For example, special
      // callers on with a calling party but no picked contact and no disabled entry leaves it
      // disabled, and all callers on without a calling party also leaves it disabled.
      if (specSwitch && contactsMap != null && contactsMap.size() > 0) {
        // special callers with selected contacts
        setButton.setEnabled(true);
      } else if (specSwitch && !cl) {
        // no calling party switching to specific caller
        setButton.setEnabled(true);
      } else if (specSwitch && AppUtils.hasDisabledEntry(alreadySetContacts)) {
        // special callers with disabled entries
        setButton.setEnabled(true);
      } else if (allSwitch && cl) {
        // switching to all callers and removing special callers
        setButton.setEnabled(true);
      } else {
        setButton.setEnabled(false);
      }
    }
  }

  public final void onPlanSelected(PlanCheckItem planItem) {
    if (planItem == null) {
      return;
    }

    // Enabling first and then calling updateSetButtonState lets the caller rules disable the
    // button again for a set tune after a caller change.
    if (planItem.isChecked()) {
      setButton.setEnabled(true);
      updateSetButtonState();

      if (planItem.isGift()) {
        // The gift footer comes from the child's catalog subscription, and any exception while
        // reading it gives an empty footer.
        try {
          planView.setFooterText(BaselineApplication.instance.getConnector().getChildInfo()
            .getCatalogSubscription().getDescription());
        } catch (Exception ignore) {
          planView.setFooterText("");
        }
      } else {
        planView.setFooterText(planItem.getPriceDTO().getDescription());
      }
    }
  }

  /**
   * purchaseWithConfirmation reads the parent reference from the selected plan itself.
   */
  public static void purchaseTune(SetNameTunePlansBottomSheet fragment,
     RingBackToneDTO ringBackToneDTO, PricingSubscriptionDTO pricingSubscriptionDTO,
     PricingIndividualDTO pricingIndividualDTO, Map contacts, Map extraParams,
     String parentRefId, ResultCallback callback) {
    fragment.purchaseWithConfirmation(ringBackToneDTO, pricingSubscriptionDTO,
       pricingIndividualDTO, contacts, extraParams, callback);
  }

  public final void checkExtrasAndPurchase(ResultCallback<PurchaseComboResponseDTO> callback) {
    // When upgrades are off or the extras are not a list, the purchase goes ahead with no upgrade
    // step.
    if (!AppFeatureConfig.isPlansUpgradeSupported2() || planView.getExtras() == null
      || !(planView.getExtras() instanceof List)) {
      loadPurchaseCombo(callback);
      return;
    }

    try {
      List<PricingIndividualDTO> extras = (List<PricingIndividualDTO>) planView.getExtras();
      // With more than one extra, progress is hidden and ExtrasSelectionCallback takes over after
      // the availability check. Its dialog or update path calls loadPurchaseCombo later.
      if (extras != null && extras.size() > 1) {
        showProgress(false);
        BaselineApplication.instance.getConnector().checkPricingAvailability(extras,
          new ExtrasSelectionCallback(this, callback, extras));
        return;
      }

      // A single extra counts as an upgrade when its catalog subscription id differs, ignoring
      // case, from the user's current one. For example, an extra "B" against a current "A" is an
      // upgrade, while "a" against "A" is a plain purchase.
      if (extras != null && extras.size() == 1 && extras.get(0).getCatalogSubscriptionId() != null
        && BaselineApplication.instance.getConnector().getUserSubscription() != null
        && !extras.get(0).getCatalogSubscriptionId()
        .equalsIgnoreCase(BaselineApplication.instance.getConnector()
           .getUserSubscription().getCatalog_subscription_id())) {
        if (AppFeatureConfig.isShowSinglePlanUpgrade2()) {

          // The confirm handler here does the same as ExtrasPickCallback.onConfirm, and the return
          // leaves the purchase to the dialog.
          DialogHelper.showPricingDialog(getHostActivity(), extras,
             new ShuffleUpgradeDialog.ShuffleUpgradeListener() {
            @Override
            public void onConfirm(PricingIndividualDTO selectedPlan) {
              needsConfirmation = true;
              individualPricing = selectedPlan;
              sendEvent(selectedPlan.getCatalogSubscriptionId(), true);
              loadPurchaseCombo(callback);
            }

            @Override
            public void onCancel() {
              notifyEvent(SetNameTunePlansBottomSheet.this, null, false);
            }
          });
          return;
        }

        // needs confirmation
        needsConfirmation = true;
        // Without the dialog, the upgrade is recorded and the purchase below goes ahead flagged
        // for confirmation.
        sendEvent(extras.get(0).getCatalogSubscriptionId(), true);
      }
    } catch (ClassCastException | NullPointerException e) {
      e.printStackTrace();
    }

    loadPurchaseCombo(callback);
  }

  public static void handleLoadError(SetNameTunePlansBottomSheet fragment, String failedMsg,
     boolean showRecord) {

    if (!fragment.isAdded()) {
      return;
    }

    // The error replaces the plan list, and the listener is still notified so its side can react
    // to the failed load.
    fragment.planView.showMessage(failedMsg);
    fragment.notifyListener();

    if (showRecord) {
      fragment.sendRecord(null, failedMsg);
    }
  }

  public static void showErrorDialog(SetNameTunePlansBottomSheet fragment, String message) {
    if (fragment.isAdded()) {
      DialogHelper.showMessageDialog(fragment.getHostActivity(), null, message,
         fragment.getString(R.string.cg_dialog_btn_ok), false, false, null);
    }
  }

  public static void handlePurchaseResponse(SetNameTunePlansBottomSheet fragment,
     PurchaseComboResponseDTO response) {
    // A null response only hides progress.
    fragment.showProgress(false);
    if (response != null) {
      PurchaseComboResponseDTO.Thirdpartyconsent thirdpartyconsent =
         response.getThirdpartyconsent();
      Intent intent = new Intent();
      // Consent without a third-party URL goes to offline consent with the return URL and
      // CG_REQUEST.NO. Consent with a URL opens the consent web view on request code 0, which
      // onActivityResult's consent branch handles.
      if (thirdpartyconsent != null && (thirdpartyconsent.getThird_party_url() == null
         || thirdpartyconsent.getThird_party_url().isEmpty())) {
        NonNetworkCGDTO nonNetworkCG = BaselineApplication.instance.getConnector()
           .getOfflineCgConsent();
        BaselineApplication.instance.getConnector().fetchConsentUrl(
           new ConsentResponseCallback(fragment, nonNetworkCG), thirdpartyconsent.getReturn_url(),
           CG_REQUEST.NO);
      } else if (thirdpartyconsent != null) {
        intent.setClass(fragment.getHostActivity(), CGWebViewActivity.class);
        intent.putExtra("third_party_url", thirdpartyconsent.getThird_party_url());
        intent.putExtra("return_url", thirdpartyconsent.getReturn_url());
        fragment.startActivityForResult(intent, 0);
      } else {
        // With no consent needed the purchase is complete. A gift plan requests child info. A
        // FAMILY_PARENT plan with a returned subscription shows the gift suggestion and returns,
        // and every other case refreshes the listener.
        fragment.showProgress(false);
        if (fragment.planView != null && fragment.planView.getSelectedPlan() != null
           && fragment.planView.getSelectedPlan().isGift()) {
          fragment.fetchChildInfo();
        } else if (AppFeatureConfig.isFamilyAndFriendsSupported2()
           && response.getSubscription() != null) {
          if (fragment.planView != null && fragment.planView.getSelectedPlan() != null
             && fragment.planView.getSelectedPlan().getPriceDTO().getClass_of_service()
             .equalsIgnoreCase(FAMILY_AND_FRIENDS.FAMILY_PARENT.toString())) {
            fragment.showGiftSuggestionDialog();
            return;
          }
        }
        if (fragment.listener != null) {
          fragment.listener.refresh(fragment, fragment.ringBackTone);
        }
      }
    }
  }

  public static void showFailure(SetNameTunePlansBottomSheet _this, String status) {
    _this.showProgress(false);
    _this.showSecondSnackBar(AppSnackBar.Type.FAILURE, status);
  }

  public static void notifyEvent(SetNameTunePlansBottomSheet _this, String offerId, boolean isRenew) {
    _this.sendEvent(offerId, isRenew);
  }

  public static void sendRecordEvent(SetNameTunePlansBottomSheet fragment, Object ringBackToneDTO,
     String failedMsg) {
    fragment.sendRecord(ringBackToneDTO, failedMsg);
  }

  public final boolean shouldConfirm(ConfirmationType reqType,
                                boolean newContext) {
    boolean shouldConfirm = true;
    boolean loggedin = BaselineApplication.instance.getConnector().isUserLoggedIn();
    // A logged-in user with a selected plan always counts as a new context. For example, a
    // logged-in user buying individual pricing with needsConfirmation false and type position 1
    // gets no confirmation.
    if (loggedin && planView.getSelectedPlan() != null) {
      newContext = true;
    }

    // confirmation types are told apart by their declaration order
    switch (reqType.ordinal()) {
      // Position 1 confirms for a new context or a logged-out user, position 2 only for a
      // logged-out user, and position 3 never. Any other position keeps the default of confirming.
      case 1:
        shouldConfirm = newContext || !loggedin;
        break;
      case 2:
        shouldConfirm = !loggedin;
        break;
      case 3:
        shouldConfirm = false;
        break;
      default:
    }

    return shouldConfirm;
  }

  public final void handlePurchase(final RingBackToneDTO ringBackToneDTO,
      final PricingSubscriptionDTO pricingSubscriptionDTO,
      final PricingIndividualDTO pricingIndividualDTO, final Map<String, String> contacts,
      final Map<String, String> extraParams, ResultCallback<PurchaseComboResponseDTO> callback) {

    // When neither source applies, the description from an earlier purchase step is kept.
    if (planView.getSelectedPlan() != null) {
      purchaseDescription = planView.getSelectedPlan().getPriceDTO().getDescription();
    } else if (pricingIndividualDTO != null) {
      purchaseDescription = pricingIndividualDTO.getLongDescription();
    }

    final AppUtilityDTO appUtilityDTO = BaselineApplication.instance.getConnector().getAppUtility();
    networkType = appUtilityDTO.getNetworkType();

    ConfirmationType reqType = networkType.equalsIgnoreCase("opt_network")
       ? BaselineApplication.instance.getConnector().getOptConfirmationType()
       : BaselineApplication.instance.getConnector().getNonOptConfirmationType();

    if (shouldConfirm(reqType, needsConfirmation)) {
      showProgress(false);

      // Cancel records the outcome and hides progress, and no purchase is made.
      DialogHelper.showSelectionDialog(getHostActivity(), purchaseDescription, new PurchaseConfirmListener() {
        @Override
        public void onContinue() {
          showProgress(true);
          sendEventWithPlan("inline", "yes");

          // Writes back the app utility captured before the dialog opened, so the purchase uses
          // that object.
          BaselineApplication.instance.getConnector().appUtility = appUtilityDTO;
          BaselineApplication.instance.getConnector().purchaseRingback(ringBackToneDTO,
             pricingSubscriptionDTO,
             pricingIndividualDTO, contacts, extraParams, callback);
        }

        @Override
        public void onCancel() {
          sendEventWithPlan("inline", "cancel");
          showProgress(false);
        }
      });

      return;
    }

    BaselineApplication.instance.getConnector().purchaseRingback(ringBackToneDTO, pricingSubscriptionDTO,
       pricingIndividualDTO, contacts, extraParams, callback);
  }

  /**
   * The first argument is the flow ("inline" or "online" in this file) and the second is the
   * outcome recorded with the current plan state.
   */
  public final void sendEventWithPlan(String s, String cancel) {
    RingBackToneDTO ringBackToneDTO = planView.getRingBackToneDTO();
    DefaultAnalyticsTracker.getInstance().trackSecondConsent(callerSource, networkType,
       ringBackToneDTO, selectedSubscriptionPricing, individualPricing, selectedCallers, s, cancel);
  }

  public final void sendRecord(Object ringBackToneDTO, String failedMsg) {
    DefaultAnalyticsTracker.getInstance().trackPricingDisplay(callerSource,
       ringBackToneDTO, failedMsg);
  }

  public void showProgress(boolean show) {
    // Created lazily once and not cancelable, so progress ends only through showProgress(false).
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

  public final void showPayTmConfirm(String message, final Map<String, String> fields) {
    if (planView.getSelectedPlan() != null) {
      purchaseDescription = planView.getSelectedPlan().getPriceDTO().getDescription();
    } else if (individualPricing != null) {
      purchaseDescription = individualPricing.getLongDescription();
    }

    String description = message;

    // The plan description is appended to the message unless it is null or the literal text
    // "null".
    if (purchaseDescription != null && !purchaseDescription.equalsIgnoreCase("null")) {
      description = StringStore.builderOf(message).append(purchaseDescription).toString();
    }

    DialogHelper.showSelectionDialog(getHostActivity(), description, new PurchaseConfirmListener() {
      @Override
      public void onContinue() {
        // Both buttons do nothing once the fragment is detached. Continue completes as PAY_TM with
        // the redirect fields.
        if (!SetNameTunePlansBottomSheet.this.isAdded()) {
          return;
        }
        showProgress(true);
        completePurchase(PurchaseMode.PAY_TM, fields);
      }

      @Override
      public void onCancel() {
        if (!SetNameTunePlansBottomSheet.this.isAdded()) {
          return;
        }
        showProgress(false);
      }
    });
  }

  public final void completePurchase(PurchaseMode mode, final Map<String, String> fields) {
    // Modes are told apart by their declaration position. Position 1 goes through the confirmation
    // paths (purchaseWithConfirmation for a gift plan, handlePurchase otherwise). Position 0 buys
    // directly with the redirect fields and no confirmation. Any other position does nothing.
    switch (mode.ordinal()) {
      case 1:
        if (planView.getSelectedPlan() != null && planView.getSelectedPlan().isGift()) {
          purchaseWithConfirmation(planRingBackTone,
            selectedSubscriptionPricing, individualPricing,
            selectedCallers, fields,
            purchaseCallback);
          return;
        }
        handlePurchase(planRingBackTone, selectedSubscriptionPricing,
          individualPricing, selectedCallers,
          fields, purchaseCallback);
        return;
      case 0:
        if (planView.getSelectedPlan() != null && planView.getSelectedPlan().isGift()) {
          if (planView.getSelectedPlan() != null) {
            purchaseDescription = planView.getSelectedPlan().getPriceDTO().getDescription();
          } else if (individualPricing != null) {
            purchaseDescription = individualPricing.getLongDescription();
          }

          BaselineApplication.instance.getConnector().purchaseRingbackForParent(planRingBackTone,
            selectedSubscriptionPricing, individualPricing, selectedCallers, fields,
            planView.getSelectedPlan().getParentRefId(), purchaseCallback);
        } else {
          if (planView.getSelectedPlan() != null) {
            purchaseDescription = planView.getSelectedPlan().getPriceDTO().getDescription();
          } else if (individualPricing != null) {
            purchaseDescription = individualPricing.getLongDescription();
          }

          // The network type is refreshed here because this path skips handlePurchase, which would
          // otherwise set it for the consent events.
          networkType = BaselineApplication.instance.getConnector().getAppUtility().getNetworkType();

          BaselineApplication.instance.getConnector().purchaseRingback(planRingBackTone,
            selectedSubscriptionPricing,
            individualPricing, selectedCallers, fields, purchaseCallback);
        }
        return;
      default:
    }
  }
}
