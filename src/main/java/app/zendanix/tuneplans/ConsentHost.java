/*
 * Shows plan choices and all-callers or special-callers switches for a ring-back tone or chart
 * item, and drives its purchase from the set button through confirmation, billing and consent
 * screens. Arguments from newInstance are read in initArguments. bindViews and initView then wire
 * the views, add a HorizontalMusicFragment child and call refreshState, which decides whether the
 * tone is already set and requests chart or availability data through activateRingBackTone. A
 * set-button tap runs purchaseWithPlan, which first deletes existing play rules when needed, or
 * requestPurchase, which reaches purchaseWithDetails or purchaseSubscription depending on
 * systemShuffle. Results from the contact picker, the PayTM page and the consent web view come
 * back through onActivityResult. Purchase state such as pricingIndividual, catalogSubscription,
 * parentId and selectedMobileNumbers is kept in public fields that the helper callback classes
 * read and write.
 */
package app.zendanix.tuneplans;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import api.request.base.RequestParams;
import api.purchase.combo.ComboBillingResponse;
import app.analytics.DefaultAnalyticsTracker;
import app.client.ApiRequests;
import app.connector.ConnectorCallback;
import app.dialog.DialogHelper;
import app.image.circle.AppState;
import app.image.circle.ContactListener;
import app.image.circle.ContactLookupTask;
import app.image.circle.AppUtils;
import app.net.callback.ResultCallback;
import app.ui.Binder;
import app.ui.FlagListener;
import app.ui.base.BaseActivity;
import app.ui.base3.BaseFragment;
import app.ui.confirmation.PurchaseConfirmDialog;
import app.ui.confirmation.ShuffleUpgradeDialog;
import app.ui.home.HorizontalMusicFragment;
import app.ui.preview.PlanCheckItem;
import app.image.circle.AppUtils;

import app.util.StringStore;
import app.tone.client.core.config.AppFeatureConfig;

import com.vallevel.baseline.http.api_action.dtos.AppUtilityDTO;
import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.PlayRuleDTO;
import com.vallevel.baseline.http.api_action.dtos.PricingSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.RUrlResponseDto;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.UserSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.NonNetworkCGDTO;
import com.vallevel.baseline.http.api_action.dtos.familyandfriends.GetChildInfoResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;
import com.vallevel.baseline.http.api_action.dtos.udp.UdpAssetDTO;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.CallingParty;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboResponseDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.CG_REQUEST;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.ConfirmationType;
import com.vallevel.rbt.baseline.activities.CGWebViewActivity;
import com.vallevel.rbt.baseline.activities.ContactViewActivity;
import com.vallevel.rbt.baseline.activities.PayTMGetPaymentWebActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.application.RbtConnector;
import com.vallevel.rbt.baseline.dialog.custom.GiftnNormalPlanConfirmDialog;
import com.vallevel.rbt.baseline.model.ContactModelDTO;
import com.vallevel.rbt.baseline.util.PurchaseMode;
import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.baseline.widget.LabeledView;
import com.vallevel.rbt.baseline.widget.PlanViewLayout;
import com.vallevel.rbt.baseline.widget.chip.Chip;
import com.vallevel.rbt.du.R;

