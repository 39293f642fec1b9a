/*
 * Provides static entry points for catalog and registration calls; each request is built by a
 * DefaultRequestFactory and started with finish(). requestQueue is created only inside
 * getInstance, so getInstance or ensureInitialized must run before any request method.
 * validateAndSendMsisdn checks the number locally before it makes any network call. sortPricing
 * regroups pricing entries by type and chooses which listener callback receives them.
 */
package app.client;

import app.api.requests.DefaultRequestFactory;
import app.callback.Callback2;
import app.tones.sdk.client.helper.PricingListener;
import app.crypto2.EncryptedValue;

import com.vallevel.baseline.http.api_action.catalogapis.ChartQueryParameters;
import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.PricingType;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.RegistrationConfigManipulator;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.api_action.errormodule.ErrorSubCode;

import java.util.ArrayList;
import java.util.List;

public class ApiRequests {
    public static ApiRequests instance;
    public static DefaultRequestFactory requestQueue;
    public static DefaultRequestFactory service = new DefaultRequestFactory();
    public static final EncryptedValue logTag;

    static {
        logTag = new EncryptedValue(ApiRequests.class.getSimpleName());
    }

    /**
     * requestQueue is assigned only when the first instance is created; until then every request
     * method below throws NullPointerException.
     */
    public static ApiRequests getInstance() {
        if(ApiRequests.instance == null) {
            ApiRequests.instance = new ApiRequests();
            ApiRequests.requestQueue = new DefaultRequestFactory();
        }

        return ApiRequests.instance;
    }

    public static void ensureInitialized() {
        getInstance();
    }


    public static void getChartItems(String id, Callback2<ChartItemDTO> callback, ChartQueryParameters parameters) {
        ApiRequests.requestQueue.createChartRequest(id, callback, parameters).finish();
    }

    public static void fetchString(Callback2<String> callback) {
        ApiRequests.requestQueue.createBaseStringRequest(callback).finish();
    }

    /**
     * An invalid number gets a GENERAL_ERROR response with no network call. A valid number with
     * enabled false succeeds at once, and only enabled true sends the request. On success the
     * server text is replaced by the literal "success", so callers see the same string on both
     * success paths.
     */
    public static void validateAndSendMsisdn(String msisdn, boolean enabled, boolean isAlertNotGeneral, Callback2<String> callback) {
        if(RegistrationConfigManipulator.validateMsisdn(msisdn)) {
            if(enabled) {
                ApiRequests.requestQueue.createBooleanStringRequest(msisdn, isAlertNotGeneral, new Callback2<String>() {
                    @Override
                    public void onSuccess(String s) {
                        callback.onSuccess("success");
                    }

                    @Override
                    public void onError(ErrorResponse errorResponse) {
                        callback.onError(errorResponse);
                    }
                }).finish();
                return;
            }

            callback.onSuccess("success");
            return;
        }

        ErrorResponse response = new ErrorResponse();
        response.setCode(ErrorCode.GENERAL_ERROR);
        response.setSubCode(ErrorSubCode.GENERAL_ERROR);
        response.setDescription(ErrorSubCode.GENERAL_ERROR_DESC);
        callback.onError(response);
    }


    // Orders the prices as UDS, then offers, then normal ones
    public static void sortPricing(List<PricingIndividualDTO> list, PricingListener pricingListener) {
        List sorted = new ArrayList();
        List standard = new ArrayList();
        List normal = new ArrayList();
        List offer = new ArrayList();
        int hasUds = 0;
        int hasOffer = 0;
        int hasNormal = 0;
        // Types are compared case-insensitively with the enum names. Entries of any other type are
        // left out of the result, and a null type throws NullPointerException.
        for (PricingIndividualDTO dto : list) {
            if (dto.getType().equalsIgnoreCase(PricingType.NORMAL.toString())) {
                normal.add(dto);
                hasNormal = 1;
                continue;
            }
            if (dto.getType().equalsIgnoreCase(PricingType.UDS.toString())) {
                standard.add(dto);
                hasUds = 1;
                continue;
            }
            if (dto.getType().equalsIgnoreCase(PricingType.OFFER.toString())) {
                offer.add(dto);
                hasOffer = 1;
            }
        }

        if (!standard.isEmpty()) {
            sorted.addAll(standard);
        }

        if (!offer.isEmpty()) {
            sorted.addAll(offer);
        }

        if (!normal.isEmpty()) {
            sorted.addAll(normal);
        }

        // The condition reduces to this: no UDS and no offer entries gives onPricingUpdated, and
        // anything else gives onPricingLoaded. For example, [NORMAL, NORMAL] gives
        // onPricingUpdated, [OFFER, NORMAL] gives onPricingLoaded with [OFFER, NORMAL], and an
        // empty list gives onPricingUpdated with an empty list.
        if (((hasUds == 0) && (hasOffer == 0)) || (hasNormal == 0)) {
            if ((hasUds == 0) && (hasOffer == 0)) {
                pricingListener.onPricingUpdated(sorted);
            } else {
                pricingListener.onPricingLoaded(sorted);
            }
        } else {
            pricingListener.onPricingLoaded(sorted);
        }
    }
}
