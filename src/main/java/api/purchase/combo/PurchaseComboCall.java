/*
 * Builds and sends a combo purchase request whose body can hold an asset, a subscription, a play
 * rule and a purchase, and reports either the parsed billing response or an ErrorResponse through
 * a Callback2. The constructor copies the asset, mode and pricing inputs from the request
 * parameters into fields and at once calls buildRequest, which assembles the headers and body and
 * stores a ready Retrofit Call. finish must then be called to enqueue it. When the server answers
 * with authentication_token_expired, a token is fetched, and buildRequest and then finish run
 * again, within the limit checked in refreshAuthToken.
 */
package api.purchase.combo;

import app.client.ApiRequests;
import app.callback.Callback2;
import app.crypto2.EncryptedValue;
import app.api.BaseApiRequest;
import app.image.circle.AppUtils;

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

public class PurchaseComboCall extends BaseApiRequest {

    public static final EncryptedValue LOG = new EncryptedValue(PurchaseComboCall.class.getSimpleName());

    /**
     * Incremented by every finish call, re-sends included; refreshAuthToken fetches a token only
     * while this is below 3.
     */
    public int attemptCount = 0;
    public PurchaseComboRequestParameters request;

    /**
     * Set by buildRequest, which the constructor runs, so finish can use it without a null check;
     * each rebuild replaces it with a fresh Call, because a Retrofit Call can be executed only
     * once.
     */
    public Call<ComboBillingResponse> call;
    public Callback2<ComboBillingResponse> callback;
    public ComboApiBillingInfoDto billingInfo;
    /**
     * These references are taken from the request parameters once, in the constructor, and
     * buildRequest and buildSubscription read them from here rather than from the parameters.
     */
    public RingBackToneDTO ringBackTone;
    public ChartItemDTO chartItem;
    public APIRequestParameters.EMode eMode;
    public APIRequestParameters.EModeSubType eModeSubType;
    public UdpAssetDTO udpAsset;
    public List<PricingIndividualDTO> individualPricings;
    public List<PricingSubscriptionDTO> subscriptionPricings;
    public PricingIndividualDTO individualPricing;
    public PricingSubscriptionDTO subscriptionPricing;

    public PurchaseComboCall(PurchaseComboRequestParameters request, Callback2<ComboBillingResponse> callback, ComboApiBillingInfoDto billingInfo) {
        this.request = request;
        this.billingInfo = billingInfo;
        this.ringBackTone = this.request.getRingbackDTO();
        this.chartItem = this.request.getChartItemDTO();
        this.eMode = this.request.getType();
        this.eModeSubType = this.request.getSubType();
        this.udpAsset = this.request.getUdpAssetDTO();

        // Without a ring back tone both pricing lists stay null, so the list-based branches in
        // buildRequest and buildSubscription are skipped.
        if (ringBackTone != null) {
            this.individualPricings = ringBackTone.getPricingIndividualDTOS();
            this.subscriptionPricings = ringBackTone.getPricingSubscriptionDTOS();
        }

        this.individualPricing = this.request.getPricingIndividualDTO();
        this.subscriptionPricing = this.request.getPricingSubscriptionDTO();
        this.callback = callback;

        // A ready Call exists as soon as construction ends, and any exception thrown while the
        // body is built propagates out of the constructor.
        buildRequest();
    }