import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConsentHost extends BaseFragment {

	public static final String TAG = TuneStepFragment.class.getSimpleName();

	public ViewGroup rootLayout;
    public RingBackToneDTO ringBackTone;
	public PlanViewLayout planLayout;
	public AppCompatTextView setButton;
	public AppCompatTextView addMoreCountText;
	public HorizontalMusicFragment bottomSheet;
	public ProgressDialog progressDialog;
	public LabeledView allCallersView;
	public LabeledView specialCallersView;
	/**
	 * Receives bind or refresh calls after purchase, consent or pricing results. It stays null
	 * unless setCallback was used, so every use checks it first.
	 */
	public Binder<BaseFragment, RingBackToneDTO> ringBackToneCallback;
	/**
	 * Callback passed to the most recent requestPurchase. It is kept so that billing callbacks and
	 * onActivityResult, which finish the purchase later, can still deliver the result to it.
	 */
	public ResultCallback<PurchaseComboResponseDTO> purchaseCallback;
	public LinearLayout callerChoiceLayout;
	public TextView playForAllInfo;
	/**
	 * Individual pricing chosen for the purchase. Each set-button tap clears it, and
	 * requestPurchase fills it from planLayout unless an upgrade dialog has already stored a
	 * choice here.
	 */
	public PricingIndividualDTO pricingIndividual = null;
	public Chip addMoreChip;
	/**
	 * Text shown in confirmation dialogs. It is recomputed before each dialog or purchase from the
	 * child catalog, the selected plan or pricingIndividual, and otherwise keeps its previous
	 * value.
	 */
	public String footerText = null;
	/**
	 * Maps each chosen special caller's mobile number to itself. requestPurchase rebuilds it, and
	 * it stays empty when the all-callers switch is on.
	 */
	public Map<String, String> selectedMobileNumbers = new HashMap<>();
	/**
	 * True once the user accepts a plan upgrade. It feeds shouldConfirm and is reset to false on
	 * each set-button tap.
	 */
	public boolean subscriptionSelected = false;
	public String callerSource;
	public boolean systemShuffle;
	public boolean shuffleEditable;
	public boolean fullPlayerRedirection;
	/**
	 * Set to true only by the family-role callback in refreshState when the user is not logged in.
	 * In child mode the set button offers a gift-or-normal choice.
	 */
	public boolean childMode = false;
	public GetChildInfoResponseDTO childInfo;
	/**
	 * Non-null only for a child-mode gift purchase. While it is set, footer text comes from the
	 * child's catalog subscription.
	 */
	public String parentId = null;
	/**
	 * In child mode this holds the parent contact. The parent id is its provisional name until the
	 * contact lookup returns a real name.
	 */
	public ContactModelDTO selectedContact;
	/**
	 * Play rules of the tone. refreshState loads them only when the tone is subscribed, so
	 * otherwise they keep their earlier value.
	 */
	public List<PlayRuleDTO> playRules;
	public boolean subscribed;
	/**
	 * Set by either switch or by the add-more chip. updateSetButton recalculates the enabled state
	 * only when this flag and subscribed are both true.
	 */
	public boolean selectionChanged;
	/**
	 * Special callers chosen on this screen, keyed by mobile number. A contact-picker result
	 * clears it before adding, so it holds at most one contact from the picker.
	 */
	public Map<String, ContactModelDTO> specialContacts;
	/**
	 * Marks the calling-party ids that already have play rules. It is built lazily from playRules
	 * and replaced by the map the contact picker returns.
	 */
	public Map<String, Boolean> alreadySetContacts;
	public ChartItemDTO chartItem;

	public PricingSubscriptionDTO catalogSubscription = null;

	public View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Only the set button is handled. Pricing and upgrade state are reset so that each tap
			// starts from the plan currently shown.
			if (view.getId() == setButton.getId()) {
				getManager().release();
				pricingIndividual = null;
				subscriptionSelected = false;
				if (!childMode) {
					// A user who is not logged in goes straight to requestPurchase with the NORMAL
					// plan and skips the play-rule deletion in purchaseWithPlan. On failure the
					// switches and set button are rebuilt from the stored subscription state.
					if (!BaselineApplication.instance.getConnector().isUserLoggedIn()) {
						requestPurchase(GiftnNormalPlanConfirmDialog.PLAN.NORMAL, new ResultCallback<PurchaseComboResponseDTO>() {
							@Override
							public void onSuccess(PurchaseComboResponseDTO value) {
								// Network callbacks can arrive after the fragment is detached.
								// Views and getString cannot be used then, so the result is
								// dropped.
								if (!isAdded()) return;
								handleComboResponse(ConsentHost.this, value);
							}

							@Override
							public void onFailure(String message) {
								if (!isAdded()) return;
								showErrorAndHide(ConsentHost.this, message);
								refreshState();
								updateSetButton();
								updateAddMoreBadge();
							}
						});
					} else {
						purchaseWithPlan(ConsentHost.this, GiftnNormalPlanConfirmDialog.PLAN.NORMAL);
					}
				} else {
					// In child mode a dialog the user cannot cancel asks for gift or normal. A
					// gift goes directly to requestPurchase, which takes the subscription and
					// parent from childInfo. A normal choice goes through purchaseWithPlan.
					// Without a host activity the tap does nothing.
					BaseActivity activity = getHostActivity();
					ContactModelDTO parentContact = selectedContact;
					GiftnNormalPlanConfirmDialog.PlanChoiceListener listener = new GiftnNormalPlanConfirmDialog.PlanChoiceListener() {
						@Override
						public void onPlanSelected(GiftnNormalPlanConfirmDialog.PLAN plan) {
							if (plan == GiftnNormalPlanConfirmDialog.PLAN.GIFT) {
								startPlanPurchase(ConsentHost.this, plan, new ResultCallback<PurchaseComboResponseDTO>() {
									@Override
									public void onSuccess(PurchaseComboResponseDTO value) {
										if (!isAdded()) return;
										handleComboResponse(ConsentHost.this, value);
									}

									@Override
									public void onFailure(String str) {
										if (!isAdded()) return;
										showErrorAndHide(ConsentHost.this, str);
									}
								});
							} else {
								purchaseWithPlan(ConsentHost.this, plan);
							}
						}

						@Override
						public void onCancel() {

						}
					};
					if (activity != null) {
						Dialog selectionDialog =
								new GiftnNormalPlanConfirmDialog(activity, parentContact, listener);
						selectionDialog.setCancelable(false);
						selectionDialog.show();
					}
				}
			}
		}
	};

	public PlanViewLayout.PlanChangeListener planChangeListener = plan -> {
		onPlanSelected(plan);
	};

	/**
	 * Only a checked plan changes the screen: it enables the set button and shows that plan's
	 * price description as the footer. Unchecking a plan leaves the button as it was.
	 */
	public final void onPlanSelected(PlanCheckItem plan) {
		if (plan == null)
			return;
		if (plan.isChecked()) {
			setButton.setEnabled(true);
			updateSetButton();
			planLayout.setFooterText(plan.getPriceDTO().getDescription());
		}
	}

	/**
	 * The two switches act as an exclusive pair. Turning one on turns the other off, and turning
	 * one off turns the other back on, so one of them is always on.
	 */
	public LabeledView.ChangeListener switchListener = new LabeledView.ChangeListener() {
		@Override
		public void onSwitchChanged(LabeledView view, boolean checked) {
			selectionChanged = true;
			if (view.getId() == allCallersView.getId()) {
				if (checked) {
					specialCallersView.switchOff();
				} else {
					allCallersView.switchOn();
				}
			} else if (view.getId() == specialCallersView.getId()) {
				// The picker opens by itself only when no callers are known at all, or when
				// existing rules name callers but none has been picked here. For example, 2
				// calling parties and 0 special contacts opens it, while 0 and 1 does not.
				int largerParties = AppUtils.countCallingParties(playRules);
				int specialCount = specialContacts != null ? specialContacts.size() : 0;
				int countAll = largerParties + specialCount;
				if (checked) {
					allCallersView.switchOff();
					if (countAll == 0 || (largerParties > 0 && specialCount == 0)) {
						openContactPicker();
					}
				} else {
					allCallersView.switchOn();
				}
			}
			updateSetButton();
			updateAddMoreBadge();
		}

		@Override
		public void onViewClicked(LabeledView view) {

		}
	};

	@Override
	public void initData() {
		// Starts with an empty map so that size checks and picker results always have a map to
		// use.
		specialContacts = new HashMap<>();
	}

	@Override
	public String createPageTag() {
		return ConsentHost.class.getSimpleName();
	}

	/**
	 * Builds the map only once and only when play rules exist, so a map that came back from the
	 * picker is not overwritten. Rules with no calling party, an empty id or the id "0" are
	 * skipped.
	 */
	public final void buildAlreadySetContacts() {
		if (alreadySetContacts != null || playRules == null) {
			return;
		}
		alreadySetContacts = new HashMap<>();
		for (PlayRuleDTO rule : playRules) {
			if (rule == null) continue;
			CallingParty party = rule.getCallingparty();
			if (party == null) continue;
			String partyId = party.getId();
			if (TextUtils.isEmpty(partyId) || partyId.equals("0"))
				continue;
			alreadySetContacts.put(partyId, Boolean.TRUE);
		}
	}

	/**
	 * Passes the picker at most one preselected contact (the first non-null value of
	 * specialContacts) plus the already-set map. ContactData is attached only when one of these
	 * exists. Request code 2_000 is matched in onActivityResult.
	 */
	public final void openContactPicker() {
		buildAlreadySetContacts();
		Intent intent = new Intent(getHostActivity(), ContactViewActivity.class);
		ContactViewActivity.ContactData data = null;
		if (specialContacts != null && specialContacts.size() > 0) {
			data = new ContactViewActivity.ContactData();
			for (ContactModelDTO contact : specialContacts.values()) {
				if (contact == null) continue;
				data.setSelectedContact(contact);
				break;
			}
		}
		if (alreadySetContacts != null && alreadySetContacts.size() > 0) {
			if (data == null) {
				data = new ContactViewActivity.ContactData();
			}
			data.setAlreadySetContacts(alreadySetContacts);
		}
		if (data != null) {
			intent.putExtra("key:contact", data);
		}
		startActivityForResult(intent, 2_000);
	}

	/**
	 * Shows loading on planLayout. After markStatusTrue succeeds, a system shuffle fetches its
	 * chart by the tone id. Otherwise availability comes from the connector cache when
	 * handleFromCache accepts it, or from a createAvailability request in the API locale. A
	 * failure shows the message, notifies the bound callback and records it for analytics.
	 */
	public final void activateRingBackTone() {
		planLayout.setRingBackToneDTO(ringBackTone);
		planLayout.showLoading();
		BaselineApplication.instance.getConnector().markStatusTrue(new ResultCallback<Boolean>() {

			@Override
			public void onSuccess(Boolean value) {
				if (systemShuffle) {
					BaselineApplication.instance.getConnector().fetchChartById(ringBackTone.getId(), new ChartItemCallback2(ConsentHost.this));
				} else {
					RbtConnector connector = BaselineApplication.instance.getConnector();
					String id = ringBackTone.getId();
					AvailabilityCallback callback = new AvailabilityCallback(ConsentHost.this);
					if (!connector.handleFromCache(id, callback)) {
						String language = AppUtils.getDesiredApiLocale(connector.context);
						RequestParams.Builder builder = new RequestParams.Builder();
						builder.displayLanguage = language;
						RequestParams params = new RequestParams(builder);
						ConnectorCallback handler = new ConnectorCallback(connector, callback);
						// The request service must be initialized before ApiRequests.service is
						// used.
						ApiRequests.ensureInitialized();
						ApiRequests.service.createAvailability(id, handler, params).finish();
					}
				}
			}

			@Override
			public void onFailure(String message) {
				if (!isAdded()) return;
				planLayout.showMessage(message);
				notifyRingBackToneCallback();
				recordMessage(null, message);
			}
		});
	}

	public final void updateAddMoreBadge() {
		if (!isAdded()) return;
		// The count comes from play rules, chosen contacts and already-set contacts together. A
		// count of zero hides the chip.
		int count = AppUtils.countRecords(playRules, specialContacts, alreadySetContacts);
		if (count > 0) {
			addMoreChip.setVisibility(View.VISIBLE);
			addMoreCountText.setText(String.valueOf(count));
		} else {
			addMoreChip.setVisibility(View.GONE);
		}
	}

	public final void updateSetButton() {
		if (!isAdded()) return;
		// The label always reflects subscribed. The enabled state changes only for a subscribed
		// tone whose caller selection was changed; otherwise the state set by refreshState or
		// onPlanSelected remains.
		setButton.setText(getString(subscribed ? R.string.tune_update : R.string.set_small));
		if (subscribed && selectionChanged) {
			boolean isSpecialOn = specialCallersView.getSwitchStatus();
			boolean isAllOn = allCallersView.getSwitchStatus();
			boolean isAnyPartyLogged = AppUtils.hasCallingParty(playRules);
			// The button is enabled when the new selection differs from what is set. Example: a
			// tone set for one caller, switched to all callers, meets isAllOn and
			// isAnyPartyLogged, so the button turns on. Special with no picked contact and no
			// disabled entries while caller rules exist leaves it off.
			if (isSpecialOn && specialContacts != null && specialContacts.size() > 0) {
				setButton.setEnabled(true);
			} else if (isSpecialOn && !isAnyPartyLogged) {
				setButton.setEnabled(true);
			} else if (isSpecialOn && AppUtils.hasDisabledEntry(alreadySetContacts)) {
				setButton.setEnabled(true);
			} else if (isAllOn && isAnyPartyLogged) {
				setButton.setEnabled(true);
			} else {
				setButton.setEnabled(false);
			}
		}
	}

	public final void refreshState() {
		// A tone counts as set only when it is in the priority list and not cut. The button is
		// disabled first, and the switches mirror whether the existing rules name callers.
		subscribed = BaselineApplication.instance.getConnector().isInPriorityList(ringBackTone.getId()) && !ringBackTone.isCut();
		if (subscribed) {
			playRules = BaselineApplication.instance.getConnector().getPlayRules(ringBackTone.getId());
		}
		setButton.setEnabled(false);
		if (subscribed) {
			List<String> callingPartyIds = AppUtils.getCallingPartyIds(playRules);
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
		// Only system shuffles and non-editable shuffles show this panel; anything else hides the
		// root, plan and button views.
		if (systemShuffle || !shuffleEditable) {
			if (BaselineApplication.instance.getConnector().isUserLoggedIn()) {
				childMode = false;
				// When the tone is already in the second list and a chart item was passed in, the
				// chart item and the already-purchased message (empty when none) are shown without
				// a network request. The button is enabled only if the tone is not yet set.
				if (!AppFeatureConfig.isSelectionModel2() && BaselineApplication.instance.getConnector().isInSecondList(ringBackTone.getId())
						&& chartItem != null) {
					planLayout.setChartItemDTO(chartItem);
					if (BaselineApplication.instance.getConnector().getTuneAlreadyPurchasedMessage() != null) {
						planLayout.showMessage(BaselineApplication.instance.getConnector().getTuneAlreadyPurchasedMessage());
					} else {
						planLayout.showMessage("");
					}
					if (!subscribed) {
						setButton.setEnabled(true);
					}
				} else {
					activateRingBackTone();
				}
			} else {
				// For a user who is not logged in, the family-role check answers through one of
				// three callbacks. The enabled callback switches to child mode with the parent as
				// the contact, the visibility callback repeats the logged-in choice, and the
				// selection callback loads pricing directly.
				BaselineApplication.instance.getConnector().checkFamilyRole(new FlagListener() {
					@Override
					public void onEnabledChanged(boolean result) {
						childMode = true;
						childInfo = BaselineApplication.instance.getConnector().getChildInfo();
						selectedContact = new ContactModelDTO();
						selectedContact.setName(childInfo.getParentId());
						selectedContact.setMobileNumber(childInfo.getParentId());
						new ContactLookupTask(getHostActivity(), childInfo.getParentId(), new ContactListener() {
							@Override
							public void onContactSelected(ContactModelDTO contact) {
								// The lookup may find no name, so the mobile number is used
								// instead of leaving the parent unnamed.
								if (contact.getName() == null) {
									contact.setName(contact.getMobileNumber());
								}
								selectedContact.setName(contact.getName());
							}
						}).execute();
						activateRingBackTone();
					}

					@Override
					public void onVisibilityChanged(boolean result) {
						if (!AppFeatureConfig.isSelectionModel2() && BaselineApplication.instance.getConnector().isInSecondList(ringBackTone.getId()) && chartItem != null) {
							planLayout.setChartItemDTO(chartItem);
							if (BaselineApplication.instance.getConnector().getTuneAlreadyPurchasedMessage() != null) {
								planLayout.showMessage(BaselineApplication.instance.getConnector().getTuneAlreadyPurchasedMessage());
							} else {
								planLayout.showMessage("");
							}
							if (!subscribed) {
								setButton.setEnabled(true);
							}
						} else {
							activateRingBackTone();
						}
					}

					@Override
					public void onSelectionChanged(boolean result) {
						activateRingBackTone();
					}
				});

			}
		} else {
			rootLayout.setVisibility(View.GONE);
			planLayout.setVisibility(View.GONE);
			setButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int code, int status, Intent data) {
		super.onActivityResult(code, status, data);

		// Result status 1999 is checked before the request code, so it is handled as a PayTM
		// return whatever request launched it. A null intent is ignored.
		if (status == 1999) {
			if (data != null) {
				Map<String, String> dataParams = new HashMap<>();
				String requestUrl = data.getStringExtra("paytm_cg_rurl");
				if (requestUrl != null && !requestUrl.isEmpty()) {
					Uri uri = Uri.parse(requestUrl);
					// Every query parameter of the return URL is copied, both to read
					// paymentstatus and paymenttype and to forward them as purchase extras.
					for (String queryParameterName : uri.getQueryParameterNames()) {
						dataParams.put(queryParameterName, uri.getQueryParameter(queryParameterName));
					}
					String paymentstatus = dataParams.get("paymentstatus");
					String paymenttype = dataParams.get("paymenttype");
					// SUCCESS completes as PAY_TM for a wallet and as OPERATOR otherwise. A failed
					// wallet payment asks the user to retry, except PENDING, which only shows a
					// message. A non-wallet payment still completes as OPERATOR.
					if (paymentstatus != null && paymentstatus.equalsIgnoreCase("SUCCESS")) {
						if (paymenttype != null && paymenttype.equalsIgnoreCase("WALLET")) {
							completePurchase(PurchaseMode.PAY_TM, dataParams);
						} else {
							completePurchase(PurchaseMode.OPERATOR, dataParams);
						}
					} else {
						if (paymenttype != null && paymenttype.equalsIgnoreCase("WALLET")) {
							if (paymentstatus != null && paymentstatus.equalsIgnoreCase("PENDING")) {
								String message = getString(R.string.paytm_pending_message);
								showDialogMessage(message);
							} else {
								String message = getString(R.string.paytm_failed_message);
								startPayTmPayment(message, dataParams);
							}
						} else {
							completePurchase(PurchaseMode.OPERATOR, dataParams);
						}
					}
				} else {
					// A missing return URL is treated as a failed wallet payment, and the retry
					// uses an empty parameter map.
					String message = getString(R.string.paytm_failed_message);
					startPayTmPayment(message, dataParams);
				}
			}
		} else if (code == 2_000) {
			// -1 is Activity.RESULT_OK. A picked contact is kept only if no existing play rule
			// already targets its number, and it replaces any earlier special contact.
			if (status == -1 && data != null) {
				ContactViewActivity.ContactData contactData = (ContactViewActivity.ContactData) data.getSerializableExtra("key:contact");
				ContactModelDTO contact = contactData.getSelectedContact();
				if (contact != null && !AppUtils.containsCallingParty(playRules, contact.getMobileNumber())) {
					if (specialContacts == null) {
						specialContacts = new HashMap<>();
					}
					specialContacts.clear();
					specialContacts.put(contact.getMobileNumber(), contact);
					selectedMobileNumbers.clear();
					for (String parties : specialContacts.keySet()) {
						selectedMobileNumbers.put(parties, parties);
					}
				}
				if (contactData.getAlreadySetContacts() != null) {
					alreadySetContacts = contactData.getAlreadySetContacts();
				}
			}
			// Runs on cancel as well. Without existing caller rules, picked contacts or disabled
			// entries there is nobody to target, so the switches fall back to all callers.
			if (!AppUtils.hasCallingParty(playRules) && (specialContacts == null || specialContacts.size() <= 0) &&
					!AppUtils.hasDisabledEntry(alreadySetContacts)) {
				specialCallersView.switchOff();
				allCallersView.switchOn();
			} else {
				specialCallersView.switchOn();
				allCallersView.switchOff();
			}
			updateSetButton();
			updateAddMoreBadge();
		} else if (status == -1 && data != null) {
			// Request code 0 is used by both the consent web view and the PayTM page. An explicit
			// cg_error is recorded as a failure. Otherwise the returned cg_rurl is sent back, and
			// the response message "success" is recorded as "yes".
			if (code == 0) {
				if (data.hasExtra("cg_error") && "cg_error".equalsIgnoreCase(data.getStringExtra("cg_error"))) {
					recordSelection("online", "cg failure");
				} else {
					String cg_rurl = data.getStringExtra("cg_rurl");
					BaselineApplication.instance.getConnector().fetchConsentUrl(new ResultCallback<RUrlResponseDto>() {
						@Override
						public void onSuccess(RUrlResponseDto value) {
							if (!isAdded()) return;
							reportCgResult(ConsentHost.this, "online",
									"success".equalsIgnoreCase(value.getMessage()) ? "yes" : "no");
							showProgress(false);
							if (ringBackToneCallback != null) {
								ringBackToneCallback.refresh(ConsentHost.this, ringBackTone);
							}
						}

						@Override
						public void onFailure(String message) {
							if (!isAdded()) return;
							showProgress(false);
							showSecondSnackBar(AppSnackBar.Type.FAILURE, message);
							if (ringBackToneCallback != null) {
								ringBackToneCallback.bind(ConsentHost.this, ringBackTone);
							}
						}
					}, cg_rurl, null);
				}
			}
		} else {
			// Any other result, such as a cancel, is recorded as a cancel for request code 0, and
			// in all cases the progress dialog is hidden.
			if (code == 0) {
				recordSelection("online", "cancel");
			}
			showProgress(false);
		}
	}

	public final void notifyRingBackToneCallback() {
		if (ringBackToneCallback != null) {
			ringBackToneCallback.bind(this);
		}
	}

	@Override
	public void bindViews(View root) {
		planLayout = (PlanViewLayout) root.findViewById(R.id.layout_plan);
		rootLayout = (ViewGroup) root.findViewById(R.id.layout_root_set_action);
		setButton = (AppCompatTextView) root.findViewById(R.id.tv_set_bottom_sheet);
		// The button starts disabled until refreshState or a checked plan enables it.
		setButton.setEnabled(false);
		addMoreChip = (Chip) root.findViewById(R.id.chip_add_more_contact_root_set_action);
		addMoreCountText = (AppCompatTextView) root.findViewById(R.id.tv_add_more_contact_root_set_action);
		planLayout.setPlanChangeListener(planChangeListener);
		setButton.setOnClickListener(clickListener);
		allCallersView = (LabeledView) root.findViewById(R.id.all_callers_labeled_view);
		specialCallersView = (LabeledView) root.findViewById(R.id.special_callers_labeled_view);
		allCallersView.setListener(switchListener);
		specialCallersView.setListener(switchListener);
		callerChoiceLayout = (LinearLayout) root.findViewById(R.id.caller_choice_layout);
		playForAllInfo = (TextView) root.findViewById(R.id.play_for_all_callers_info);
	}

	@Override
	public void initView(View root) {
		// A user who is not logged in gets no caller choice, only the play-for-all note.
		if (BaselineApplication.instance.getConnector().isUserLoggedIn()) {
			callerChoiceLayout.setVisibility(View.VISIBLE);
			playForAllInfo.setVisibility(View.GONE);
		} else {
			callerChoiceLayout.setVisibility(View.GONE);
			playForAllInfo.setVisibility(View.VISIBLE);
		}
		if (!AppFeatureConfig.isSpecialCallerSupported2()) {
			specialCallersView.setVisibility(View.GONE);
		}
		addMoreChip.setVisibility(View.GONE);
		addMoreChip.setOnChipClickListener(view -> {
			selectionChanged = true;
			openContactPicker();
		});
		// The child fragment receives the same tone arguments, plus music type 2 and load-more
		// support. Its udpAsset is what the shuffle purchase paths buy later.
		HorizontalMusicFragment fragment = new HorizontalMusicFragment();
		Bundle bundle = new Bundle();
		bundle.putString("key:intent-caller-source", callerSource);
		bundle.putInt("key:music-type", 2);
		bundle.putSerializable("key:data-item", ringBackTone);
		bundle.putBoolean("key:load-more-supported", true);
		bundle.putBoolean("key:is-system-shuffle", systemShuffle);
		bundle.putBoolean("key:is-shuffle-editable", shuffleEditable);
		bundle.putBoolean("key:full-player-redirection", fullPlayerRedirection);
		fragment.setArguments(bundle);
		bottomSheet = fragment;
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.add(R.id.layout_showcase_bottom_sheet, bottomSheet, bottomSheet.getPageTag());
		transaction.commit();
		// Runs last, because it reads and toggles the views bound above.
		refreshState();
	}

	public final void requestPurchase(GiftnNormalPlanConfirmDialog.PLAN plan, ResultCallback<PurchaseComboResponseDTO> callback) {
		purchaseCallback = callback;
		showProgress(true);
		selectedMobileNumbers.clear();
		// Numbers are collected only while the all-callers switch is off. An empty map therefore
		// means the tone is bought for all callers.
		if (!allCallersView.getSwitchStatus()) {
			for (ContactModelDTO contact : specialContacts.values()) {
				selectedMobileNumbers.put(contact.getMobileNumber(), contact.getMobileNumber());
			}
		}
		// A child gift uses the child's catalog subscription and parent id, and clears any
		// individual pricing. Every other case uses individual pricing and no parent.
		if (childMode && plan == GiftnNormalPlanConfirmDialog.PLAN.GIFT) {
			catalogSubscription = childInfo.getCatalogSubscription();
			parentId = childInfo.getParentId();
			pricingIndividual = null;
		} else {
			if (pricingIndividual == null) {
				pricingIndividual = planLayout.getPricingIndividualDTO();
			}
			catalogSubscription = null;
			parentId = null;
		}
		ChartItemDTO chartItem;
		// Only the system-shuffle path updates the chartItem field, which purchaseChartItem reads
		// below.
		if (systemShuffle) {
			this.chartItem = chartItem = planLayout.getChartItemDTO();
		} else {
			chartItem = planLayout.getTempChartItemDTO();
		}
		BaselineApplication.instance.getConnector().loadAppUtilityForPurchase(callerSource, chartItem, catalogSubscription, pricingIndividual, selectedMobileNumbers, new ResultCallback<AppUtilityDTO>() {

			@Override
			public void onSuccess(AppUtilityDTO appUtilityDTO) {
				if (!isAdded()) return;
				// The utility data is stored on the connector because the purchase helpers read it
				// back through getAppUtility to choose the confirmation type.
				BaselineApplication.instance.getConnector().appUtility = appUtilityDTO;
				String subscriptionId;
				if (systemShuffle) {
					ChartItemDTO chartItem = planLayout.getChartItemDTO();
					BaselineApplication.instance.getConnector()
							.autoPurchaseChartItem(chartItem, catalogSubscription, pricingIndividual, selectedMobileNumbers, parentId);
					subscriptionId = "" + chartItem.getId();
				} else {
					UdpAssetDTO asset = bottomSheet.udpAsset;
					BaselineApplication.instance.getConnector()
							.autoPurchaseShuffle(ringBackTone, catalogSubscription, pricingIndividual, selectedMobileNumbers, asset, parentId);
					subscriptionId = asset.getId();
				}
				// When PayTM is enabled and the item needs a purchase plan, billing is requested
				// first. Otherwise the purchase goes straight to the helpers that may show a
				// confirmation dialog.
				boolean subscriptionRequired = BaselineApplication.instance.getConnector().hasPurchasePlan(subscriptionId, catalogSubscription, pricingIndividual);
				if (AppFeatureConfig.isPayTMSupported2() && subscriptionRequired) {
					if (systemShuffle) {
						purchaseChartItem(ConsentHost.this.chartItem);
					} else {
						purchaseUdpAsset(bottomSheet.udpAsset);
					}
				} else {
					if (systemShuffle) {
						ChartItemDTO chartItem = planLayout.getChartItemDTO();
						purchaseWithDetails(chartItem, catalogSubscription, pricingIndividual, selectedMobileNumbers, null, parentId, callback);
					} else {
						UdpAssetDTO asset = bottomSheet.udpAsset;
						purchaseSubscription(catalogSubscription, pricingIndividual, selectedMobileNumbers, null, asset, parentId, callback);
					}
				}
			}

			@Override
			public void onFailure(String message) {
				if (!isAdded()) return;
				showErrorAndHide(ConsentHost.this, message);
			}
		});
	}

	/**
	 * A third-party URL in the billing response opens the PayTM page with request code 0, and its
	 * result returns through onActivityResult. Without a URL a system shuffle continues to
	 * purchaseWithDetails with the stored purchaseCallback. A failure hides progress and shows a
	 * dialog.
	 */
	public final void purchaseChartItem(ChartItemDTO chartItem) {
		BaselineApplication.instance.getConnector().requestChartItemBilling(chartItem, catalogSubscription, pricingIndividual,
				selectedMobileNumbers, parentId, new ResultCallback<ComboBillingResponse>() {

					@Override
					public void onSuccess(ComboBillingResponse comboBillingResponse) {
						if (comboBillingResponse != null && comboBillingResponse.getBillingTypes() != null) {
							String uri = comboBillingResponse.getBillingTypes().getThirdPartyUrl();
							String returnUrl = comboBillingResponse.getBillingTypes().getReturnUrl();
							if (uri != null && !uri.isEmpty()) {
								Intent intent = new Intent(getHostActivity(), PayTMGetPaymentWebActivity.class);
								intent.putExtra("third_party_url", uri);
								intent.putExtra("return_url", returnUrl);
								startActivityForResult(intent, 0);
							} else {
								if (systemShuffle) {
									ChartItemDTO chartItem = planLayout.getChartItemDTO();
									purchaseWithDetails(chartItem, catalogSubscription, pricingIndividual, selectedMobileNumbers, null, parentId, purchaseCallback);
								}
							}
						} else {
							if (systemShuffle) {
								ChartItemDTO chartItem = planLayout.getChartItemDTO();
								purchaseWithDetails(chartItem, catalogSubscription, pricingIndividual, selectedMobileNumbers, null, parentId, purchaseCallback);
							}
						}
					}

					@Override
					public void onFailure(String s) {
						AppState.ensureInstance();
						showProgress(false);
						DialogHelper.showActionDialog(getHostActivity(), s, new DismissCallback(ConsentHost.this));
					}
				});

	}

	/**
	 * Same flow as purchaseChartItem for a non-system shuffle: either the PayTM page opens, or the
	 * purchase goes to purchaseSubscription with the stored purchaseCallback.
	 */
	public final void purchaseUdpAsset(UdpAssetDTO asset) {
		BaselineApplication.instance.getConnector().requestShuffleBilling(ringBackTone, catalogSubscription, pricingIndividual,
				selectedMobileNumbers, asset, parentId, new ResultCallback<ComboBillingResponse>() {

					@Override
					public void onSuccess(ComboBillingResponse comboBillingResponse) {
						if (comboBillingResponse != null && comboBillingResponse.getBillingTypes() != null) {
							String uri = comboBillingResponse.getBillingTypes().getThirdPartyUrl();
							String returnUrl = comboBillingResponse.getBillingTypes().getReturnUrl();
							if (uri != null && !uri.isEmpty()) {
								Intent intent = new Intent(getHostActivity(), PayTMGetPaymentWebActivity.class);
								intent.putExtra("third_party_url", uri);
								intent.putExtra("return_url", returnUrl);
								startActivityForResult(intent, 0);
							} else {
								UdpAssetDTO asset = bottomSheet.udpAsset;
								RingBackToneDTO ringBackTone = ConsentHost.this.ringBackTone;
								purchaseSubscription(catalogSubscription, pricingIndividual, selectedMobileNumbers, null, asset, parentId, purchaseCallback);
							}
						} else {
							UdpAssetDTO asset = bottomSheet.udpAsset;
							RingBackToneDTO ringBackTone = ConsentHost.this.ringBackTone;
							purchaseSubscription(catalogSubscription, pricingIndividual, selectedMobileNumbers, null, asset, parentId, purchaseCallback);
						}
					}

					@Override
					public void onFailure(String s) {
						AppState.ensureInstance();
						showProgress(false);
						DialogHelper.showActionDialog(getHostActivity(), s, new DismissCallback(ConsentHost.this));
					}
				});

	}

	/**
	 * Network type from the last utility response. It selects the opt or non-opt confirmation type
	 * and is sent with consent analytics.
	 */
	public String networkType;

	// Decides by the position of the confirmation type whether the purchase needs an in-app confirmation
	public final boolean shouldConfirm(ConfirmationType type, boolean selectedCallingList) {
		boolean loggedIn = BaselineApplication.instance.getConnector().isUserLoggedIn();
		int ordinal = type.ordinal();
		boolean shouldConfirm = true;
		// Ordinal 0 always confirms. Ordinal 1 skips confirmation only for a logged-in user who
		// has not chosen an upgrade. Ordinal 2 confirms only when logged out, ordinal 3 never
		// confirms, and higher ordinals confirm. Example: ordinal 1, logged in and
		// subscriptionSelected false returns false.
		if (ordinal != 0) {
			if (ordinal != 1) {
				if (ordinal != 2) {
					return ordinal != 3;
				}
				return !loggedIn;
			}
			if (!selectedCallingList && loggedIn) {
				shouldConfirm = false;
			}
		}
		return shouldConfirm;
	}

	public void purchaseWithDetails(ChartItemDTO chartItem,
									PricingSubscriptionDTO catalogSubscription,
									PricingIndividualDTO pricingIndividual,
									Map<String, String> selectedMobileNumbers,
									Map<String, String> extras,
									String parentId,
									ResultCallback<PurchaseComboResponseDTO> callback) {
		// For a parent purchase, any exception while reading the child catalog description leaves
		// an empty footer instead of failing the purchase.
		if (parentId != null) {
			try {
				footerText = BaselineApplication.instance.getConnector().getChildInfo().getCatalogSubscription().getDescription();
			} catch (Exception e) {
				footerText = "";
			}
		} else if (planLayout.getSelectedPlan() != null) {
			footerText = planLayout.getSelectedPlan().getPriceDTO().getDescription();
		} else if (pricingIndividual != null) {
			footerText = pricingIndividual.getLongDescription();
		}
		AppUtilityDTO appUtilityDTO = BaselineApplication.instance.getConnector().getAppUtility();
		networkType = appUtilityDTO.getNetworkType();
		ConfirmationType confirmationScheme = networkType.equalsIgnoreCase("opt_network") ?
				BaselineApplication.instance.getConnector().getOptConfirmationType() : BaselineApplication.instance.getConnector().getNonOptConfirmationType();
		// Progress is hidden before the dialog appears. On continue it is shown again, the consent
		// is recorded and the utility data captured above is restored before buying. On cancel the
		// cancel is recorded.
		if (shouldConfirm(confirmationScheme, subscriptionSelected)) {
			showProgress(false);
			DialogHelper.showSelectionDialog(getHostActivity(), footerText, new PurchaseConfirmDialog.PurchaseConfirmListener() {
				@Override
				public void onCancel() {
					reportCgResult(ConsentHost.this, "inline", "cancel");
					showProgress(false);
				}

				@Override
				public void onContinue() {
					showProgress(true);
					recordSelection("inline", "yes");
					BaselineApplication.instance.getConnector().appUtility = appUtilityDTO;
					BaselineApplication.instance.getConnector().purchaseChartItem(chartItem, catalogSubscription, pricingIndividual,
							selectedMobileNumbers, extras, parentId, callback);
				}
			});
		} else {
			BaselineApplication.instance.getConnector().purchaseChartItem(chartItem, catalogSubscription, pricingIndividual,
					selectedMobileNumbers, extras, parentId, callback);
		}
	}

	public void purchaseSubscription(PricingSubscriptionDTO catalogSubscription,
									 PricingIndividualDTO pricingIndividual,
									 Map selectedMobileNumbers,
									 Map extras,
									 UdpAssetDTO udpAsset,
									 String parentId,
									 ResultCallback callback) {
		if (parentId != null) {
			try {
				footerText = BaselineApplication.instance.getConnector().getChildInfo().getCatalogSubscription().getDescription();
			} catch (Exception e) {
				footerText = "";
			}
		} else if (planLayout.getSelectedPlan() != null) {
			footerText = planLayout.getSelectedPlan().getPriceDTO().getDescription();
		} else if (pricingIndividual != null) {
			footerText = pricingIndividual.getLongDescription();
		}
		AppUtilityDTO appUtilityDTO = BaselineApplication.instance.getConnector().getAppUtility();
		networkType = appUtilityDTO.getNetworkType();
		ConfirmationType confirmationScheme = networkType.equalsIgnoreCase("opt_network") ?
				BaselineApplication.instance.getConnector().getOptConfirmationType() : BaselineApplication.instance.getConnector().getNonOptConfirmationType();
		// The footer and confirmation choice work as in purchaseWithDetails. The confirm listener
		// and the direct purchase buy the tone held in the ringBackTone field together with the
		// given asset.
		if (shouldConfirm(confirmationScheme, subscriptionSelected)) {
			showProgress(false);
			DialogHelper.showSelectionDialog(getHostActivity(), footerText, new ShufflePurchaseConfirmListener(this,
					appUtilityDTO, catalogSubscription, pricingIndividual, selectedMobileNumbers, extras, udpAsset, parentId, callback));
		} else {
			BaselineApplication.instance.getConnector().purchaseShuffle(ringBackTone, catalogSubscription, pricingIndividual,
					selectedMobileNumbers, extras, udpAsset, parentId, callback);
		}
	}

	/**
	 * Records a plan-upgrade event against the user's current catalog subscription. A declined
	 * upgrade is sent with a null id and false.
	 */
	public final void sendSubscriptionChoice(String subscriptionId, boolean showDialog) {
		UserSubscriptionDTO activeSubscription = BaselineApplication.instance.getConnector().getUserSubscription();
		RingBackToneDTO ringBackTone = planLayout.getRingBackToneDTO();
		String activeCatalogId = activeSubscription != null ? activeSubscription.getCatalog_subscription_id() : null;
		DefaultAnalyticsTracker.getInstance().trackPlanUpgrade(callerSource, ringBackTone, null,
				pricingIndividual, selectedMobileNumbers, activeCatalogId, subscriptionId, showDialog);
	}

	public static ConsentHost newInstance(String callerSource,
										  RingBackToneDTO ringBackToneDTO,
										  boolean systemShuffle,
										  boolean shuffleEditable,
										  boolean fullPlayerRedirection,
										  ChartItemDTO chartItem) {
		ConsentHost fragment = new ConsentHost();
		Bundle bundle = new Bundle();
		bundle.putString("key:intent-caller-source", callerSource);
		bundle.putSerializable("key:data-item", ringBackToneDTO);
		bundle.putBoolean("key:is-system-shuffle", systemShuffle);
		bundle.putBoolean("key:is-shuffle-editable", shuffleEditable);
		bundle.putBoolean("key:full-player-redirection", fullPlayerRedirection);
		bundle.putSerializable("key:data-item-chart", chartItem);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void initArguments(Bundle bundle) {
		if (bundle != null) {
			callerSource = bundle.getString("key:intent-caller-source", null);
			ringBackTone = (RingBackToneDTO) bundle.getSerializable("key:data-item");
			chartItem = (ChartItemDTO) bundle.getSerializable("key:data-item-chart");
			systemShuffle = bundle.getBoolean("key:is-system-shuffle", true);
			shuffleEditable = bundle.getBoolean("key:is-shuffle-editable", false);
			fullPlayerRedirection = bundle.getBoolean("key:full-player-redirection", true);
		}
	}

	public ConsentHost setCallback(Binder<BaseFragment, RingBackToneDTO> binder) {
		this.ringBackToneCallback = binder;
		return this;
	}

	/**
	 * Does nothing once the host is detached. The message is sent to analytics only when
	 * isAlreadySet is true.
	 */
	public static void finishWithMessage(ConsentHost host, String message, boolean isAlreadySet) {
		if (host.isAdded()) {
			host.planLayout.showMessage(message);
			host.notifyRingBackToneCallback();
			if (isAlreadySet) {
				host.recordMessage(null, message);
			}
		}
	}

	public void showProgress(boolean show) {
		// The dialog is created once, on first use, and cannot be cancelled by the user.
		// Dismissing before it was ever shown creates it first.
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

	public static void startPlanPurchase(ConsentHost host, GiftnNormalPlanConfirmDialog.PLAN plan, ResultCallback<PurchaseComboResponseDTO> callback) {
		host.requestPurchase(plan, callback);
	}

	/**
	 * Progress is hidden first. Consent with no third-party URL starts the offline consent flow
	 * with its return URL. A URL opens the consent web view with request code 0. A response
	 * without consent refreshes the bound callback. A null response only hides progress.
	 */
	public static void handleComboResponse(ConsentHost host, PurchaseComboResponseDTO response) {
		host.showProgress(false);
		if (host.systemShuffle) {
			if (response != null) {
				PurchaseComboResponseDTO.Thirdpartyconsent consentParty = response.getThirdpartyconsent();
				Intent data = new Intent();
				if (consentParty != null && (consentParty.getThird_party_url() == null ||
						consentParty.getThird_party_url().isEmpty())) {
					NonNetworkCGDTO offlineCgConsent = BaselineApplication.instance.getConnector().getOfflineCgConsent();
					BaselineApplication.instance.getConnector().fetchConsentUrl(new ConsentCallback3(host,
							offlineCgConsent),
							consentParty.getReturn_url(), CG_REQUEST.NO);
				} else if (consentParty != null) {
					data.setClass(host.getHostActivity(), CGWebViewActivity.class);
					data.putExtra("third_party_url", consentParty.getThird_party_url());
					data.putExtra("return_url", consentParty.getReturn_url());
					host.startActivityForResult(data, 0);
				} else {
					host.showProgress(false);
					if (host.ringBackToneCallback != null) {
						host.ringBackToneCallback.refresh(host, host.ringBackTone);
					}
				}
			}
		} else {
			if (response != null) {
				PurchaseComboResponseDTO.Thirdpartyconsent consentParty = response.getThirdpartyconsent();
				Intent data = new Intent();
				if (consentParty != null && (consentParty.getThird_party_url() == null ||
						consentParty.getThird_party_url().isEmpty())) {
					NonNetworkCGDTO offlineCgConsent = BaselineApplication.instance.getConnector().getOfflineCgConsent();
					BaselineApplication.instance.getConnector().fetchConsentUrl(new ConsentCallback4(host,
							offlineCgConsent),
							consentParty.getReturn_url(), CG_REQUEST.NO);
				} else if (consentParty != null) {
					data.setClass(host.getHostActivity(), CGWebViewActivity.class);
					data.putExtra("third_party_url", consentParty.getThird_party_url());
					data.putExtra("return_url", consentParty.getReturn_url());
					host.startActivityForResult(data, 0);
				} else {
					host.showProgress(false);
					if (host.ringBackToneCallback != null) {
						host.ringBackToneCallback.refresh(host, host.ringBackTone);
					}
				}
			}
		}
	}

	public static void relayUpdate(ConsentHost host, String id, boolean showDialog) {
		host.sendSubscriptionChoice(id, showDialog);
	}

	/**
	 * The dialog shows only while the fragment is attached, because getString needs it.
	 */
	public static void relayUpdateMessage(ConsentHost host, String message) {
		if (host.isAdded()) {
			DialogHelper.showMessageDialog(host.getHostActivity(), null, message,
					host.getString(R.string.cg_dialog_btn_ok), false, false, null);
		}
	}

	public static void showErrorAndHide(ConsentHost host, String message) {
		host.showProgress(false);
		host.showSecondSnackBar(AppSnackBar.Type.FAILURE, message);
	}

	public static void reportCgResult(ConsentHost host, String type, String result) {
		host.recordSelection(type, result);
	}

	public static void activate(ConsentHost host) {
		host.activateRingBackTone();
	}

	// Existing play rules are removed first when the caller selection of a set tune changes
	public static void purchaseWithPlan(ConsentHost host, GiftnNormalPlanConfirmDialog.PLAN plan) {
		boolean unsetRequired;
		boolean purchaseAfterUnset;

		// A tone that is not set skips deletion. Otherwise rules are deleted when all callers
		// replace caller rules, or when special callers replace or edit the existing targets.
		// Example: a tone set for all callers with one new contact picked matches the second
		// branch, so the rules are deleted and then the purchase runs. Special on with caller
		// rules and disabled entries but no new contact only deletes.
		if (host.subscribed) {
			boolean isAnyPartyLogged = AppUtils.hasCallingParty(host.playRules);
			boolean isAnyDisabled = AppUtils.hasDisabledEntry(host.alreadySetContacts);
			if (host.allCallersView.getSwitchStatus() && isAnyPartyLogged) {
				unsetRequired = true;
				purchaseAfterUnset = true;
			} else if (host.specialCallersView.getSwitchStatus() && !isAnyPartyLogged &&
					host.specialContacts != null && host.specialContacts.size() > 0) {
				unsetRequired = true;
				purchaseAfterUnset = true;
			} else if (host.specialCallersView.getSwitchStatus() && host.specialContacts != null && host.specialContacts.size() > 0 && isAnyDisabled) {
				unsetRequired = true;
				purchaseAfterUnset = true;
			} else if (host.specialCallersView.getSwitchStatus() && isAnyPartyLogged && host.specialContacts != null && host.specialContacts.size() > 0 && isAnyDisabled) {
				unsetRequired = true;
				purchaseAfterUnset = true;
			} else if (host.specialCallersView.getSwitchStatus() && isAnyPartyLogged && isAnyDisabled) {
				unsetRequired = true;
				purchaseAfterUnset = false;
			} else {
				unsetRequired = host.specialCallersView.getSwitchStatus() && !isAnyPartyLogged;
				purchaseAfterUnset = true;
			}
		} else {
			unsetRequired = false;
			purchaseAfterUnset = false;
		}
		if (unsetRequired) {
			UnsetPlanCallback callback = new UnsetPlanCallback(host, purchaseAfterUnset, plan);
			host.showProgress(true);
			ArrayList<String> list = new ArrayList<>();
			// When some already-set contacts are disabled, only rules whose calling party is among
			// them are deleted; otherwise every rule of the tone is deleted. UnsetPlanCallback
			// decides whether the purchase follows.
			Map<String, Boolean> disabledEntries = AppUtils.getDisabledEntries(host.alreadySetContacts);
			boolean isDisabledEntryThere = disabledEntries.size() > 0;
			if (host.playRules != null) {
				for (PlayRuleDTO rule : host.playRules) {
					if (rule == null) continue;
					if (isDisabledEntryThere) {
						CallingParty party = rule.getCallingparty();
						if (party == null) continue;
						if (disabledEntries.containsKey(party.getId())) {
							list.add(rule.getId());
						}
					} else {
						list.add(rule.getId());
					}
				}
			}
			BaselineApplication.instance.getConnector().deletePlayRules(list, callback);
		} else {
			host.checkExtrasAndPurchase(plan, new PurchaseComboStatusCallback(host));
		}
	}

	public final void checkExtrasAndPurchase(GiftnNormalPlanConfirmDialog.PLAN plan, ResultCallback<PurchaseComboResponseDTO> callback) {
		// Runs only when upgrades are supported and the plan layout carries a list of pricings.
		// Several pricings go through an availability check, and ExtrasSelectionListener continues
		// the purchase.
		if (AppFeatureConfig.isPlansUpgradeSupported2() && planLayout.getExtras() != null && planLayout.getExtras() instanceof List) {
			try {
				List<PricingIndividualDTO> pricingList = (List<PricingIndividualDTO>) planLayout.getExtras();
				if (pricingList != null && pricingList.size() > 1) {
					showProgress(false);
					BaselineApplication.instance.getConnector().checkPricingAvailability(pricingList,
							new ExtrasSelectionListener(this, callback, pricingList));
					return;
				} else if (pricingList != null && pricingList.size() == 1 &&
						pricingList.get(0).getCatalogSubscriptionId() != null &&
						BaselineApplication.instance.getConnector().getUserSubscription() != null) {
					if (!pricingList.get(0).getCatalogSubscriptionId().equalsIgnoreCase(BaselineApplication.instance.getConnector().getUserSubscription().getCatalog_subscription_id())) {
						if (AppFeatureConfig.isShowSinglePlanUpgrade2()) {
							DialogHelper.showPricingDialog(getHostActivity(), pricingList, new ShuffleUpgradeDialog.ShuffleUpgradeListener() {
								@Override
								public void onConfirm(PricingIndividualDTO dto) {
									subscriptionSelected = true;
									pricingIndividual = dto;
									sendSubscriptionChoice(dto.getCatalogSubscriptionId(), true);
									requestPurchase(GiftnNormalPlanConfirmDialog.PLAN.NORMAL, callback);
								}

								@Override
								public void onCancel() {
									sendSubscriptionChoice(null, false);
								}
							});
							return;
						} else {
							subscriptionSelected = true;
							sendSubscriptionChoice(pricingList.get(0).getCatalogSubscriptionId(), true);
						}
					}
				}
			} catch (ClassCastException | NullPointerException ex) {
				ex.printStackTrace();
			}
		}
		requestPurchase(plan, callback);
	}

	public final void recordSelection(String source, String userChoice) {
		RingBackToneDTO ringBackTone = planLayout.getRingBackToneDTO();
		DefaultAnalyticsTracker.getInstance().trackSecondConsent(callerSource, networkType, ringBackTone,
				null, pricingIndividual, selectedMobileNumbers, source, userChoice);
	}

	public final void recordMessage(Object errorCode, String message) {
		DefaultAnalyticsTracker.getInstance().trackPricingDisplay(callerSource, errorCode, message);
	}

	@Override
	public int getLayoutId() {
		return R.layout.fragment_set_shuffle_plans_bs;
	}

	/**
	 * The footer is appended to the message unless it is null or the literal text "null". Continue
	 * retries as a PayTM completion with the same return parameters; cancel only hides progress.
	 */
	public final void startPayTmPayment(String message, Map<String, String> dataParams) {
		if (planLayout.getSelectedPlan() != null) {
			footerText = planLayout.getSelectedPlan().getPriceDTO().getDescription();
		} else if (pricingIndividual != null) {
			footerText = pricingIndividual.getLongDescription();
		}
		String dialogMessage = footerText != null && !footerText.equalsIgnoreCase("null")
				? StringStore.newBuilder(message).append(footerText).toString() : message;
		DialogHelper.showSelectionDialog(getHostActivity(), dialogMessage, new PurchaseConfirmDialog.PurchaseConfirmListener() {
			@Override
			public void onCancel() {
				if (!isAdded()) return;
				showProgress(false);
			}

			@Override
			public void onContinue() {
				if (!isAdded()) return;
				if (planLayout.getSelectedPlan() != null) {
					footerText = planLayout.getSelectedPlan().getPriceDTO().getDescription();
				} else if (pricingIndividual != null) {
					footerText = pricingIndividual.getLongDescription();
				}
				payTmRedirect = true;
				completePurchase(PurchaseMode.PAY_TM, dataParams);
			}
		});
	}

	/**
	 * Set to true when the user continues after a failed wallet payment.
	 */
	public boolean payTmRedirect;

	public final void completePurchase(PurchaseMode paytm, Map<String, String> dataParams) {
		// Ordinal 1 goes through the helpers that may show a confirmation dialog, passing the
		// return parameters as extras. Ordinal 0 recomputes the footer and buys directly without
		// asking. Any other ordinal does nothing.
		switch (paytm.ordinal()) {
			case 1:
				if (systemShuffle) {
					ChartItemDTO chartItem = planLayout.getChartItemDTO();
					purchaseWithDetails(chartItem, catalogSubscription, pricingIndividual, selectedMobileNumbers, dataParams, parentId, purchaseCallback);
				} else {
					UdpAssetDTO asset = bottomSheet.udpAsset;
					purchaseSubscription(catalogSubscription, pricingIndividual, selectedMobileNumbers, dataParams, asset, parentId, purchaseCallback);
				}
				break;
			case 0:
				if (systemShuffle) {
					ChartItemDTO chartItem = planLayout.getChartItemDTO();
					if (parentId != null) {
						try {
							footerText = BaselineApplication.instance.getConnector().getChildInfo().getCatalogSubscription().getDescription();
						} catch (Exception e) {
							footerText = "";
						}
					} else if (planLayout.getSelectedPlan() != null) {
						footerText = planLayout.getSelectedPlan().getPriceDTO().getDescription();
					} else if (pricingIndividual != null) {
						footerText = pricingIndividual.getLongDescription();
					}
					AppUtilityDTO appUtilityDTO = BaselineApplication.instance.getConnector().getAppUtility();
					networkType = appUtilityDTO.getNetworkType();
					BaselineApplication.instance.getConnector().purchaseChartItem(chartItem, catalogSubscription, pricingIndividual,
							selectedMobileNumbers, dataParams, parentId, purchaseCallback);
				} else {
					if (parentId != null) {
						try {
							footerText = BaselineApplication.instance.getConnector().getChildInfo().getCatalogSubscription().getDescription();
						} catch (Exception e) {
							footerText = "";
						}
					} else if (planLayout.getSelectedPlan() != null) {
						footerText = planLayout.getSelectedPlan().getPriceDTO().getDescription();
					} else if (pricingIndividual != null) {
						footerText = pricingIndividual.getLongDescription();
					}
					UdpAssetDTO asset = bottomSheet.udpAsset;
					BaselineApplication.instance.getConnector().purchaseShuffle(ringBackTone, catalogSubscription, pricingIndividual,
							selectedMobileNumbers, dataParams, asset, parentId, purchaseCallback);
				}
				break;
		}
	}

	public void showDialogMessage(String message) {
		DialogHelper.showActionDialog(getHostActivity(), message, new DismissCallback(ConsentHost.this));
	}
}
