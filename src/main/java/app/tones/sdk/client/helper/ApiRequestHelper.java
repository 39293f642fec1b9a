/*
 * Static entry points that hand purchase, catalog and utility requests to the shared ApiRequests
 * queue, plus local checks of subscription state and the stored auth token. Each request method
 * calls ApiRequests.getInstance, then builds a request on the static requestQueue and calls finish
 * on it. Results come later through the caller's callback, never as return values. isSubscribed
 * reads the cached subscription from AppUtils, and notifySubscriptionStatus combines that result
 * with a family type to pick exactly one listener method.
 */
package app.tones.sdk.client.helper;

import android.content.Context;

import app.client.ApiRequests;
import api.purchase.combo.ComboBillingResponse;
import api.request.base.RequestParams;
import app.callback.Callback2;
import app.callback.CallbackWithMessage;
import app.tones.sdk.client.prefs.AuthPrefs;
import app.image.circle.AppUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.catalogapis.DynamicChartQueryParameters;
import com.vallevel.baseline.http.api_action.catalogapis.RecommnedQueryParameters;
import com.vallevel.baseline.http.api_action.dtos.AppUtilityDTO;
import com.vallevel.baseline.http.api_action.dtos.DynamicChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RecommendationDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.UserSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.AppConfigDataManipulator;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ComboApiBillingInfoDto;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboRequestParameters;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboResponseDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;

import java.lang.reflect.Type;
import java.util.Map;

public class ApiRequestHelper {

    public static boolean subscriptionChecked;
    public static String appKey;
    public static String userId;

    /**
     * Queues the simple combo purchase; its callback is typed to ComboBillingResponse rather than
     * the full response DTO.
     */
    public static void purchaseComboBasic(PurchaseComboRequestParameters requestParams,
                                          ComboApiBillingInfoDto comboBillingInfoDto,
                                          Callback2<ComboBillingResponse> callback) {

        ApiRequests.getInstance();
        ApiRequests.requestQueue
                .createPurchaseComboSimple(requestParams, callback, comboBillingInfoDto)
                .finish();

    }

    /**
     * Queues the full combo purchase and passes the extra string map along with the billing info.
     */
    public static void purchaseComboWithMap(PurchaseComboRequestParameters requestParams,
                                            ComboApiBillingInfoDto comboBillingInfoDto,
                                            Map<String, String> addeditionalInfoDto,
                                            Callback2<PurchaseComboResponseDTO> callback) {

        ApiRequests.getInstance();
        ApiRequests.requestQueue
                .createPurchaseComboFull(requestParams, callback, comboBillingInfoDto, addeditionalInfoDto)
                .finish();

    }

    /**
     * Takes the same inputs as purchaseComboWithMap but queues the group variant, which takes the
     * map before the billing info.
     */
    public static void purchaseComboMapped(PurchaseComboRequestParameters requestParams,
                                           ComboApiBillingInfoDto comboBillingInfoDto,
                                           Map<String, String> addeditionalInfoDto,
                                           Callback2<PurchaseComboResponseDTO> callback) {


        ApiRequests.getInstance();
        ApiRequests.requestQueue
                .createPurchaseComboGroup(requestParams, callback, addeditionalInfoDto, comboBillingInfoDto)
                .finish();
    }


    /**
     * Returns true only for ACTIVE or ACTIVATION_PENDING, compared without case; no subscription,
     * a null status, NEW_USER, CANCELLED or any other status gives false.
     */
    public static boolean isSubscribed() {
        UserSubscriptionDTO userSubscriptionDTO = AppUtils.getUserSubscription();

        if (userSubscriptionDTO == null) {
            return false;
        }

        if (userSubscriptionDTO.getStatus() == null) {
            return false;
        }

        if (userSubscriptionDTO.getStatus().equalsIgnoreCase(APIRequestParameters.UserType.ACTIVE.getValue())) {
            return true;
        } else if (userSubscriptionDTO.getStatus().equalsIgnoreCase(APIRequestParameters.UserType.ACTIVATION_PENDING.getValue())) {
            return true;
        } else if (userSubscriptionDTO.getStatus().equalsIgnoreCase(APIRequestParameters.UserType.NEW_USER.getValue())) {
            return false;
        } else if (userSubscriptionDTO.getStatus().equalsIgnoreCase(APIRequestParameters.UserType.CANCELLED.getValue())) {
            return false;
        }

        return false;
    }