    @Override
    public void cancel() {
        if (call != null) {
            try {
                // An exception from cancel is printed and not passed to the callback.
                call.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void finish() {
        // Counted before enqueueing, so refreshAuthToken sees the number of sends including this
        // one.
        attemptCount++;

        // The handlers below run later, on Retrofit's callback executor, after finish has
        // returned.
        call.enqueue(new Callback<ComboBillingResponse>() {
            @Override
            public void onResponse(Call<ComboBillingResponse> call, Response<ComboBillingResponse> response) {
                String tag = LOG.value;
                // Success means a 2xx status; the parsed body is handed over as it is and can be
                // null when the response has no body.
                if (response.isSuccessful()) {
                    if (callback != null) callback.onSuccess(response.body());
                } else {
                    try {
                        // A non-2xx body is read once as a string and parsed into an
                        // ErrorResponse; only a failure while reading it reaches the IOException
                        // branch.
                        handleErrorResponse(response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onError(toExceptionErrorResponse(e));
                    }
                }
            }

            @Override
            public void onFailure(Call<ComboBillingResponse> call, Throwable t) {
                t.getMessage();
                String tag = LOG.value;
                // Network or conversion failures arrive here and are reported without any retry.
                if (callback != null) callback.onError(toErrorResponse(t));
            }
        });
    }

    /**
     * Returns RBTSTATION when the chart item's type matches RINGBACK_STATION, ignoring case;
     * otherwise SHUFFLE_LIST whenever any mode is set, whatever its value; SONG only when neither
     * holds. For example, a chart item of type SONG with a non-null mode yields SHUFFLE_LIST.
     */
    public final String resolveAssetType() {
        if (chartItem != null && chartItem.getType().equalsIgnoreCase(APIRequestParameters.EMode.RINGBACK_STATION.value())) {
            return APIRequestParameters.EMode.RBTSTATION.value();
        } else if (eMode != null) {
            return APIRequestParameters.EMode.SHUFFLE_LIST.value();
        }
        return APIRequestParameters.EMode.SONG.value();
    }

    /**
     * Rebuilds the headers and body from the current fields and replaces call; it runs from the
     * constructor and again after each successful token fetch, reading the token anew each time.
     */
    public void buildRequest() {
        IHttpBaseAPIService httpBaseAPIService = getService();
        String endpointPath = getEndpointPath();

        String authToken;
        Map<String, String> headerMap = new HashMap<>();
        // The same getBaseUrl value is also written into the storeid of both extra-info objects
        // further down.
        headerMap.put("store_id", getBaseUrl());
        // The token from AppUtils wins, and the request's own auth_token is used only when
        // AppUtils returns null.
        authToken = AppUtils.getAuthToken() == null ? request.getAuth_token() : AppUtils.getAuthToken();
        headerMap.put("cred.token", authToken);

        PurchaseComboRequestDTO comboRequestBody = new PurchaseComboRequestDTO();


        // The asset part is added only when there is a ring back tone, a chart item or a UDP
        // asset; when several are present, the id is taken in that order of priority.
        if (ringBackTone != null || chartItem != null || udpAsset != null) {
            ComboApiAssetDto asset = new ComboApiAssetDto();
            asset.setType(resolveAssetType());

            if (ringBackTone != null) {
                asset.setId(ringBackTone.getId());
            } else if (chartItem != null) {
                asset.setId(chartItem.getId());
            } else if (udpAsset != null) {
                asset.setId(udpAsset.getId());
            }

            // Status is always sent as AVAILABLE.
            asset.setStatus("AVAILABLE");
            // Subtype precedence: the ring back tone's own subtype when it is non-null, else the
            // chart item's subtype even if that is null, else, for a UDP asset with both a mode
            // and a mode subtype, a Subtype built from eModeSubType.
            if (ringBackTone != null && ringBackTone.getSubType() != null) {
                asset.setSubType(ringBackTone.getSubType());
            } else {
                if (chartItem != null) {
                    asset.setSubType(chartItem.getSubType());
                } else if (udpAsset != null && eMode != null) {
                    if (eModeSubType != null) {
                        Subtype subtype = new Subtype();
                        subtype.setType(eModeSubType);
                        asset.setSubType(subtype);
                    }
                }
            }

            // Any value of -1 or below means no cut; 0 and above, for example 0, is sent as the
            // string "0" together with the full track file name.
            if (request.getCut_start_duration() > -1) {
                asset.setCut_start_duration(String.valueOf(request.getCut_start_duration()));
                asset.setFull_track_file_name(request.getFullTrackFileName());
            }

            comboRequestBody.setAsset(asset);
        }

        //building subscription required properties in comboApi

        buildSubscription();
        // The subscription part is included only when the pricing inputs yield a catalog
        // subscription id; every buildSubscription call returns a new object, which already
        // carries billingInfo when it is non-null.
        if (buildSubscription().getCatalogSubscriptionId() != null) {
            buildSubscription().setComboApiBillingInfoDto(billingInfo);
            comboRequestBody.setSubscription(buildSubscription());
        }

        //building rule required properties in comboApi

        if (ringBackTone != null || chartItem != null || udpAsset != null) {

            // The play rule gets its own asset object with the same type and id, but without
            // status or cut data.
            ComboApiAssetDto asset = new ComboApiAssetDto();
            asset.setType(resolveAssetType());

            if (ringBackTone != null) {
                asset.setId(ringBackTone.getId());
            } else if (chartItem != null) {
                asset.setId(chartItem.getId());
            } else if (udpAsset != null) {
                asset.setId(udpAsset.getId());
            }

            CallingParty callingParty = new CallingParty();
            Map<String, String> map = request.getContacts();
            // Only the first entry of the contacts map is used, with its value as the caller id;
            // which entry comes first depends on the map's iteration order, and an empty non-null
            // map makes next() throw. With no map at all, the rule targets id "0" with the DEFAULT
            // type.
            if (map != null) {
                Map.Entry<String, String> phoneNumber = map.entrySet().iterator().next();
                String contactKey = phoneNumber.getKey();
                callingParty.setId(phoneNumber.getValue());
                callingParty.setType(APIRequestParameters.CallingParty.CALLER.toString());
            } else {
                callingParty.setId("0");
                callingParty.setType(APIRequestParameters.CallingParty.DEFAULT.toString());
            }

            ComboApiPlayRuleDto playRuleDto = new ComboApiPlayRuleDto();
            playRuleDto.setCallingparty(callingParty);

            // The rule's schedule uses the DEFAULT kind with the static Configuration type and id.
            ScheduleDTO scheduleDTO = new ScheduleDTO(APIRequestParameters.ScheduleType.DEFAULT, Configuration.scheduleType);
            scheduleDTO.setId(String.valueOf(Configuration.scheduleID));
            playRuleDto.setSchedule(scheduleDTO);
            playRuleDto.setAsset(asset);

            // Same precedence as for the top-level asset, except that a UDP asset gets a subtype
            // only when its own type equals SHUFFLE_LIST ignoring case, and then even a null
            // eModeSubType is wrapped.
            if (ringBackTone != null && ringBackTone.getSubType() != null) {
                asset.setSubType(ringBackTone.getSubType());
            } else {
                if (chartItem != null) {
                    asset.setSubType(chartItem.getSubType());
                } else if (udpAsset != null) {
                    String type = udpAsset.getType();
                    if (APIRequestParameters.EMode.SHUFFLE_LIST.value().equalsIgnoreCase(type)) {
                        Subtype subtype = new Subtype();
                        subtype.setType(eModeSubType);
                        asset.setSubType(subtype);
                    }
                }
            }

            playRuleDto.setReverse(false);

            comboRequestBody.setPlayrule(playRuleDto);

            // The four pricing blocks below run in order, and each later matching block overwrites
            // currency and possibly the retail id, so the last matching source wins. For example,
            // a tone with only individual pricings plus a request holding only subscriptionPricing
            // ends with the subscription's currency.
            String retailPriceId = "";
            String currency = null;

            //if individual price is there, get currency from there
            if (individualPricings != null && !individualPricings.isEmpty() && (subscriptionPricings == null)) {
                // The list of individual prices is used only when the tone's subscription list is
                // null, not merely empty, and only its first entry is read.
                PricingIndividualDTO pricingIndividualDTO = individualPricings.get(0);
                currency = pricingIndividualDTO.getCurrency();

                // A retail id is filled only when the request asks for one, and an explicit retail
                // id on the request beats the id of the price entry.
                if (request.isRetailIdRequired()) {
                    if (request.getRetailId() != null) {
                        retailPriceId = request.getRetailId();
                    } else if (pricingIndividualDTO.getID() != null) {
                        retailPriceId = pricingIndividualDTO.getID();
                    }
                }
            }

            //if subscription price is there, get currency from there. will override if both individual & subscription is there

            if (subscriptionPricings != null && !subscriptionPricings.isEmpty()) {
                PricingSubscriptionDTO pricingSubscriptionDTO = subscriptionPricings.get(0);
                currency = pricingSubscriptionDTO.getRetail_priceObject().getCurrency();

                if (request.isRetailIdRequired()) {
                    if (request.getRetailId() != null) {
                        retailPriceId = request.getRetailId();
                    } else if (pricingSubscriptionDTO.getSong_prices() != null && !pricingSubscriptionDTO.getSong_prices().isEmpty()) {
                        // The first song price wins when its retail price has an amount, and it
                        // also replaces the currency; otherwise the subscription's own retail
                        // price id is used.
                        UserSubscriptionDTO.Song_prices songPrice = (UserSubscriptionDTO.Song_prices) pricingSubscriptionDTO.getSong_prices().get(0);
                        if (songPrice.getRetail_price() != null && songPrice.getRetail_price().getAmount() != null) {
                            retailPriceId = songPrice.getRetail_price().getId();
                            currency = songPrice.getRetail_price().getCurrency();
                        } else if (pricingSubscriptionDTO.getRetail_priceObject().getId() != null) {
                            retailPriceId = pricingSubscriptionDTO.getRetail_priceObject().getId();
                        }
                    } else if (pricingSubscriptionDTO.getRetail_priceObject().getId() != null) {
                        retailPriceId = pricingSubscriptionDTO.getRetail_priceObject().getId();
                    }
                }
            }

            //if price is there, get currency from there. will override if all three individual/subscription/ setPricingIndividualDTO is there
            if ((individualPricing != null) && (subscriptionPricing == null)) {
                // The single pricing objects on the request override the values taken from the
                // lists, and each applies only when the other is null, so when both are set
                // neither block runs and the list-derived values stay.
                currency = individualPricing.getCurrency();
                if (request.isRetailIdRequired()) {
                    if (request.getRetailId() != null) {
                        retailPriceId = request.getRetailId();
                    } else if (individualPricing.getID() != null) {
                        retailPriceId = individualPricing.getID();
                    }
                }
            }

            if (individualPricing == null && subscriptionPricing != null) {
                currency = subscriptionPricing.getRetail_priceObject().getCurrency();

                if (request.isRetailIdRequired()) {
                    if (request.getRetailId() != null) {
                        retailPriceId = request.getRetailId();
                    } else if (subscriptionPricing.getSong_prices() != null && !subscriptionPricing.getSong_prices().isEmpty()) {
                        UserSubscriptionDTO.Song_prices songPrice = (UserSubscriptionDTO.Song_prices) subscriptionPricing.getSong_prices().get(0);
                        if (songPrice.getRetail_price() != null && songPrice.getRetail_price().getAmount() != null) {
                            retailPriceId = songPrice.getRetail_price().getId();
                            currency = songPrice.getRetail_price().getCurrency();
                        } else if (subscriptionPricing.getRetail_priceObject().getId() != null) {
                            retailPriceId = subscriptionPricing.getRetail_priceObject().getId();
                        }
                    } else if (subscriptionPricing.getRetail_priceObject().getId() != null) {
                        retailPriceId = subscriptionPricing.getRetail_priceObject().getId();
                    }
                }
            }

            //building purchase required properties in comboApi
            String paymentTypeId = "1";
            // Payment type "1" and the third argument "34" are fixed; currency can still be null
            // and retailPriceId empty when no pricing source matched.
            ComboApiPurchaseDto comboAPIPurchaseDto = new ComboApiPurchaseDto(currency, paymentTypeId, "34");
            comboAPIPurchaseDto.setRetailPriceId(retailPriceId);
            comboAPIPurchaseDto.setComboApiBillingInfoDto(billingInfo);
            ComboAPIExtraInfoDto extraInfo = null;

            if (request.getPurchaseMode() != null) {
                extraInfo = new ComboAPIExtraInfoDto();
                extraInfo.setPurchase_mode(request.getPurchaseMode());
                comboAPIPurchaseDto.setComboApiExtraInfoDto(extraInfo);
            }
            // The UDS flag goes into the same extra-info object, which is created here if purchase
            // mode did not create one.
            if (request.isUdsOption()) {
                extraInfo = extraInfo != null ? extraInfo : new ComboAPIExtraInfoDto();
                extraInfo.setUdsOption("TRUE");
            }

            //adding store id
            extraInfo = extraInfo != null ? extraInfo : new ComboAPIExtraInfoDto();
            // The store id is added in every case, so the purchase always carries extra info when
            // it is set on the body.
            extraInfo.setStoreid(getBaseUrl());

            comboAPIPurchaseDto.setComboApiExtraInfoDto(extraInfo);
            comboRequestBody.setPurchase(comboAPIPurchaseDto);
        }

        // This only creates the Call; nothing is sent until finish enqueues it.
        call = httpBaseAPIService.getPaymentAPI(endpointPath, headerMap, comboRequestBody);
    }

    /**
     * Chooses the catalog subscription id with the same precedence as the currency in
     * buildRequest, then wraps it in a new subscription object with billing info, store id and
     * purchase mode; it returns null as the id when no pricing source matches.
     */
    public final ComboApiSubscriptionDto buildSubscription() {

        String catalogId = null;

        if (individualPricings != null && !individualPricings.isEmpty() && (subscriptionPricings == null)) {
            catalogId = individualPricings.get(0).getCatalogSubscriptionId();
        }

        if (subscriptionPricings != null && !subscriptionPricings.isEmpty()) {
            PricingSubscriptionDTO pricingSubscriptionDTO = subscriptionPricings.get(0);
            catalogId = pricingSubscriptionDTO.getCatalog_subscription_id();
            // For subscription pricing, catalog_subscription_id is preferred and the entry's own
            // id is the fallback.
            if (catalogId == null) {
                catalogId = pricingSubscriptionDTO.getId();
            }
        }

        //if price is there, get from there. will override if all three individual/subscription/ setPricingIndividualDTO is there
        if ((individualPricing != null) && (subscriptionPricing == null)) {
            catalogId = individualPricing.getCatalogSubscriptionId();
        }

        if (individualPricing == null && subscriptionPricing != null) {
            catalogId = subscriptionPricing.getCatalog_subscription_id();
            if (catalogId == null) {
                catalogId = subscriptionPricing.getId();
            }
        }

        ComboApiSubscriptionDto subscriptionDto;
        ComboApiSubscriptionDto.ExtraInfoDto extraInfo = null;
        // A parent reference id selects the three-argument constructor with false; otherwise the
        // two-argument one is used.
        if (request.getParentRefId() != null) {
            subscriptionDto = new ComboApiSubscriptionDto(null, catalogId, false);
        } else {
            subscriptionDto = new ComboApiSubscriptionDto(null, catalogId);
        }

        if (billingInfo != null) {
            subscriptionDto.setComboApiBillingInfoDto(billingInfo);
        }

        // The parent ref id is set only on extra info that the constructor already created; when
        // there is none, a new ExtraInfoDto is made below without it.
        if (subscriptionDto.getExtraInfoDto() != null && request.getParentRefId() != null) {
            extraInfo = subscriptionDto.getExtraInfoDto();
            extraInfo.setParentRefId(request.getParentRefId());
            subscriptionDto.setExtraInfoDto(extraInfo);
        }

        extraInfo = extraInfo != null ? extraInfo : new ComboApiSubscriptionDto.ExtraInfoDto();
        extraInfo.setStoreid(getBaseUrl());
        extraInfo.setPurchase_mode(request.getPurchaseMode());

        subscriptionDto.setExtraInfoDto(extraInfo);
        return subscriptionDto;
    }

    /**
     * Fetches a new token only while fewer than 3 sends have gone out. Otherwise the callback's
     * onError is called.
     */
    public void refreshAuthToken(Callback2<String> callback) {
        // With finish counting first, sends 1 and 2 can each be followed by a refresh; after send
        // 3, attemptCount is 3, which is not below 3, so the limit applies.
        if (attemptCount < 3) {
            // The fetched string is not stored here, and the success handler in
            // handleErrorResponse ignores it and rebuilds.
            ApiRequests.fetchString(callback);
        } else {
            callback.onError(toExceptionErrorResponse(new IllegalStateException("Retry limit reached")));
        }
    }

    /**
     * Parses the error body, tags it with PURCHASE_COMBO_API, and either retries after a token
     * fetch on authentication_token_expired or passes the error to the callback.
     */
    public void handleErrorResponse(String errorJson) {
        try {
            Type type = new TypeToken<ErrorResponse>() {
            }.getType();
            // An empty body makes Gson return null, so the next line throws and the catch reports
            // an exception-based error; malformed JSON ends up in the catch as well.
            ErrorResponse errorResponse = new Gson().fromJson(errorJson, type);
            errorResponse.setApiKey(ApiKey.PURCHASE_COMBO_API);
            if (errorResponse.getCode() == ErrorCode.authentication_token_expired) {
                refreshAuthToken(new Callback2<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // Rebuilding before finish gives a fresh Call with the current token
                        // header, and finish increments attemptCount again.
                        buildRequest();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse error) {
                        // reports the original expired-token error
                        if (callback != null) callback.onError(errorResponse);
                    }
                });
            } else {
                callback.onError(errorResponse);
            }
        } catch (Exception e) {
            // Parse failures, and exceptions thrown synchronously by the callback or the refresh,
            // are all reported as one exception-based error.
            callback.onError(toExceptionErrorResponse(e));
        }
    }
}
