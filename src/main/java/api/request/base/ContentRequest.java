/*
 * Fetches one tone's details, with availability and pricing, for a single CallbackWithMessage.
 * Depending on the stored user subscription it delivers the tone as received, or attaches
 * subscription pricing from a further SubscriptionsRequest. It may instead rewrite the pricing
 * with normalizePricing, or send a disabled-status message. Both constructors call buildRequest at
 * once, so requestParams and the other fields must be ready at construction. finish then enqueues
 * a clone of the built call. Error bodies go through handleErrorBody, which on an expired token
 * fetches a new value, rebuilds and resends, up to three sends counted by retryCount.
 */
package api.request.base;

import app.client.ApiRequests;
import app.callback.Callback2;
import app.callback.CallbackWithMessage;
import app.image.circle.AppUtils;
import app.crypto2.EncryptedValue;
import base.status.StatusHelper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.UserSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.AppConfigDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.AppConfigDataManipulator;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.UserStatusActionDataModel;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.AvailabilityDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;
import com.vallevel.baseline.http.api_action.errormodule.ApiKey;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class ContentRequest extends AbstractApiRequest {

    /** The Constant LOG. */
    public static final EncryptedValue LOG = new EncryptedValue(ContentRequest.class.getSimpleName());
    /**
     * Set only by the DTO constructor. With the tone-id constructor it stays null, so buildRequest
     * adds no free-tune parameters.
     */
    public RingBackToneDTO ringBackTone;
    public String toneId;
    public CallbackWithMessage<RingBackToneDTO> callback;
    public retrofit2.Call<RingBackToneDTO> call;
    /**
     * When true, a SUBSCRIPTION-plan user triggers the subscription-pricing lookup even without a
     * catalog mismatch.
     */
    public boolean strictMode;
    /**
     * When the user status is not allowed or the plan is MESSAGE, true sends a disabled message
     * through onMessage instead of the tone; false delivers the tone unchanged.
     */
    public boolean showStatusMessage = true;
    public int retryCount = 0;
    /**
     * Read in buildRequest for displayLanguage and in finish for the subscription request's name,
     * so it must not be null.
     */
    public RequestParams requestParams;

    /**
     * Instantiates a new content info basic IO info.
     *
     * @param ringBackToneDTO the ring back tone DTO
     * @param callback the callback
     */
    public ContentRequest(RingBackToneDTO ringBackToneDTO, RequestParams params, boolean strictMode, boolean showStatusMessage, CallbackWithMessage<RingBackToneDTO> callback) {
        this.callback = callback;
        this.ringBackTone = ringBackToneDTO;
        // The DTO must be non-null; its id becomes the path value of the request.
        this.toneId = ringBackToneDTO.getId();
        this.strictMode = strictMode;
        this.showStatusMessage = showStatusMessage;
        this.requestParams = params;
        // Called last so every field it reads is already assigned.
        buildRequest();
    }


    /**
     * Instantiates a new content info basic IO info.
     *
     * @param toneId
     *            the tone id
     * @param callback
     *            the callback
     */
    public ContentRequest(String toneId, RequestParams params, boolean strictMode, boolean showStatusMessage, CallbackWithMessage<RingBackToneDTO> callback) {
        this.callback = callback;
        this.toneId = toneId;
        this.strictMode = strictMode;
        this.showStatusMessage = showStatusMessage;
        this.requestParams = params;
        buildRequest();
    }

    @Override
    public void cancel() {
        try {
            if (call != null)
                call.cancel();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Perform Request asynchronously.
     *
     */
    @Override
    public void finish() {
        // Incremented before sending so handleErrorBody counts this attempt; with three sends
        // retryCount reaches 3 and no further refresh happens.
        retryCount++;
        call.clone().enqueue(new retrofit2.Callback<RingBackToneDTO>() {
            
            @Override
            public void onResponse(Call<RingBackToneDTO> call, Response<RingBackToneDTO> response) {
                if (response.isSuccessful()) {
                    RingBackToneDTO ringBackToneDTO = response.body();

                    // With no body or no stored subscription the tone is passed on without any
                    // pricing decision.
                    if (ringBackToneDTO != null && AppUtils.getUserSubscription() != null) {
                        UserSubscriptionDTO userSubscription = AppUtils.getUserSubscription();
                        if(userSubscription.getStatusUserType().isAllowed()) {
                            APIRequestParameters.UserPlanType usPT = userSubscription.getUserPlanType();
                            if(!usPT.equals(APIRequestParameters.UserPlanType.MESSAGE)) {
                                // True up front only for SUBSCRIPTION plans; for others it turns
                                // true only on a catalog mismatch below.
                                boolean checkSubscription = usPT.equals(APIRequestParameters.UserPlanType.SUBSCRIPTION);
                                boolean dateMismathc = false;
                                if (!checkSubscription) {
                                    try {
                                        // A mismatch applies only when the tone given to the
                                        // constructor is not free and the first availability has
                                        // exactly one individual price. That price's catalog
                                        // subscription id must also differ, ignoring case, from
                                        // the user's. Example: price id "A" and user id "B" make
                                        // it a mismatch.
                                        if(!ringBackTone.isFree() && ringBackToneDTO.getAvailability() != null
                                                && ringBackToneDTO.getAvailability().size() > 0) {
                                            AvailabilityDTO availability = ringBackToneDTO.getAvailability().get(0);
                                            if(availability.getIndividual() != null) {
                                                List<PricingIndividualDTO> listIndividual = availability.getIndividual();
                                                if(listIndividual.size() == 1 && listIndividual.get(0).getCatalogSubscriptionId() != null &&
                                                        listIndividual.get(0).getCatalogSubscriptionId().equalsIgnoreCase(userSubscription.getCatalog_subscription().getId()) == false)
                                                    dateMismathc = true;
                                                if(dateMismathc) {
                                                    checkSubscription = true;
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        // a failed check counts as no mismatch
                                    }
                                }
                                // Example: a SUBSCRIPTION-plan user with strictMode false and no
                                // mismatch falls to the else branch and gets normalized pricing.
                                if(dateMismathc || (strictMode && checkSubscription)) {
                                    // Only RINGBACK content with a music-tune or name-tune subtype
                                    // fetches subscription pricing; other content gets normalized
                                    // pricing even when the lookup was called for.
                                    if (checkSubscription && ringBackToneDTO.getType().equalsIgnoreCase(APIRequestParameters.EMode.RINGBACK.value()) &&
                                            (ringBackToneDTO.getSubType().equals(APIRequestParameters.EModeSubType.RINGBACK_MUSICTUNE) ||
                                                    ringBackToneDTO.getSubType().equals(APIRequestParameters.EModeSubType.RINGBACK_NAMETUNE))) {
                                        // The returned list is stored on the DTO before onSuccess,
                                        // so the caller receives the tone with subscription
                                        // pricing attached.
                                        Callback2 subscriptionDTOCallback = new Callback2<List>() {
                                            @Override
                                            public void onSuccess(List pricingSubscriptionDTOS) {
                                                ringBackToneDTO.setPricingSubscriptionDTOS(pricingSubscriptionDTOS);
                                                callback.onSuccess(ringBackToneDTO);
                                            }

                                            @Override
                                            public void onError(ErrorResponse error) {
                                                callback.onError(error);
                                            }
                                        };
                                        // The result arrives later through
                                        // subscriptionDTOCallback, so this branch returns without
                                        // calling the callback itself.
                                        SubscriptionsRequest subscriptionsRequest = new SubscriptionsRequest(subscriptionDTOCallback, requestParams.name);
                                        subscriptionsRequest.finish();
                                    } else {
                                        // send normal pricing information
                                        normalizePricing(ringBackToneDTO);
                                        callback.onSuccess(ringBackToneDTO);
                                    }
                                } else {
                                    // send normal pricing information
                                    normalizePricing(ringBackToneDTO);
                                    callback.onSuccess(ringBackToneDTO);
                                }
                            } else {
                                if(showStatusMessage)
                                    showDisabledMessage(userSubscription.getStatus());
                                else
                                    callback.onSuccess(ringBackToneDTO);
                            }
                        } else {
                            if(showStatusMessage)
                                showDisabledMessage(userSubscription.getStatus());
                            else
                                callback.onSuccess(ringBackToneDTO);
                        }
                    } else {
                        callback.onSuccess(ringBackToneDTO);
                    }
                } else {
                    try {
                        // The IOException or NullPointerException catch covers a failed read and a
                        // missing error body; both reach the caller as a converted error.
                        handleErrorBody(response.errorBody().string());
                    } catch (IOException | NullPointerException e) {
                        e.printStackTrace();
                        callback.onError(toErrorResponse(e));
                    }
                }
            }
            
            @Override
            public void onFailure(Call<RingBackToneDTO> call, Throwable t) {
                // Transport failures are reported here; this is the only path in finish that
                // checks callback for null.
                if (callback != null) {
                    callback.onError(toErrorResponse(t));
                }
            }
        });
    }

    public final void showDisabledMessage(String status) {
        UserStatusActionDataModel dataModel = StatusHelper.getUserStatusAction(status);
        // An unknown status yields no model, so onMessage receives null.
        String msg = dataModel != null? dataModel.getSetDisabledMessage() : null;
        callback.onMessage(msg);
    }

    /**
     * Build request.
     *
     */
    public void buildRequest() {
        IHttpBaseAPIService service = createService();
        String apiName = buildUrl();

        String toneId = this.toneId;

        Map<String, String> params = new HashMap<>();
        // showAvailability and individualType are always sent; userId is added only when the
        // stored user info has an id.
        params.put("showAvailability", "true");
        if(AppUtils.getUserInfo() != null && AppUtils.getUserInfo().getId() != null)
            params.put("userId", AppUtils.getUserInfo().getId());
        if(requestParams.displayLanguage != null)
            params.put("displayLanguage", requestParams.displayLanguage);
        params.put("individualType", "offer");
        // Example: a configured string "a=1&b=2" adds a=1 and b=2. A pair without "=" throws
        // before any copying, so the catch leaves none of the configured pairs in params.
        if(ringBackTone != null && ringBackTone.isFree()) {
            try {
                AppConfigDTO dto = AppConfigDataManipulator.getAppConfigParentDTO().getAppConfigDTO();
                if(dto != null && dto.getBaseline2DTO() != null && dto.getBaseline2DTO().getFreeTuneDTO() != null) {
                    String fta = dto.getBaseline2DTO().getFreeTuneDTO().getRequestParameters();
                    Map<String, String> freeTunes = null;
                    if(fta != null && !fta.isEmpty()) {
                        freeTunes = new HashMap<>();
                        String[] ftas = fta.split("&");
                        for(String fpfx : ftas) {
                            String[] apfx = fpfx.split("=");
                            freeTunes.put(apfx[0], apfx[1]);
                        }
                    }
                    if(freeTunes != null) {
                        // Copied after the fixed parameters, so a configured key such as
                        // individualType overrides the value set above.
                        for(String key : freeTunes.keySet()) {
                            params.put(key, freeTunes.get(key));
                        }
                    }
                }
            } catch (Exception ex) {ex.printStackTrace();}
        }

        // Replaces the previous call, so a retry after token refresh uses freshly built
        // parameters.
        call = service.getContentRequest(apiName, toneId, params);
    }

    public void handleErrorBody(String errorString) {
        try {
            // Invalid JSON throws and an empty body parses to null, making setApiKey throw. The
            // catch below turns either into a generic error.
            ErrorResponse error = new Gson().fromJson(errorString, new TypeToken<ErrorResponse>(){}.getType());
            error.setApiKey(ApiKey.PRICING_API);
            if (error.getCode() == ErrorCode.authentication_token_expired) {
                Callback2<String> tokenCallback = new Callback2<String>() {
                    @Override
                    public void onSuccess(String token) {
                        buildRequest();
                        finish();
                    }
                    
                    @Override
                    public void onError(ErrorResponse refreshError) {
                        // the original token-expired error is reported
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                };
                // With retryCount 1 or 2 a refresh is attempted; at 3 the original expiry error is
                // reported instead.
                if(retryCount < 3) {
                    ApiRequests.fetchString(tokenCallback);
                } else if (callback != null) {
                    callback.onError(error);
                }
            } else {
                // Unlike the token path, this and the catch below call callback without a null
                // check.
                callback.onError(error);
            }
        } catch (Exception e) {
            callback.onError(toErrorResponse(e));
        }
    }

    /**
     * Picks the individual price whose type equals NORMAL, ignoring case. The loop does not stop,
     * so the last match wins. The chosen price and its index feed the write-back below. The DTO is
     * changed in place and the same object is returned.
     */
    public final RingBackToneDTO normalizePricing(RingBackToneDTO content) {

        List<AvailabilityDTO> availabilities = content.getAvailability();
        AvailabilityDTO availability = null;
        List<PricingIndividualDTO> individualPricings = null;
        PricingIndividualDTO selectedIndividualPricingDTO = new PricingIndividualDTO();
        int selectedIndex = 0;

        // Only the first availability entry is examined; later entries are left as received.
        if (availabilities != null && availabilities.size() > 0) {
            availability = availabilities.get(0);
            individualPricings = availability.getIndividual();

            if (individualPricings != null && !individualPricings.isEmpty()) {
                for (PricingIndividualDTO pricingIndividualDTO : individualPricings) {
                    if (pricingIndividualDTO.getType() != null) {
                        if (pricingIndividualDTO.getType().equalsIgnoreCase(APIRequestParameters.PricingType.NORMAL.toString())) {
                            selectedIndividualPricingDTO = pricingIndividualDTO;
                            selectedIndex = individualPricings.indexOf(pricingIndividualDTO);
                        }
                    }
                }
            }
        }

        UserSubscriptionDTO userSubscriptionDTO = AppUtils.getUserSubscription();
        if(userSubscriptionDTO != null) {
            APIRequestParameters.UserTypeAction userType = userSubscriptionDTO.getStatusUserTypeAction();
            if(userType.isAny(APIRequestParameters.UserTypeAction.ACTIVE, APIRequestParameters.UserTypeAction.PENDING, APIRequestParameters.UserTypeAction.GRACE)) {
            } else if(userType.isAny(APIRequestParameters.UserTypeAction.NEW_USER)) {
            }
        }

        // The write-back happens only when app config is loaded; otherwise content is returned
        // unmodified.
        if (AppConfigDataManipulator.getAppConfigParentDTO() != null) {
            AppConfigDTO appConfigDTO = AppConfigDataManipulator.getAppConfigParentDTO().getAppConfigDTO();

            if (individualPricings != null) {
                // Puts the chosen price back at its index, then reattaches the list and
                // availability so the returned DTO carries them.
                individualPricings.set(selectedIndex, selectedIndividualPricingDTO);
            }

            if (availability != null) {
                availability.setIndividual(individualPricings);
                availabilities.set(0, availability);
                content.setAvailability(availabilities);
            }
        }

        return content;
    }
}
