/*
 * Sends a combo purchase request for a ringback tone or chart item and reports the outcome through
 * a Callback2. The constructor copies the tone, pricing subscriptions and mode out of the query
 * parameters and calls buildRequest, which puts the headers, the asset and an optional
 * subscription into a Retrofit call that is created but not sent. finish() then enqueues that
 * call. A non-successful response goes to handleError, which on an expired token refreshes auth,
 * rebuilds the call and sends it again, with retryCount limiting these resends.
 */
package api.purchase.combo;

import app.AuthTokenManager;
import app.callback.Callback2;
import app.crypto2.EncryptedValue;
import app.api.BaseApiRequest;
import app.image.circle.AppUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.PricingSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.errormodule.ApiKey;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.api_action.storeapis.UserSubscriptionQueryParams;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ComboApiAssetDto;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ComboApiBillingInfoDto;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ComboApiSubscriptionDto;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboRequestDTO;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboResponseDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.util.StringStore;

public class ComboPurchaseTask extends BaseApiRequest {

    /**
     * Built by buildRequest and replaced on every rebuild, since a Retrofit call can be enqueued
     * only once and each resend needs a new one.
     */
    public Call<PurchaseComboResponseDTO> call;
    public static final EncryptedValue log = new EncryptedValue(ComboPurchaseTask.class.getSimpleName());
    /**
     * Incremented by each finish(); refreshAuth compares it against 3 to stop endless token
     * refreshes.
     */
    public int retryCount = 0;
    public ChartItemDTO chartItem;
    public Callback2<PurchaseComboResponseDTO> callback;
    public RingBackToneDTO ringBackTone;
    public ComboApiBillingInfoDto billingInfo;
    public List<PricingSubscriptionDTO> pricingSubscriptions;
    public UserSubscriptionQueryParams params;
    /**
     * Taken from the query params' type. Any non-null value makes the asset a shuffle list unless
     * the chart item is a ringback station.
     */
    public APIRequestParameters.EMode mode;

    public ComboPurchaseTask(UserSubscriptionQueryParams queryParams, Callback2<PurchaseComboResponseDTO> callback, ComboApiBillingInfoDto billingInfoDto) {
        this.params = queryParams;
        this.billingInfo = billingInfoDto;
        this.ringBackTone = queryParams.getRingbackDTO();
        this.mode=queryParams.getType();
        if (ringBackTone != null) {
            ringBackTone.getPricingIndividualDTOS();
            this.pricingSubscriptions = ringBackTone.getPricingSubscriptionDTOS();
        }
        this.callback = callback;
        // buildRequest runs last so that the tone, mode, billing info and pricing list it reads
        // are already assigned.
        buildRequest();

    }


