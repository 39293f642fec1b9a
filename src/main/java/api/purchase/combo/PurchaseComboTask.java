/*
 * Builds a store-API combo purchase request and sends it through Retrofit, reporting the result to
 * a Callback2. The request can carry an audio asset, a subscription, a play rule and a purchase
 * with pricing. The constructor copies inputs from the request parameters and calls buildRequest,
 * which only creates the Call; finish must come after it to enqueue that Call. On a successful
 * response that includes a subscription, the user subscription is reloaded before the caller is
 * notified. An error body with an expired-token code triggers a token refresh, a rebuild and a
 * resend. The shared retryCount limits this to at most three sends in total.
 */
package api.purchase.combo;

import app.client.ApiRequests;
import app.api.BaseApiRequest;
import app.api.UserSubscriptionLoader;
import app.callback.Callback2;
import app.crypto2.EncryptedValue;
import app.image.circle.AppUtils;
import app.util.StringStore;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.Configuration;
import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.PricingSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.Subtype;
import com.vallevel.baseline.http.api_action.dtos.UserSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;
import com.vallevel.baseline.http.api_action.dtos.udp.UdpAssetDTO;
import com.vallevel.baseline.http.api_action.dtos.userjourneynotifi.ServerSyncRequestDto;
import com.vallevel.baseline.http.api_action.errormodule.ApiKey;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.CallingParty;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ComboAPIExtraInfoDto;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ComboApiAssetDto;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ComboApiBillingInfoDto;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ComboApiPlayRuleDto;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ComboApiPurchaseDto;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ComboApiSubscriptionDto;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboRequestDTO;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboRequestParameters;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboResponseDTO;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ScheduleDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PurchaseComboTask extends BaseApiRequest {
	public static final EncryptedValue LOGGER = new EncryptedValue(PurchaseComboTask.class.getSimpleName());
	/**
	 * Created by buildRequest and replaced on every rebuild; finish enqueues whichever Call is
	 * current.
	 */
	public Call<PurchaseComboResponseDTO> call;
	public Callback2<PurchaseComboResponseDTO> callback;
	public RingBackToneDTO ringBackTone;
	public ChartItemDTO chartItem;
	public APIRequestParameters.EMode eMode;
	public APIRequestParameters.EModeSubType eModeSubType;
	public UdpAssetDTO udpAsset;
	public PricingIndividualDTO individualPricing;
	public PricingSubscriptionDTO subscriptionPricing;
	public PurchaseComboRequestParameters parameters;
	public List<PricingIndividualDTO> individualPricings;
	public List<PricingSubscriptionDTO> subscriptionPricings;
	/**
	 * Incremented by each finish and checked by refreshAuthToken. Sends 1, 2 and 3 leave it at 1,
	 * 2 and 3, so a third expired-token reply gets no further refresh.
	 */
	public int retryCount = 0;
	public Map<String, String> thirdPartyBilling;
	public ComboApiBillingInfoDto billingInfo;

	/**
	 * Pricing lists come only from a non-null ring back tone; otherwise they stay null and only
	 * the single pricing objects from parameters take part. buildRequest runs here, so the Call is
	 * ready and the auth token has already been read when the constructor returns.
	 */
	public PurchaseComboTask(PurchaseComboRequestParameters parameters, Callback2<PurchaseComboResponseDTO> callback,
			Map<String, String> thirdPartyBilling, ComboApiBillingInfoDto billingInfo) {
		this.parameters = parameters;
		this.billingInfo = billingInfo;
		ringBackTone = parameters.getRingbackDTO();
		chartItem = parameters.getChartItemDTO();
		eMode = parameters.getType();
		this.thirdPartyBilling = thirdPartyBilling;
		eModeSubType = parameters.getSubType();
		udpAsset = parameters.getUdpAssetDTO();

		if (ringBackTone != null) {
			individualPricings = ringBackTone.getPricingIndividualDTOS();
			subscriptionPricings = ringBackTone.getPricingSubscriptionDTOS();
		}
		individualPricing = parameters.getPricingIndividualDTO();
		subscriptionPricing = parameters.getPricingSubscriptionDTO();
		this.callback = callback;

		buildRequest();
	}

	@Override
	public void cancel() {
		if (call != null) {
			try {
				call.cancel();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void finish() {
		retryCount++;
		call.enqueue(new Callback<PurchaseComboResponseDTO>() {
			@Override
			public void onResponse(Call<PurchaseComboResponseDTO> call,
					final Response<PurchaseComboResponseDTO> response) {
				String tag = LOGGER.tag;
				if (response.isSuccessful()) {
					if (PurchaseComboTask.this.callback != null) {
						// When the purchase returns a subscription, the caller is notified only
						// after UserSubscriptionLoader finishes. Whether the loader succeeds or
						// fails, onSuccess receives the same purchase response body.
						if (response.body().getSubscription() != null) {
							UserSubscriptionLoader userSubscriptionLoader = new UserSubscriptionLoader(
									new Callback2<String>() {
										@Override
										public void onSuccess(String result) {
											PurchaseComboTask.this.callback.onSuccess(response.body());
										}

										@Override
										public void onError(ErrorResponse errorResponse) {
											// Fall back to updating the cached subscription from the purchase response
											final PurchaseComboResponseDTO.Subscription subscription = response.body()
													.getSubscription();
											// When the reload fails, the cached subscription, if
											// any, is patched in place from the response instead.
											// Its catalog id, status and class of service are
											// copied, and srv_key is stored as the catalog
											// subscription name.
											UserSubscriptionDTO userSubscriptionDTO = AppUtils.getUserSubscription();
											if (userSubscriptionDTO != null) {
												userSubscriptionDTO.setCatalog_subscription_id(
														String.valueOf(subscription.getCatalog_subscription_id()));
												userSubscriptionDTO.setStatus(subscription.getStatus());
												userSubscriptionDTO.setClass_of_service(subscription.getClass_of_service());
												userSubscriptionDTO.getCatalog_subscription().setName(subscription.getSrv_key());
												AppUtils.setUserSubscription(userSubscriptionDTO);
											}
											PurchaseComboTask.this.callback.onSuccess(response.body());
										}
									});
							userSubscriptionLoader.finish();
						} else {
							PurchaseComboTask.this.callback.onSuccess(response.body());
						}
					}
				} else {
					// A non-2xx reply hands its raw error body to handleErrorBody; if reading that
					// body throws an IOException, the error is reported as an exception-type error
					// instead.
					try {
						handleErrorBody(response.errorBody().string());
					} catch (IOException e) {
						e.printStackTrace();
						callback.onError(toExceptionErrorResponse(e));
					}
				}
			}

			@Override
			public void onFailure(Call<PurchaseComboResponseDTO> call, Throwable t) {
				t.getMessage();
				String tag = LOGGER.tag;
				if (PurchaseComboTask.this.callback != null) {
					PurchaseComboTask.this.callback.onError(toErrorResponse(t));
				}
			}
		});
	}

	/**
	 * Checks run in priority order. A chart item whose type matches RINGBACK_STATION gives
	 * RBTSTATION. Otherwise any non-null eMode gives SHUFFLE_LIST, whatever its value. Otherwise
	 * REALTONE is chosen only when the ring back tone type equals it ignoring case, and SONG
	 * covers all other cases. Example: chartItem null, eMode null, tone type "realtone" gives
	 * REALTONE.
	 */
	public final String getAssetType() {
		if (chartItem != null && chartItem.getType().equalsIgnoreCase(APIRequestParameters.EMode.RINGBACK_STATION.value())) {
			return APIRequestParameters.EMode.RBTSTATION.value();
		} else if (eMode != null) {
			return APIRequestParameters.EMode.SHUFFLE_LIST.value();
		} else if (ringBackTone == null || ringBackTone.getType() == null
				|| !ringBackTone.getType().equalsIgnoreCase(APIRequestParameters.EMode.REALTONE.value())) {
			return APIRequestParameters.EMode.SONG.value();
		}
		return APIRequestParameters.EMode.REALTONE.value();
	}

	/**
	 * Returns a new DEFAULT schedule each time, using the configured schedule type and the
	 * configured schedule id converted to a string.
	 */
	public ScheduleDTO createSchedule() {
		ScheduleDTO scheduleDto = new ScheduleDTO(APIRequestParameters.ScheduleType.DEFAULT, Configuration.scheduleType);
		scheduleDto.setId(String.valueOf(Configuration.scheduleID));
		return scheduleDto;
	}

	/**
	 * Assembles the request body in three parts: an asset when any content source exists, a
	 * subscription only when a catalog subscription id resolves, and a play rule plus purchase
	 * when a content source exists. Ends by creating the Call without sending it.
	 */
	public void buildRequest() {
		IHttpBaseAPIService apiService = getService();

		String apiPath = getEndpointPath();

		Map<String, String> headers = new HashMap<>();
		headers.put("store_id", getBaseUrl());
		// The token is re-read from AppUtils on every build, so a rebuild picks up whatever token
		// AppUtils holds at that moment, falling back to the one passed in parameters.
		headers.put("cred.token", AppUtils.getAuthToken() == null ? parameters.getAuth_token() : AppUtils.getAuthToken());

		PurchaseComboRequestDTO purchaseCombo = new PurchaseComboRequestDTO();
		// Asset id comes from the first available source in the order ring back tone, chart item,
		// UDP asset.
		if (ringBackTone != null || chartItem != null || udpAsset != null) {
			ComboApiAssetDto audioAsset = new ComboApiAssetDto();
			audioAsset.setType(getAssetType());
			if (ringBackTone != null) {
				audioAsset.setId(ringBackTone.getId());
			} else if (chartItem != null) {
				StringStore.applyChartItem(chartItem, audioAsset);
			} else if (udpAsset != null) {
				StringStore.applyUdpAsset(udpAsset, audioAsset);
			}
			audioAsset.setStatus("AVAILABLE");

			// For a UDP asset, the subtype is applied only when both eMode and eModeSubType are
			// set.
			if (ringBackTone != null && ringBackTone.getSubType() != null) {
				StringStore.applySubType(ringBackTone.getSubType(), audioAsset);
			} else if (chartItem != null) {
				StringStore.applySubType(chartItem.getSubType(), audioAsset);
			} else if (udpAsset != null && eMode != null && eModeSubType != null) {
				StringStore.applySubType(eModeSubType, audioAsset);
			}
			// Any value of -1 or below means no cut. For example, 15 becomes "15" and the full
			// track file name is attached.
			if (parameters.getCut_start_duration() > -1) {
				audioAsset.setCut_start_duration(String.valueOf(parameters.getCut_start_duration()));
				audioAsset.setFull_track_file_name(parameters.getFullTrackFileName());
			}
			// Real tones additionally carry their made context, made reference id and an ".aac"
			// media extension.
			if (ringBackTone != null && ringBackTone.getType() != null
					&& ringBackTone.getType().equalsIgnoreCase(APIRequestParameters.EMode.REALTONE.value())) {
				audioAsset.setMadeContext(ringBackTone.getRealToneDTO().getMadeContext());
				audioAsset.setMadeReferenceId(ringBackTone.getRealToneDTO().getMadeReferenceId());
				audioAsset.setMediaExtension(".aac");
			}
			purchaseCombo.setAsset(audioAsset);
		}

		// Later blocks override earlier ones. The order is list individual pricing (only when no
		// subscription list), first subscription list entry, single individual pricing, then
		// single subscription pricing. Example: a tone with both lists plus a single subscription
		// pricing with catalog id "S1" yields "S1". If both single pricings are set, the
		// list-derived id stays.
		String pricingid = null;
		if (individualPricings != null && !individualPricings.isEmpty() && subscriptionPricings == null)
			pricingid = individualPricings.get(0).getCatalogSubscriptionId();

		if (subscriptionPricings != null && !subscriptionPricings.isEmpty()) {
			PricingSubscriptionDTO pricing = subscriptionPricings.get(0);
			pricingid = pricing.getCatalog_subscription_id();
			if (pricingid == null)
				pricingid = pricing.getId();
		}

		if (individualPricing != null && subscriptionPricing == null) {
			pricingid = individualPricing.getCatalogSubscriptionId();
		}

		if (individualPricing == null && subscriptionPricing != null) {
			pricingid = subscriptionPricing.getCatalog_subscription_id();
			if (pricingid == null) {
				pricingid = subscriptionPricing.getId();
			}
		}

		ComboApiSubscriptionDto subscription;
		// A parent reference id selects the constructor that takes an extra false argument.
		if (parameters.getParentRefId() != null) {
			subscription = new ComboApiSubscriptionDto(null, pricingid, false);
		} else {
			subscription = new ComboApiSubscriptionDto(null, pricingid);
		}
		if (billingInfo != null) {
			subscription.setComboApiBillingInfoDto(billingInfo);
		}

		ComboApiSubscriptionDto.ExtraInfoDto extrainfo = null;
		// The parent reference id is attached only to extra info the subscription already holds;
		// otherwise it is not added here.
		if (subscription.getExtraInfoDto() != null && parameters.getParentRefId() != null) {
			extrainfo = subscription.getExtraInfoDto();
			extrainfo.setParentRefId(parameters.getParentRefId());
			subscription.setExtraInfoDto(extrainfo);
		}
		// Third-party billing goes into the existing extra info or into a newly created one.
		if (thirdPartyBilling != null) {
			if (extrainfo == null) {
				extrainfo = new ComboApiSubscriptionDto.ExtraInfoDto();
				extrainfo.setThirdparty_billing_info(thirdPartyBilling);
				subscription.setExtraInfoDto(extrainfo);
			} else {
				extrainfo.setThirdparty_billing_info(thirdPartyBilling);
				subscription.setExtraInfoDto(extrainfo);
			}
		}
		// From here on, extra info always exists and is attached carrying the store id, purchase
		// mode and any UTM fields.
		if (extrainfo == null)
			extrainfo = new ComboApiSubscriptionDto.ExtraInfoDto();
		extrainfo.setStoreid(getBaseUrl());
		extrainfo.setPurchase_mode(parameters.getPurchaseMode());

		ServerSyncRequestDto.UTMReferrerDTO referrer = parameters.getReferrerDTO();
		if (referrer != null) {
			extrainfo.setUtmSource(referrer.getUtmSource());
			extrainfo.setUtmMedium(referrer.getUtmMedium());
			extrainfo.setUtmCampaign(referrer.getUtmCampaign());
		}
		subscription.setExtraInfoDto(extrainfo);

		// The subscription part is sent only when it reports a catalog subscription id, so an
		// unresolved pricingid leaves it out of the request.
		if (subscription.getCatalogSubscriptionId() != null) {
			subscription.setComboApiBillingInfoDto(billingInfo);
			purchaseCombo.setSubscription(subscription);
		}

		// A second asset object is built for the play rule. It repeats the type and id logic but
		// gets none of the status, cut or real-tone fields set on the top-level asset.
		if (ringBackTone != null || chartItem != null || udpAsset != null) {
			ComboApiAssetDto audioAsset = new ComboApiAssetDto();
			audioAsset.setType(getAssetType());
			if (ringBackTone != null) {
				audioAsset.setId(ringBackTone.getId());
			} else if (chartItem != null) {
				StringStore.applyChartItem(chartItem, audioAsset);
			} else if (udpAsset != null) {
				StringStore.applyUdpAsset(udpAsset, audioAsset);
			}
			CallingParty contactSub = new CallingParty();
			Map<String, String> contactID = parameters.getContacts();
			if (contactID != null) {
				// Only the first entry the map's iterator yields is used, and its value becomes
				// the caller id. With several contacts, which one is used depends on the map's
				// iteration order. An empty non-null map makes next() throw. Without contacts, id
				// "0" with the DEFAULT type is used.
				Map.Entry<String, String> callerIdentifier = contactID.entrySet().iterator().next();
				String key = callerIdentifier.getKey();
				contactSub.setId(callerIdentifier.getValue());
				contactSub.setType(APIRequestParameters.CallingParty.CALLER.toString());
			} else {
				contactSub.setId("0");
				contactSub.setType(APIRequestParameters.CallingParty.DEFAULT.toString());
			}


			ComboApiPlayRuleDto playrule = new ComboApiPlayRuleDto();
			playrule.setCallingparty(contactSub);
			playrule.setSchedule(createSchedule());
			playrule.setAsset(audioAsset);

			if (ringBackTone != null && ringBackTone.getSubType() != null) {
				StringStore.applySubType(ringBackTone.getSubType(), audioAsset);
			} else if (chartItem != null) {
				StringStore.applySubType(chartItem.getSubType(), audioAsset);
			} else if (udpAsset != null && udpAsset.getType() != null
					&& APIRequestParameters.EMode.SHUFFLE_LIST.value().equalsIgnoreCase(udpAsset.getType())) {
				Subtype subtype = new Subtype();
				subtype.setType(eModeSubType);
				audioAsset.setSubType(subtype);
			}
			playrule.setReverse(false);
			purchaseCombo.setPlayrule(playrule);

			// Currency and retail price id follow the same override order as pricingid. Price
			// stays "" unless a retail id is required, and an explicit retail id from parameters
			// always wins.
			String pricingtype = null;
			String price = "";
			if (individualPricings != null && !individualPricings.isEmpty() && subscriptionPricings == null) {
				PricingIndividualDTO pricing = individualPricings.get(0);
				pricingtype = pricing.getCurrency();
				if (parameters.isRetailIdRequired()) {
					if (parameters.getRetailId() != null)
						price = parameters.getRetailId();
					else if (pricing.getID() != null)
						price = pricing.getID();
				}
			}
			if (subscriptionPricings != null && !subscriptionPricings.isEmpty()) {
				PricingSubscriptionDTO pricing = subscriptionPricings.get(0);
				pricingtype = pricing.getRetail_priceObject().getCurrency();
				if (parameters.isRetailIdRequired()) {
					if (parameters.getRetailId() != null)
						price = parameters.getRetailId();
					else if (pricing.getSong_prices() != null
							&& !pricing.getSong_prices().isEmpty()) {
						UserSubscriptionDTO.Song_prices songPrice = pricing.getSong_prices().get(0);
						if (songPrice.getRetail_price() != null && songPrice.getRetail_price().getAmount() != null) {
							price = songPrice.getRetail_price().getId();
							pricingtype = songPrice.getRetail_price().getCurrency();
						} else if (pricing.getRetail_priceObject().getId() != null)
							price = pricing.getRetail_priceObject().getId();
					} else if (pricing.getRetail_priceObject().getId() != null)
						price = pricing.getRetail_priceObject().getId();
				}
			}

			if (individualPricing != null && subscriptionPricing == null) {
				pricingtype = individualPricing.getCurrency();
				if (parameters.isRetailIdRequired()) {
					if (parameters.getRetailId() != null)
						price = parameters.getRetailId();
					else if (individualPricing.getID() != null)
						price = individualPricing.getID();
				}
			}

			if (individualPricing == null && subscriptionPricing != null) {
				pricingtype = subscriptionPricing.getRetail_priceObject().getCurrency();
				if (parameters.isRetailIdRequired()) {
					if (parameters.getRetailId() != null)
						price = parameters.getRetailId();
					else if (subscriptionPricing.getSong_prices() != null
							&& !subscriptionPricing.getSong_prices().isEmpty()) {
						UserSubscriptionDTO.Song_prices songPrice = subscriptionPricing.getSong_prices().get(0);
						if (songPrice.getRetail_price() != null && songPrice.getRetail_price().getAmount() != null) {
							price = songPrice.getRetail_price().getId();
							pricingtype = songPrice.getRetail_price().getCurrency();
						} else if (subscriptionPricing.getRetail_priceObject().getId() != null)
							price = subscriptionPricing.getRetail_priceObject().getId();
					} else if (subscriptionPricing.getRetail_priceObject().getId() != null)
						price = subscriptionPricing.getRetail_priceObject().getId();
				}
			}
			// The retail price id is set even when it is still "".
			ComboApiPurchaseDto purchase = new ComboApiPurchaseDto(pricingtype, "1", "34");
			purchase.setRetailPriceId(price);
			purchase.setComboApiBillingInfoDto(billingInfo);

			// Extra info is created whether or not a purchase mode exists; the UDS flag is set to
			// "TRUE" only when requested. Store id and UTM fields are always applied before the
			// final attach.
			ComboAPIExtraInfoDto bulisinfo = null;
			if (parameters.getPurchaseMode() != null) {
				bulisinfo = new ComboAPIExtraInfoDto();
				bulisinfo.setPurchase_mode(parameters.getPurchaseMode());
				purchase.setComboApiExtraInfoDto(bulisinfo);
			}
			boolean uds = parameters.isUdsOption();
			if (bulisinfo == null)
				bulisinfo = new ComboAPIExtraInfoDto();
			if (uds) {
				bulisinfo.setUdsOption("TRUE");
			}
			bulisinfo.setStoreid(getBaseUrl());

			ServerSyncRequestDto.UTMReferrerDTO utmReferrer = parameters.getReferrerDTO();
			if (utmReferrer != null) {
				bulisinfo.setUtmSource(utmReferrer.getUtmSource());
				bulisinfo.setUtmMedium(utmReferrer.getUtmMedium());
				bulisinfo.setUtmCampaign(utmReferrer.getUtmCampaign());
			}
			purchase.setComboApiExtraInfoDto(bulisinfo);
			purchaseCombo.setPurchase(purchase);
		}
		// Replaces any previous Call; sending happens only in finish.
		call = apiService.purchaseCombo(apiPath, headers, purchaseCombo);
	}

	public void refreshAuthToken(Callback2<String> callback) {
		// Only refresh while fewer than three attempts have been made
		if (retryCount < 3) {
			ApiRequests.fetchString(callback);
		} else {
			callback.onError(toExceptionErrorResponse(new IllegalStateException("Retry limit reached")));
		}
	}

	/**
	 * Parses the body as an ErrorResponse and tags it with the purchase-combo key. An expired
	 * token triggers a refresh and a resend; every other code goes straight to onError. Gson
	 * returns null for an empty body, so setApiKey throws and the catch reports an exception-type
	 * error, as it does for malformed JSON.
	 */
	public void handleErrorBody(String result) {
		try {
			Type errorType = new TypeToken<ErrorResponse>() {
			}.getType();
			final ErrorResponse errorResponse = new Gson().fromJson(result, errorType);
			errorResponse.setApiKey(ApiKey.PURCHASE_COMBO_API);
			if (errorResponse.getCode() == ErrorCode.authentication_token_expired) {
				refreshAuthToken(new Callback2<String>() {
					@Override
					public void onSuccess(String obj) {
						// Rebuilding first gives a fresh Call carrying the refreshed token, since
						// the previous Call has already been executed.
						buildRequest();
						finish();
					}

					@Override
					public void onError(ErrorResponse response) {
						// When the refresh fails, the original parsed error is reported, not the
						// refresh error.
						if (callback != null) {
							callback.onError(errorResponse);
						}
					}
				});
			} else {
				callback.onError(errorResponse);
			}
		} catch (Exception ex) {
			callback.onError(toExceptionErrorResponse(ex));
		}
	}
}
