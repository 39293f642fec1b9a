/*
 * Builds one purchase-combo HTTP request from a pricing and asset description, sends it
 * asynchronously and returns the parsed result or error through a Callback2. The constructor
 * copies the inputs into fields and calls createRequest, which turns them into a Retrofit Call.
 * The caller then calls finish to enqueue that Call. Pricing lists, single pricings, the billing
 * info and the request parameters are shared by createRequest, resolveAssetType and
 * buildSubscription. When the server reports an expired token, handleErrorBody asks refreshToken
 * for a new one, then calls createRequest and finish again; the attempts counter limits how often
 * this can repeat.
 */
package api.purchase.combo;

import app.image.circle.AppUtils;

import app.api.BaseApiRequest;
import app.callback.Callback2;
import app.client.ApiRequests;
import app.config.HttpClients;
import app.config.RetrofitClients;
import app.config.ServerConfig;
import app.crypto2.EncryptedValue;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * One instance carries one purchase; its fields are filled once by the constructor and read by
 * every build step, so changing a field after construction only matters if createRequest runs
 * again.
 */
public class PurchaseComboTask2 extends BaseApiRequest {

    public static final EncryptedValue LOG = new EncryptedValue(PurchaseComboTask2.class.getSimpleName());
    /**
     * Replaced on every createRequest; finish enqueues it and cancel cancels it, so both act on
     * the most recently built Call.
     */
    public Call<PurchaseComboResponseDTO> call;
    public Callback2<PurchaseComboResponseDTO> callback;
    public RingBackToneDTO ringbackDto;
    public ChartItemDTO chartItemDto;
    public UdpAssetDTO udpAssetDto;
    public PurchaseComboRequestParameters requestParams;
    public ComboApiBillingInfoDto billingInfo;
    /**
     * The two lists come only from the ringback DTO and stay null otherwise; the single
     * individualPricing and subscriptionPricing below come from the request parameters and win
     * over the lists when exactly one of them is set.
     */
    public List<PricingIndividualDTO> individualPricings;
    public List<PricingSubscriptionDTO> subscriptionPricings;
    public PricingIndividualDTO individualPricing;
    public PricingSubscriptionDTO subscriptionPricing;
    public APIRequestParameters.EMode eMode;

    public APIRequestParameters.EModeSubType eModeSubType;
    /**
     * Counts sends, not refreshes: the first finish makes it 1, and refreshToken allows a refresh
     * at 1 and 2, so at most three sends happen before an expired token is reported as an error.
     */
    public int attempts = 0;


    /**
     * requestParameters must be non-null, because its getters are called directly and
     * createRequest reads it again.
     */
    public PurchaseComboTask2(PurchaseComboRequestParameters requestParameters, Callback2<PurchaseComboResponseDTO>callback2,
                              Map<String, String> wprmMap,ComboApiBillingInfoDto comboApiBillingInfoDto) {
        this.requestParams = requestParameters;
        this.billingInfo = comboApiBillingInfoDto;
        this.ringbackDto = requestParameters.getRingbackDTO();
        this.chartItemDto = requestParameters.getChartItemDTO();
        this.eMode = requestParameters.getType();
        this.eModeSubType = requestParameters.getSubType();
        this.udpAssetDto = requestParameters.getUdpAssetDTO();

        // Without a ringback DTO both pricing lists remain null, so only the single pricings from
        // the request parameters can supply currency, price id and subscription id.
        if (ringbackDto != null) {
            this.individualPricings = ringbackDto.getPricingIndividualDTOS();
            this.subscriptionPricings = ringbackDto.getPricingSubscriptionDTOS();
        }
        individualPricing = requestParameters.getPricingIndividualDTO();
        subscriptionPricing = requestParameters.getPricingSubscriptionDTO();
        this.callback = callback2;
        // Building here means call is ready before the first finish; finish on an instance whose
        // createRequest threw would fail on a null call.
        createRequest();
    }


