/*
 * Creates a user subscription on the server and reports the resulting subscription to a Callback2
 * of UserSubscriptionDTO. The constructor only stores its inputs. createSubscription must run
 * before finish, because it builds the request body from the query params, billing info and
 * third-party billing map and assigns call. On success the returned subscription is stored in
 * AppUtils and a UserSubscriptionLoader runs, after which the caller gets the stored value
 * whatever the loader's outcome. An expired-token error leads to a token fetch, a rebuilt request
 * and a resend, limited by retryCount.
 */
package app.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.PricingSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.UserSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.userjourneynotifi.ServerSyncRequestDto;
import com.vallevel.baseline.http.api_action.errormodule.ApiKey;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.api_action.storeapis.UserSubscriptionQueryParams;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ComboApiBillingInfoDto;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ComboApiSubscriptionDto;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import app.callback.Callback2;
import app.client.ApiRequests;
import app.crypto2.EncryptedValue;
import app.image.circle.AppUtils;
import retrofit2.Call;
import retrofit2.Response;

public class UserSubscriptionRequest extends BaseApiRequest {

    public static final EncryptedValue LOG = new EncryptedValue(UserSubscriptionRequest.class.getSimpleName());

    public int retryCount = 0;
    public String catalogSubscriptionId;
    public Callback2<UserSubscriptionDTO> callback;
    public UserSubscriptionQueryParams queryParams;
    public List<PricingSubscriptionDTO> pricingSubscriptionDTOs;
    public ComboApiBillingInfoDto billingInfo;
    public Map<String, String> thirdPartyBillingInfo;

    public Call<UserSubscriptionDTO> call;

