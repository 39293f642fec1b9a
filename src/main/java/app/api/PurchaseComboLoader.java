/*
 * Builds one purchase request for a ringback asset and reports the parsed reply through a
 * Callback2. The constructor copies the asset sources out of PurchaseComboRequestParameters and
 * calls createCall, which turns them into a play rule made of asset, calling party and schedule.
 * finish then enqueues that call. An expired-token error makes handleErrorBody go through
 * retryAfterRefresh to ApiRequests.fetchString; when that succeeds, the call is rebuilt with
 * createCall and sent again by finish. retryCount, raised by each finish, caps this loop.
 */
package app.api;

import app.callback.Callback2;
import app.client.ApiRequests;
import app.crypto2.EncryptedValue;
import app.util.StringStore;
import app.image.circle.AppUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.Configuration;
import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.Subtype;
import com.vallevel.baseline.http.api_action.dtos.udp.UdpAssetDTO;
import com.vallevel.baseline.http.api_action.errormodule.ApiKey;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.CallingParty;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ComboApiAssetDto;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ComboApiPlayRuleDto;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboRequestParameters;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboResponseDTO;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ScheduleDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.EMode;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.EModeSubType;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PurchaseComboLoader extends BaseApiRequest{
    public static final EncryptedValue LOG = new EncryptedValue(PurchaseComboLoader.class.getSimpleName());
    public Callback2<PurchaseComboResponseDTO> callback;
    public RingBackToneDTO ringbackDto;
    public ChartItemDTO chartItem;
    public EMode mode;
    public EModeSubType subType;
    public UdpAssetDTO udpAsset;
    public Call<PurchaseComboResponseDTO> call;
    public PurchaseComboRequestParameters requestParams;
    /**
     * Counts sends: finish raises it before each enqueue, and retryAfterRefresh stops once it
     * reaches 3. The first send makes it 1 and the second makes it 2, so both may retry. After the
     * third send, an expired token is reported as an error.
     */
    public int retryCount = 0;

    public PurchaseComboLoader(PurchaseComboRequestParameters requestParameters, Callback2<PurchaseComboResponseDTO> callback) {
        requestParams = requestParameters;
        ringbackDto = requestParameters.getRingbackDTO();
        chartItem = requestParameters.getChartItemDTO();
        mode = requestParameters.getType();
        subType = requestParameters.getSubType();
        udpAsset = requestParameters.getUdpAssetDTO();
        this.callback = callback;
        createCall();
    } //constructor

    @Override
    public void cancel() {
        if(call!=null){
            try{
                call.cancel();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void finish() {
        // Raised before enqueueing, so a retry started from this response already sees the new
        // count.
        retryCount++;
        call.enqueue(new Callback<PurchaseComboResponseDTO>() {
            @Override
            public void onResponse(Call<PurchaseComboResponseDTO> call, Response<PurchaseComboResponseDTO> response) {
                if (response.isSuccessful()) {
                    if (callback != null) {
                        callback.onSuccess(response.body());
                    }
                } else {
                    try {
                        // A non-2xx reply carries an error JSON body. Reading it can throw
                        // IOException, which is reported directly instead of being parsed.
                        handleErrorBody(response.errorBody().string());
                    }catch (IOException e){
                        e.printStackTrace();
                        callback.onError(toErrorResponse(e));
                    }
                }
            }

            @Override
            public void onFailure(Call<PurchaseComboResponseDTO> call, Throwable t) {
                if (callback != null) {
                    callback.onError(toErrorResponse(t));
                }
            }
        });
    }

    /**
     * Rebuilds the call from the current fields and token. A Retrofit Call can be executed only
     * once, which is why the retry path runs this before finish.
     */
    public void createCall() {
        IHttpBaseAPIService _iHttpBaseAPIService = getService();
        String path = getEndpointPath();
        Map<String, String> params = new HashMap<>();
        params.put("store_id", getBaseUrl());
        // The token from AppUtils wins; the one stored in the request parameters is used only when
        // AppUtils returns null.
        params.put("cred.token", AppUtils.getAuthToken()==null ? requestParams.getAuth_token() : AppUtils.getAuthToken());

        ComboApiAssetDto assetDto = new ComboApiAssetDto();
        // A chart item whose type matches RINGBACK_STATION becomes RBTSTATION. Otherwise any
        // non-null mode gives SHUFFLE_LIST, and only with neither does the type fall back to SONG.
        // For example, no chart item and a set mode gives SHUFFLE_LIST, whatever the mode is.
        if(chartItem!=null && chartItem.getType().equalsIgnoreCase(EMode.RINGBACK_STATION.value())){
            assetDto.setType(EMode.RBTSTATION.value());
        }else if(mode!=null){
            assetDto.setType(EMode.SHUFFLE_LIST.value());
        }else {
            assetDto.setType(EMode.SONG.value());
        }
        // The id source is chosen in priority order: ringbackDto, then chartItem, then udpAsset.
        // With none of them, no id is set here.
        if (ringbackDto != null) {
            assetDto.setId(ringbackDto.getId());
        }else if(chartItem!=null){
            StringStore.applyChartItem(chartItem, assetDto);
        }else if(udpAsset!=null){
            StringStore.applyUdpAsset(udpAsset, assetDto);
        }
        CallingParty callingParty = new CallingParty();
        Map<String, String> contacts = requestParams.getContacts();
        // Only the first entry the contacts iterator returns is used: its value becomes the id of
        // a CALLER party. Without a contacts map, the rule targets the DEFAULT party with id "0".
        if(contacts!=null){
            Iterator<Map.Entry<String, String>> iterator = contacts.entrySet().iterator();
            Map.Entry<String, String> item = iterator.next();
            String key = item.getKey();
            callingParty.setId(item.getValue());
            callingParty.setType(APIRequestParameters.CallingParty.CALLER.toString());
        }else{
            callingParty.setId("0");
            callingParty.setType(APIRequestParameters.CallingParty.DEFAULT.toString());
        }
        ComboApiPlayRuleDto comboApiPlayRuleDto = new ComboApiPlayRuleDto();
        comboApiPlayRuleDto.setCallingparty(callingParty);
        // The schedule comes from the global Configuration values, not from the request
        // parameters.
        ScheduleDTO schedule = new ScheduleDTO(APIRequestParameters.ScheduleType.DEFAULT, Configuration.scheduleType);
        schedule.setId(String.valueOf(Configuration.scheduleID));
        comboApiPlayRuleDto.setSchedule(schedule);
        comboApiPlayRuleDto.setAsset(assetDto);
        // Follows the same priority as the id, except that a ringbackDto without a subtype falls
        // through to the chart item. For a UDP asset, a subtype is set only when its type matches
        // SHUFFLE_LIST, using the subType taken from the request parameters.
        if(ringbackDto!=null && ringbackDto.getSubType()!=null){
            StringStore.applySubType(ringbackDto.getSubType(), assetDto);
        }else if(chartItem!=null){
            StringStore.applySubType(chartItem.getSubType(), assetDto);
        }else if(udpAsset!=null){
            String type = udpAsset.getType();
            if(EMode.SHUFFLE_LIST.value().equalsIgnoreCase(type)){
                Subtype type1 = new Subtype();
                type1.setType(subType);
                assetDto.setSubType(type1);
            }
        }
        comboApiPlayRuleDto.setReverse(false);
        call = _iHttpBaseAPIService.setPurchaseRbt(path, params, comboApiPlayRuleDto);
    }

    /**
     * Fetches through ApiRequests.fetchString while fewer than three sends have happened.
     * Otherwise it reports a limit error to the given callback, which handleErrorBody turns into
     * the original parsed error.
     */
    public void retryAfterRefresh(Callback2<String> callback) {
        if(retryCount<3)
            ApiRequests.fetchString(callback);
        else
            callback.onError(toErrorResponse(new IllegalStateException("Retry limit reached")));
    }

    /**
     * Parses the error JSON with Gson and tags it with PURCHASE_COMBO_API. Any failure while
     * parsing or reading the code is reported through toErrorResponse.
     */
    public void handleErrorBody(String s) {
        try {
            ErrorResponse errorResponse = new Gson().fromJson(s, new TypeToken<ErrorResponse>() {
            }.getType());
            errorResponse.setApiKey(ApiKey.PURCHASE_COMBO_API);
            // If the fetch fails or the limit is reached, the caller gets the original parsed
            // error, not the fetch error.
            if (errorResponse.getCode() == ErrorCode.authentication_token_expired) {
                retryAfterRefresh(new Callback2<String>() {
                    @Override
                    public void onSuccess(String result) {
                        createCall();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse error) {
                        if(callback!=null){
                            callback.onError(errorResponse);
                        }
                    }
                });
            } else {
                callback.onError(errorResponse);
            }

        } catch (Exception e) {
            callback.onError(toErrorResponse(e));
        }
    }
}