    /**
     * The caching and Wi-Fi-only flags are passed unchanged to the queued ring back tone request.
     */
    public static void fetchRingBackTone(String baseUrl,
                                         RequestParams requestParams,
                                         boolean shouldCache,
                                         boolean wifiOnly,
                                         CallbackWithMessage<RingBackToneDTO> extendableCallback) {

        ApiRequests.getInstance();
        ApiRequests.requestQueue
                .createRingBackToneRequest(baseUrl, requestParams, shouldCache, wifiOnly, extendableCallback)
                .finish();


    }

    /**
     * The base URL and query parameters go straight into the queued chart request.
     */
    public static void fetchDynamicChart(String baseUrl,
                                         Callback2<DynamicChartItemDTO> extendableCallback,
                                         DynamicChartQueryParameters queryParameters) {
        ApiRequests.getInstance();
        ApiRequests.requestQueue
                .createDynamicChartItem(baseUrl, extendableCallback, queryParameters)
                .finish();


    }

    public static void fetchRecommendations(Callback2<RecommendationDTO> extendableCallback,
                                            RecommnedQueryParameters queryParameters) {
        ApiRequests.getInstance();
        ApiRequests.requestQueue
                .createRecommendation(extendableCallback, queryParameters)
                .finish();
    }

    public static void fetchAppUtility(Callback2<AppUtilityDTO> extendableCallback) {
        ApiRequests.getInstance();
        ApiRequests.requestQueue
                .createAppUtilityRequest(extendableCallback)
                .finish();
    }

    /**
     * Returns whatever AppConfigDataManipulator holds, typed only as Object.
     */
    public static Object getTallaVelAppConfig() {
        return AppConfigDataManipulator.getTallaVelAppConfig();
    }

    /**
     * Converts any object, such as a map parsed from JSON, into a RingBackToneDTO by writing it to
     * JSON with Gson and reading it back. null gives an empty DTO instead of null, and fields
     * whose names match nothing in the DTO are dropped.
     */
    public static RingBackToneDTO parseRingBackTone(Object object) {

        if (object == null) return new RingBackToneDTO();

        Gson gson = new Gson();

        Type type = new TypeToken<RingBackToneDTO>() {
        }.getType();

        return gson.fromJson(gson.toJson(object), type);

    }

    /**
     * Creates the shared AuthPrefs on first use and returns the stored auth_token, or an empty
     * string when none is saved.
     */
    public static String getAuthToken(Context context) {
        if (AuthPrefs.instance == null) {
            AuthPrefs.instance = new AuthPrefs(context);
        }

        return AuthPrefs.instance.prefs.getString("auth_token", "");
    }

    /**
     * Calls exactly one listener method, always with true, and the order of checks matters. A
     * subscribed FAMILY_PARENT comes first, then FAMILY_CHILD whatever the subscription, then
     * unsubscribed, and otherwise subscribed. So an unsubscribed parent reaches onNotSubscribed,
     * and a subscribed user with any other family type reaches onSubscribed. familyType must not
     * be null, because every path calls equalsIgnoreCase on it.
     */
    public static void notifySubscriptionStatus(String familyType, SubscriptionStatusListener listener) {

        if (isSubscribed() && familyType.equalsIgnoreCase(APIRequestParameters.FAMILY_AND_FRIENDS.FAMILY_PARENT.toString())) {
            listener.onFamilyParent(true);
        } else if (familyType.equalsIgnoreCase(APIRequestParameters.FAMILY_AND_FRIENDS.FAMILY_CHILD.toString())) {
            listener.onFamilyChild(true);
        } else if (!isSubscribed()) {
            listener.onNotSubscribed(true);
        } else {
            listener.onSubscribed(true);
        }
    }

}