    public UserSubscriptionRequest(Callback2<UserSubscriptionDTO> callback, UserSubscriptionQueryParams queryParams, ComboApiBillingInfoDto billingInfo, Map<String, String> thirdPartyBillingInfo) {
        this.callback = callback;
        this.queryParams = queryParams;
        // Without a ring-back DTO the list stays null, and createSubscription falls back to the
        // catalog id in queryParams.
        if (queryParams.getRingbackDTO() != null) {
            this.pricingSubscriptionDTOs = queryParams.getRingbackDTO().getPricingSubscriptionDTOS();
        }
        this.billingInfo = billingInfo;
        this.thirdPartyBillingInfo = thirdPartyBillingInfo;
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
        // Raised before each send so refreshToken can refuse once three sends have been made.
        retryCount += 1;
        call.enqueue(new retrofit2.Callback<UserSubscriptionDTO>() {
            @Override
            public void onFailure(Call<UserSubscriptionDTO> call, Throwable t) {
                if (callback != null) {
                    callback.onError(toErrorResponse(t));
                }
            }

            @Override
            public void onResponse(Call<UserSubscriptionDTO> call, Response<UserSubscriptionDTO> response) {
                if (response.isSuccessful()) {
                    // Stored first because both loader outcomes read the subscription back from
                    // AppUtils rather than using response.body().
                    AppUtils.setUserSubscription(response.body());

                    // Reports the cached subscription whether or not the follow-up load succeeds
                    UserSubscriptionLoader loader = new UserSubscriptionLoader(new Callback2<String>() {
                        @Override
                        public void onSuccess(String response) {
                            if (callback != null) {
                                UserSubscriptionDTO userSubscriptionDTO = AppUtils.getUserSubscription();
                                callback.onSuccess(userSubscriptionDTO);
                            }
                        }

                        @Override
                        public void onError(ErrorResponse error) {
                            if (callback != null) {
                                UserSubscriptionDTO userSubscriptionDTO = AppUtils.getUserSubscription();
                                callback.onSuccess(userSubscriptionDTO);
                            }
                        }
                    });
                    loader.finish();

                } else {
                    try {
                        handleErrorResponse(response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onError(toErrorResponse(e));
                    }
                }
            }
        });
    }

    @Override
    public Map<String, String> buildTokenParams() {
        Map<String, String> tokenParams = super.buildTokenParams();
        // Adds whatever catalogSubscriptionId holds when createSubscription runs; the constructor
        // leaves it null, and the body's catalog id is chosen separately.
        tokenParams.put("catalog_subscription_id", catalogSubscriptionId);
        return tokenParams;
    }

    public void createSubscription() {

        IHttpBaseAPIService endpoint = getService();
        String path = getEndpointPath();
        Map<String, String> params = buildTokenParams();
        String catalogId=null;
        // Example: a pricing list of two entries uses the first entry's catalog id; a null or
        // empty list uses queryParams.getCatalog_subscription_id() instead.
        if(pricingSubscriptionDTOs!=null&&!pricingSubscriptionDTOs.isEmpty()){
            catalogId=pricingSubscriptionDTOs.get(0).getCatalog_subscription_id();
        }else {
            catalogId=queryParams.getCatalog_subscription_id();
        }
        ComboApiSubscriptionDto comboApiSubscriptionDto = new ComboApiSubscriptionDto(null, catalogId, false);
        if (billingInfo != null)
            comboApiSubscriptionDto.setComboApiBillingInfoDto(billingInfo);


        ComboApiSubscriptionDto.ExtraInfoDto extraInfoDto = null;

        // Parent ref id and purchase mode are copied only when the newly built DTO already carries
        // an extra-info object; one created further down never gets them.
        if (comboApiSubscriptionDto.getExtraInfoDto() != null) {

            extraInfoDto =
                    comboApiSubscriptionDto.getExtraInfoDto();

            if (queryParams.getParentRefId() != null)
                extraInfoDto.setParentRefId(queryParams.getParentRefId());

            if (queryParams.getPurchaseMode() != null)
                extraInfoDto.setPurchase_mode(queryParams.getPurchaseMode());
            comboApiSubscriptionDto.setExtraInfoDto(extraInfoDto);

        }


        // The third-party billing map creates an extra-info object if none exists yet, so the map
        // is attached even when the DTO had none.
        if (thirdPartyBillingInfo != null) {
            if (extraInfoDto == null)
                extraInfoDto = new ComboApiSubscriptionDto.ExtraInfoDto();

            extraInfoDto.setThirdparty_billing_info(thirdPartyBillingInfo);
            comboApiSubscriptionDto.setExtraInfoDto(extraInfoDto);
        }

        // From here an extra-info object always exists, so the store id and any referrer UTM
        // values are always set.
        if (extraInfoDto == null)
            extraInfoDto = new ComboApiSubscriptionDto.ExtraInfoDto();

        extraInfoDto.setStoreid(getBaseUrl());

        ServerSyncRequestDto.UTMReferrerDTO referrer = queryParams.getReferrerDTO();

        if (referrer != null) {
            extraInfoDto.setUtmSource(referrer.getUtmSource());
            extraInfoDto.setUtmMedium(referrer.getUtmMedium());
            extraInfoDto.setUtmCampaign(referrer.getUtmCampaign());
        }
        comboApiSubscriptionDto.setExtraInfoDto(extraInfoDto);
        // Reassigned on every call, which the retry relies on because an enqueued Retrofit Call
        // cannot be enqueued again.
        call = endpoint.createUserSubscription(path, params, comboApiSubscriptionDto);

    }


    // Fetches a fresh token, allowed only while fewer than three attempts were made
    public void refreshToken(final Callback2<String> callback) {
        if (retryCount < 3)
            ApiRequests.fetchString(callback);
        else
            callback.onError(toErrorResponse(new IllegalStateException("Token refresh limit reached")));
    }

    public void handleErrorResponse(String data) {

        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ErrorResponse>() {
            }.getType();

            final ErrorResponse errorResponse = gson.fromJson(data, type);
            errorResponse.setApiKey(ApiKey.REFERRAL_SERVICE_ERROR);

            if (errorResponse.getCode() == ErrorCode.authentication_token_expired) {

                refreshToken(new Callback2<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // Rebuilds the whole body as well as the call, so any change to the stored
                        // inputs since the first attempt takes effect.
                        createSubscription();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse error) {
                        if (callback != null) {
                            // Reports the expired-token error from the server rather than the
                            // refresh failure.
                            callback.onError(errorResponse);
                        }
                    }
                });

            } else {

                callback.onError(errorResponse);
            }

        } catch (Exception ex) {
            callback.onError(toErrorResponse(ex));
        }
    }
}