    @Override
    public void cancel() {
        // Cancelling before the request is built is a no-op, and any exception from cancel is
        // printed instead of passed to the caller.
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
        // Incremented before the send is queued, so refreshToken sees the number of sends already
        // started, including the one that just failed.
        attempts++;
        call.enqueue(new Callback<PurchaseComboResponseDTO>() {
            @Override
            public void onResponse(Call<PurchaseComboResponseDTO> call, Response<PurchaseComboResponseDTO> response) {
                String tag = LOG.value;

                // Retrofit treats HTTP codes 200 to 299 as successful; the body passed on may be
                // null if the server sent none.
                if (response.isSuccessful()) {

                    if (callback != null) {
                        callback.onSuccess(response.body());
                    }
                } else {
                    // For any other code the raw error body text is parsed by handleErrorBody; if
                    // that text cannot be read, the IOException is reported to the caller as an
                    // exception error.
                    try {
                        String JSON = response.errorBody().string();
                        handleErrorBody(JSON);
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onError(toExceptionErrorResponse(e));
                    }
                }
            }

            @Override
            public void onFailure(Call<PurchaseComboResponseDTO> call, Throwable t) {
                t.getMessage();
                String tag = LOG.value;
                // Called for network failures or a cancelled call, where no HTTP response exists.
                if (callback != null) {
                    callback.onError(toErrorResponse(t));
                }
            }

        });
    }


    /**
     * Picks the asset type by precedence: a chart item whose type matches RINGBACK_STATION (case
     * ignored) gives RBTSTATION; otherwise any non-null eMode gives SHUFFLE_LIST whatever its
     * value; otherwise SONG. A non-null chart item must have a non-null type, or this throws a
     * NullPointerException.
     */
    public final String resolveAssetType() {
        String assetType;

        if (chartItemDto != null && chartItemDto.getType().equalsIgnoreCase(APIRequestParameters.EMode.RINGBACK_STATION.value())) {
            assetType = APIRequestParameters.EMode.RBTSTATION.value();
        } else if (eMode != null) {
            assetType = APIRequestParameters.EMode.SHUFFLE_LIST.value();
        } else {
            assetType = APIRequestParameters.EMode.SONG.value();
        }
        return assetType;
    }

    public ScheduleDTO buildSchedule() {

        // Schedule type and id are read from static Configuration values at build time, so each
        // rebuild picks up their current values.
        ScheduleDTO scheduleDTO = new ScheduleDTO(APIRequestParameters.ScheduleType.DEFAULT, Configuration.scheduleType);
        scheduleDTO.setId(String.valueOf(Configuration.scheduleID));
        return scheduleDTO;

    }