    @Override
    public void cancel() {
        // Cancelling a queued Retrofit call makes it finish through onFailure, so the callback
        // still receives an error.
        try {
            if (call != null) {
                call.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void finish() {
        // Counted before sending, so the first send leaves retryCount at 1.
        retryCount++;
        call.enqueue(new Callback<PurchaseComboResponseDTO>() {
            @Override
            public void onResponse(Call<PurchaseComboResponseDTO> call, Response<PurchaseComboResponseDTO> response) {
                // Any non-2xx status lands here. The error body is read as text and parsed by
                // handleError.
                if (!response.isSuccessful()) {

                    try {
                        handleError(response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onError(toExceptionErrorResponse(e));
                    }
                } else {
                    if (callback != null) {
                        callback.onSuccess(response.body());
                    }
                }
            }

            @Override
            public void onFailure(Call<PurchaseComboResponseDTO> call, Throwable t) {
                // Network failures and cancellation arrive here rather than in onResponse.
                if (callback != null) {
                    callback.onError(toErrorResponse(t));
                }
            }
        });
    }

    public void buildRequest() {
        IHttpBaseAPIService restService = getService();
        String endpoint = getEndpointPath();
        //headers
        String storeId = getBaseUrl();
        HashMap<String, String> headers = new HashMap<>();
        // The store_id header takes the value returned by getBaseUrl().
        headers.put("store_id", storeId);
        // The token is read on every build, which is why handleError rebuilds the request after a
        // refresh instead of resending the old call.
        String token =  AppUtils.getAuthToken();
        headers.put("cred.token", token);


        PurchaseComboRequestDTO requestDto = new PurchaseComboRequestDTO();
        ComboApiAssetDto asset = new ComboApiAssetDto();

        // A chart item whose type equals RINGBACK_STATION, ignoring case, becomes RBTSTATION.
        // Otherwise a non-null mode gives SHUFFLE_LIST, and with neither the asset is a SONG. For
        // example, with no chart item and a mode from the params, the asset is SHUFFLE_LIST
        // whatever that mode's value is.
        if (this.chartItem != null && chartItem.getType().equalsIgnoreCase(APIRequestParameters.EMode.RINGBACK_STATION.value())) {
            asset.setType(APIRequestParameters.EMode.RBTSTATION.value());
        } else if (this.mode != null) {
            asset.setType(APIRequestParameters.EMode.SHUFFLE_LIST.value());
        } else {
            asset.setType(APIRequestParameters.EMode.SONG.value());
        }


        // The tone's id wins over the chart item. With neither present, no id is set here.
        if (this.ringBackTone != null) {
            asset.setId(ringBackTone.getId());
        } else if (this.chartItem != null) {
            StringStore.applyChartItem(this.chartItem,asset);
        }

        asset.setStatus("AVAILABLE");


        // The tone's sub type is used only when it is non-null; otherwise the chart item's sub
        // type is applied.
        if (ringBackTone != null && ringBackTone.getSubType() != null) {
            StringStore.applySubType(ringBackTone.getSubType(),asset);
        } else if (this.chartItem != null) {
            StringStore.applySubType(chartItem.getSubType(),asset);
        } else {
            if (mode != null) {
                if (ringBackTone != null) {
                    StringStore.applySubType(ringBackTone.getSubType(),asset);
                }
            }
        }
        requestDto.setAsset(asset);

        buildSubscription();
        // A subscription is attached only when a catalog subscription id was found; without one
        // the request carries the asset alone.
        if (buildSubscription().getCatalogSubscriptionId() != null) {
            buildSubscription().setComboApiBillingInfoDto(billingInfo);
            requestDto.setSubscription(buildSubscription());
        }

        // Only creates the call. Nothing goes over the network until finish() enqueues it.
        this.call = restService.dummyPurchaseCombo(endpoint,
                headers,
           requestDto
        );

    }

    /**
     * Each call returns a new DTO. The catalog subscription id comes from the first pricing
     * subscription when that list has entries, otherwise from the query params, so a tone without
     * pricing leaves the choice to the params.
     */
    public final ComboApiSubscriptionDto buildSubscription() {

        String catalogSubscriptionId = null;
        //setting subscription
        if (pricingSubscriptions != null && !pricingSubscriptions.isEmpty()) {
            catalogSubscriptionId = pricingSubscriptions.get(0).getCatalog_subscription_id();
        }else {
            catalogSubscriptionId =params.getCatalog_subscription_id();
        }
        ComboApiSubscriptionDto subscriptionDto = new ComboApiSubscriptionDto(null, catalogSubscriptionId, false);
        if (billingInfo != null) {
            subscriptionDto.setComboApiBillingInfoDto(billingInfo);
        }

        // Extra info is filled only if the new DTO already carries one. Parent ref id and purchase
        // mode are copied only when non-null, so their existing values are kept otherwise.
        if (subscriptionDto.getExtraInfoDto() != null) {
            ComboApiSubscriptionDto.ExtraInfoDto extraInfoDto = subscriptionDto.getExtraInfoDto();
            if (params.getParentRefId() != null) {
                extraInfoDto.setParentRefId(params.getParentRefId());
            }
            if (params.getPurchaseMode() != null) {
                extraInfoDto.setPurchase_mode(params.getPurchaseMode());
            }
            subscriptionDto.setExtraInfoDto(extraInfoDto);
        }
        return subscriptionDto;
    }


    /**
     * Trace: the first send sets retryCount to 1, and an expired token refreshes and resends (2),
     * then again (3). A third expiry then fails here because 3 is not below 3, so at most three
     * sends happen.
     */
    public void refreshAuth(Callback2<String> callback) {
        if (retryCount < 3) {
            AuthTokenManager.refreshToken(callback);
        } else {
            callback.onError(toErrorResponse(new IllegalStateException("Retry limit reached")));
        }
    }

    public void handleError(String errorResponseMessage) {
        try {

            Gson g = new Gson();
            // Any parsing failure, including a body that yields no object, falls to the catch
            // block and is reported through toExceptionErrorResponse.
            java.lang.reflect.Type errorType = new TypeToken<ErrorResponse>() {
            }.getType();
            ErrorResponse errorResponse = g.fromJson(errorResponseMessage, errorType);
            // Tags the error with the purchase combo API so callers can tell where it came from.
            errorResponse.setApiKey(ApiKey.PURCHASE_COMBO_API);
            if (errorResponse.getCode() == ErrorCode.authentication_token_expired) {
                refreshAuth(new Callback2<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // The call is rebuilt before sending because the previous one was already
                        // executed and carried the old token header.
                        buildRequest();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse refreshError) {
                        // report the original purchase error, not the refresh error
                        if(callback != null) {
                            callback.onError(errorResponse);
                        }
                    }
                });
            } else {
                // Errors other than an expired token are passed on unchanged, without retrying.
                callback.onError(errorResponse);
            }
        } catch (Exception e) {
            callback.onError(toExceptionErrorResponse(e));
        }
    }





}