    /**
     * Builds the Retrofit Call without sending it; it runs from the constructor and again after a
     * token refresh, because a Retrofit Call can be executed only once.
     */
    public void createRequest() {

        // The Retrofit instance and its HTTP client are created once into static holders and
        // reused by every later request of any instance.
        if (RetrofitClients.retrofitFour == null) {
            Retrofit.Builder factory = new Retrofit.Builder().baseUrl(ServerConfig.dummyPurchaseApi);

            if (HttpClients.fourthHttpClient == null) {
                // A pinned client is used only when a pinning key is configured at the time of
                // first creation; later changes to the key have no effect on the cached client.
                if (ServerConfig.certificatePinningKey != null) {
                    HttpClients.fourthHttpClient = HttpClients.createPinnedClient(ServerConfig.dummyPurchaseApi);
                } else {
                    HttpClients.fourthHttpClient = HttpClients.createDefaultClient();
                }
            }
            factory.client(HttpClients.fourthHttpClient);
            RetrofitClients.retrofitFour = StringStore.build(factory);
        }



        IHttpBaseAPIService serviceApi = RetrofitClients.retrofitFour.create(IHttpBaseAPIService.class);
        final String _url = getEndpointPath();

        // The token is read again on every build, preferring the AppUtils token and falling back
        // to the one in the request parameters, so the rebuild after a refresh can send a
        // different token.
        Map<String, String> wrmpMap = new HashMap<>();
        wrmpMap.put("store_id", getBaseUrl());
        String authToken = AppUtils.getAuthToken()==null?requestParams.getAuth_token():AppUtils.getAuthToken();
        wrmpMap.put("cred.token", authToken);

        PurchaseComboRequestDTO buyComboRequestDto = new PurchaseComboRequestDTO();
        // The asset block is added only when at least one asset source exists; if several are set,
        // the ringback DTO wins over the chart item, which wins over the UDP asset.
        if (ringbackDto != null || chartItemDto != null || udpAssetDto != null) {
            ComboApiAssetDto asset = new ComboApiAssetDto();
            asset.setType(resolveAssetType());
            if (ringbackDto != null) {
                asset.setId(ringbackDto.getId());
            } else if (chartItemDto != null) {
                StringStore.applyChartItem(chartItemDto, asset);
            } else if (udpAssetDto != null) {
                StringStore.applyUdpAsset(udpAssetDto, asset);
            }
            asset.setStatus("AVAILABLE");
            // The subtype follows the same source order, except that a UDP asset gets a subtype
            // only when both eMode and eModeSubType are non-null.
            if (ringbackDto != null && ringbackDto.getSubType() != null) {
                StringStore.applySubType(ringbackDto.getSubType(), asset);
            } else if (chartItemDto != null) {
                StringStore.applySubType(chartItemDto.getSubType(), asset);
            } else if (udpAssetDto != null && eMode != null) {
                if (eModeSubType != null) {
                    StringStore.applySubType(eModeSubType, asset);
                }
            }
            // Any value of -1 or lower means no cut; for example 0 is sent as "0" together with
            // the full track file name.
            if (requestParams.getCut_start_duration() > -1) {
                asset.setCut_start_duration(String.valueOf(requestParams.getCut_start_duration()));
                asset.setFull_track_file_name(requestParams.getFullTrackFileName());
            }
            buyComboRequestDto.setAsset(asset);
        }

        buildSubscription();

        // The subscription part is attached only when buildSubscription resolves a non-null
        // catalog subscription id.
        if (this.buildSubscription().getCatalogSubscriptionId() != null) {
            this.buildSubscription().setComboApiBillingInfoDto(billingInfo);
            buyComboRequestDto.setSubscription(this.buildSubscription());
        }

        // A second asset object is built for the play rule with the same id rules, so the purchase
        // asset and the play-rule asset are separate instances.
        if (ringbackDto != null || chartItemDto != null || udpAssetDto != null) {
            ComboApiAssetDto comboApiAssetDto = new ComboApiAssetDto();
            comboApiAssetDto.setType(resolveAssetType());
            if (ringbackDto != null) {
                comboApiAssetDto.setId(ringbackDto.getId());
            } else if (chartItemDto != null) {
                StringStore.applyChartItem(chartItemDto, comboApiAssetDto);
            } else if (udpAssetDto != null) {
                StringStore.applyUdpAsset(udpAssetDto, comboApiAssetDto);
            }
            CallingParty callingParty = new CallingParty();
            Map<String, String> contacts = requestParams.getContacts();
            // Only the first entry the map's iterator returns is used, and its value becomes the
            // caller id; a non-null but empty map makes next() throw NoSuchElementException, which
            // escapes the constructor.
            if (contacts != null) {
                Map.Entry<String, String> contact = contacts.entrySet().iterator().next();
                String key = contact.getKey();
                callingParty.setId(contact.getValue());
                callingParty.setType(APIRequestParameters.CallingParty.CALLER.toString());
            } else {
                // Without contacts the play rule uses id "0" with the DEFAULT calling-party type.
                callingParty.setId("0");
                callingParty.setType(APIRequestParameters.CallingParty.DEFAULT.toString());
            }

            ComboApiPlayRuleDto playrule = new ComboApiPlayRuleDto();
            playrule.setCallingparty(callingParty);
            playrule.setSchedule(buildSchedule());
            playrule.setAsset(comboApiAssetDto);
            if (ringbackDto != null && ringbackDto.getSubType() != null) {
                StringStore.applySubType(ringbackDto.getSubType(), comboApiAssetDto);
            } else if (chartItemDto != null) {
                StringStore.applySubType(chartItemDto.getSubType(), comboApiAssetDto);
            } else if (udpAssetDto != null) {
                String assetType = udpAssetDto.getType();
                if (APIRequestParameters.EMode.SHUFFLE_LIST.value().equalsIgnoreCase(assetType)) {
                    Subtype subtype = new Subtype();
                    subtype.setType(eModeSubType);
                    comboApiAssetDto.setSubType(subtype);
                }
            }

            playrule.setReverse(false);
            buyComboRequestDto.setPlayrule(playrule);

            // The four blocks below run in order and each match overwrites currency and price_id.
            // For example, with both ringback lists present and only individualPricing given in
            // the request, the first block is skipped, the second sets values from the
            // subscription list, and the third overwrites them from individualPricing.
            String currency = null;
            String price_id = "";
            // The individual price list is used only when the ringback DTO has no subscription
            // list at all.
            if (this.individualPricings != null && !this.individualPricings.isEmpty() && subscriptionPricings == null) {
                PricingIndividualDTO pricingIndividualDTO = individualPricings.get(0);
                currency = pricingIndividualDTO.getCurrency();
                // A price id is chosen only when the request asks for one; an explicit retail id
                // beats any id from pricing, and otherwise price_id keeps its initial value while
                // currency is still set.
                if (requestParams.isRetailIdRequired()) {
                    if (requestParams.getRetailId() != null) {
                        price_id = requestParams.getRetailId();
                    } else if (pricingIndividualDTO.getID() != null) {
                        price_id = pricingIndividualDTO.getID();
                    }
                }
            }

            if (subscriptionPricings != null && !subscriptionPricings.isEmpty()) {
                PricingSubscriptionDTO subscriptionDTO = subscriptionPricings.get(0);
                // Currency comes from the subscription's retail price object, which must be
                // non-null; a first song price with a non-null amount then replaces both the id
                // and the currency.
                currency = subscriptionDTO.getRetail_priceObject().getCurrency();
                if (requestParams.isRetailIdRequired()) {
                    if (requestParams.getRetailId() != null) {
                        price_id = requestParams.getRetailId();
                    } else if (subscriptionDTO.getSong_prices() != null && !subscriptionDTO.getSong_prices().isEmpty()) {
                        UserSubscriptionDTO.Song_prices songPrice = subscriptionDTO.getSong_prices().get(0);
                        if (songPrice.getRetail_price() != null && songPrice.getRetail_price().getAmount() != null) {
                            price_id = songPrice.getRetail_price().getId();
                            currency = songPrice.getRetail_price().getCurrency();
                        } else if (subscriptionDTO.getRetail_priceObject().getId() != null) {
                            price_id = subscriptionDTO.getRetail_priceObject().getId();
                        }
                    } else if (subscriptionDTO.getRetail_priceObject().getId() != null) {
                        price_id = subscriptionDTO.getRetail_priceObject().getId();
                    }
                }
            }

            // The single pricings from the request apply only when exactly one of the pair is set;
            // if both or neither are set, the values from the lists stay.
            if (this.individualPricing != null && subscriptionPricing == null) {
                currency = this.individualPricing.getCurrency();
                if (requestParams.isRetailIdRequired()) {
                    if (requestParams.getRetailId() != null) {
                        price_id = requestParams.getRetailId();
                    } else if (this.individualPricing.getID() != null) {
                        price_id = this.individualPricing.getID();
                    }
                }
            }
            if (this.individualPricing == null && subscriptionPricing != null) {
                currency = subscriptionPricing.getRetail_priceObject().getCurrency();
                if (requestParams.isRetailIdRequired()) {
                    if (requestParams.getRetailId() != null) {
                        price_id = requestParams.getRetailId();
                    } else if (this.subscriptionPricing.getSong_prices() != null && !this.subscriptionPricing.getSong_prices().isEmpty()) {
                        UserSubscriptionDTO.Song_prices songPrice = subscriptionPricing.getSong_prices().get(0);
                        if (songPrice.getRetail_price() != null && songPrice.getRetail_price().getAmount() != null) {
                            price_id = songPrice.getRetail_price().getId();
                            currency = songPrice.getRetail_price().getCurrency();
                        } else if (this.subscriptionPricing.getRetail_priceObject().getId() != null) {
                            price_id = this.subscriptionPricing.getRetail_priceObject().getId();
                        }
                    } else if (this.subscriptionPricing.getRetail_priceObject().getId() != null) {
                        price_id = this.subscriptionPricing.getRetail_priceObject().getId();
                    }
                }
            }

            // The fixed "1" and "34" arguments are passed unchanged for every purchase; only
            // currency, price id, billing and extra info vary.
            ComboApiPurchaseDto comboApiPurchaseDto = new ComboApiPurchaseDto(currency, "1", "34");
            comboApiPurchaseDto.setRetailPriceId(price_id);
            comboApiPurchaseDto.setComboApiBillingInfoDto(billingInfo);
            ComboAPIExtraInfoDto extraInfoDto = null;
            // Extra info is created for a purchase mode or the UDS option, and the block after
            // them creates it in every other case, so the purchase always carries extra info with
            // the store id.
            if (null!=requestParams.getPurchaseMode()) {
                extraInfoDto = new ComboAPIExtraInfoDto();
                extraInfoDto.setPurchase_mode(requestParams.getPurchaseMode());
                comboApiPurchaseDto.setComboApiExtraInfoDto(extraInfoDto);
            }
            if (requestParams.isUdsOption()) {
                if(null==extraInfoDto){
                    extraInfoDto=new ComboAPIExtraInfoDto();

                }
                extraInfoDto.setUdsOption("TRUE");
            }

            if(null==extraInfoDto){
                extraInfoDto=new ComboAPIExtraInfoDto();
            }
            extraInfoDto.setStoreid(getBaseUrl());
            comboApiPurchaseDto.setComboApiExtraInfoDto(extraInfoDto);
            buyComboRequestDto.setPurchase(comboApiPurchaseDto);
        }
        // The Call is only prepared here; nothing is sent until finish enqueues it.
        call = serviceApi.dummyPurchaseCombo(_url, wrmpMap, buyComboRequestDto);

    }

    /**
     * Resolves the catalog subscription id with the same precedence as the pricing blocks in
     * createRequest, so the last matching source wins. For example, with a subscription list whose
     * first entry has no catalog id, that entry's own id is used unless a single pricing from the
     * request overrides it. A new object is returned on every call.
     */
    public final ComboApiSubscriptionDto buildSubscription() {

        String subscriptionId = null;
        if (this.individualPricings != null && !this.individualPricings.isEmpty() && subscriptionPricings == null) {
            PricingIndividualDTO pricingIndividualDTO = individualPricings.get(0);
            subscriptionId = pricingIndividualDTO.getCatalogSubscriptionId();
        }

        if (subscriptionPricings != null && !subscriptionPricings.isEmpty()) {
            PricingSubscriptionDTO subscriptionDTO = subscriptionPricings.get(0);
            subscriptionId = subscriptionDTO.getCatalog_subscription_id();
            if (subscriptionId == null) {
                subscriptionId = subscriptionDTO.getId();
            }
        }

        if ((individualPricing != null) && (subscriptionPricing == null)) {
            subscriptionId = individualPricing.getCatalogSubscriptionId();
        }
        if ((individualPricing == null) && (subscriptionPricing != null)) {
            subscriptionId = subscriptionPricing.getCatalog_subscription_id();
            if (subscriptionId == null) {
                subscriptionId = subscriptionPricing.getId();
            }
        }

        ComboApiSubscriptionDto comboApiSubscriptionDto = null;

        // A parent reference id switches to the three-argument constructor with false; without it
        // the two-argument form is used.
        if (requestParams.getParentRefId() != null) {
            comboApiSubscriptionDto = new ComboApiSubscriptionDto(null, subscriptionId, false);
        } else {
            comboApiSubscriptionDto = new ComboApiSubscriptionDto(null, subscriptionId);
        }

        if (billingInfo != null)
            comboApiSubscriptionDto.setComboApiBillingInfoDto(billingInfo);

        ComboApiSubscriptionDto.ExtraInfoDto extraInfoDto = null;
        // The parent reference id is written only when the constructor already produced extra info
        // and a parent reference exists; otherwise a fresh extra info object is used and carries
        // no parent reference.
        if (comboApiSubscriptionDto.getExtraInfoDto() != null &&requestParams.getParentRefId() != null ) {
            extraInfoDto = comboApiSubscriptionDto.getExtraInfoDto();
            extraInfoDto.setParentRefId(requestParams.getParentRefId());
            comboApiSubscriptionDto.setExtraInfoDto(extraInfoDto);
        }
        if (null==extraInfoDto) {
            extraInfoDto = new ComboApiSubscriptionDto.ExtraInfoDto();
        }
        extraInfoDto.setStoreid(getBaseUrl());
        // The purchase mode is copied as is and may be null.
        extraInfoDto.setPurchase_mode(requestParams.getPurchaseMode());
        comboApiSubscriptionDto.setExtraInfoDto(extraInfoDto);
        return comboApiSubscriptionDto;

    }

    // Requests a new token only while fewer than three attempts were made
    public void refreshToken(final Callback2<String> callback2) {
        if (attempts < 3) {
            ApiRequests.fetchString(callback2);
        } else {
            // The error goes to the callback given here, which in handleErrorBody reports the
            // original server error rather than this limit error.
            callback2.onError(toExceptionErrorResponse(new IllegalStateException("Retry limit reached")));
        }
    }

    /**
     * Parses the server's error text into an ErrorResponse tagged with the purchase-combo key; any
     * exception while parsing or handling it, such as malformed JSON, reaches the caller as an
     * exception error.
     */
    public void handleErrorBody(String errorString) {
        try {
            Gson gson = new Gson();

            ErrorResponse errorResponse = gson.fromJson(errorString, new TypeToken<ErrorResponse>() {
            }.getType());
            errorResponse.setApiKey(ApiKey.PURCHASE_COMBO_API);
            // Only an expired-token code triggers a retry; every other code is reported at once.
            if (errorResponse.getCode() == ErrorCode.authentication_token_expired) {
                // Refresh the expired token, then rebuild and resend the request
                refreshToken(new Callback2<String>() {
                    @Override
                    public void onSuccess(String object) {
                        String auth_token = object;
                        // createRequest must run before finish because the previous Call was
                        // already executed; finish then increments attempts and sends the rebuilt
                        // request.
                        createRequest();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse error) {
                        // A failed or refused refresh reports the original expired-token error, so
                        // the caller sees why the purchase failed rather than the refresh failure.
                        if (callback != null) {
                            callback.onError(errorResponse);
                        }
                    }
                });
            } else {
                callback.onError(errorResponse);
            }
        } catch (Exception e) {
            callback.onError(toExceptionErrorResponse(e));
        }
    }

}
