/*
 * Fetches the user's purchased assets one page at a time, sorts them into ring-back items and
 * shuffle lists, and reports a ListOfPurchasedSongsResponseDTO to the constructor's callback. The
 * constructor takes the paging and filter values and builds the call, and finish enqueues it.
 * Ring-back items are filled in by RingBackBatchRequest, and the batch fields are copied onto this
 * fetcher's result. Shuffle lists are then expanded one lookup each in buildChartItems before
 * deliverResult stores the result in AppUtils and notifies the callback. Errors take the same
 * onErrorBody path, which can refresh an expired token up to three times and rerun the request.
 */
package app.api;

import static com.vallevel.baseline.http.retrofit_io.APIRequestParameters.EMode.RBTSTATION;
import static com.vallevel.baseline.http.retrofit_io.APIRequestParameters.EMode.RINGBACK;
import static com.vallevel.baseline.http.retrofit_io.APIRequestParameters.EMode.SHUFFLE_LIST;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.AssetDTO;
import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.ListOfPurchasedSongsResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.ListOfSongsResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.PurchasedAssetList;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.Subtype;
import com.vallevel.baseline.http.api_action.dtos.udp.UdpDetailDTO;
import com.vallevel.baseline.http.api_action.errormodule.ApiKey;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.CallingParty;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.api.batch.RingBackBatchRequest;
import app.callback.Callback2;
import app.client.ApiRequests;
import app.crypto2.EncryptedValue;
import app.image.circle.AppUtils;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PurchasedSongsFetcher extends BaseApiRequest {

    public static final EncryptedValue LOG = new EncryptedValue(PurchasedSongsFetcher.class.getSimpleName());

    /**
     * Counts refreshes started by refreshToken. It is never reset, so at most three refreshes
     * happen over this instance's life.
     */
    public int attempts = 0;

    public Callback2<ListOfPurchasedSongsResponseDTO> callback;
    public Call<PurchasedAssetList> call;

    public String max;
    public String offset;
    public String status;

    public List<CallingParty> callingParties;
    public PurchasedAssetList purchasedAssets;

    /**
     * Starts empty. The batch path copies song fields into this object, and deliverResult replaces
     * it with whatever it delivers.
     */
    public ListOfPurchasedSongsResponseDTO result;

    public PurchasedSongsFetcher(ServiceParams params, Callback2<ListOfPurchasedSongsResponseDTO> callback) {
        this.callback = callback;
        result = new ListOfPurchasedSongsResponseDTO();

        // ServiceParams fields are reused under other meanings: value becomes max, name becomes
        // status and type becomes offset.
        max = params.value;
        status = params.name;
        offset = params.type;

        // Built here so finish can enqueue at once; retries rebuild it because an executed
        // Retrofit Call cannot be reused.
        prepareCall();
    }

    @Override
    public void finish() {
        call.enqueue(new Callback<PurchasedAssetList>() {
            @Override
            public void onResponse(Call<PurchasedAssetList> call, final Response<PurchasedAssetList> response) {
                String tag = LOG.tag;

                if (response.isSuccessful()) {
                    final List<RingBackToneDTO> items = new ArrayList<>();
                    final List<RingBackToneDTO> shuffleList = new ArrayList<>();
                    final List<AssetDTO> purchasedAssetList = response.body().getAssets();
                    callingParties = new ArrayList<>();
                    purchasedAssets = response.body();
                    // One item per asset. The asset's own type is set first and then overwritten
                    // with one of the three mode values. A type matching neither station nor
                    // shuffle list in any letter case becomes RINGBACK. The subtype is copied only
                    // when the asset has one.
                    for (AssetDTO purchasedAsset : purchasedAssetList) {
                        RingBackToneDTO item = new RingBackToneDTO();
                        item.setId(purchasedAsset.getId());
                        item.setAssetDTO(purchasedAsset);
                        item.setType(purchasedAsset.getType());
                        Subtype subType = purchasedAsset.subType;
                        if (subType != null)
                            item.setSubType(subType.getType());
                        if (purchasedAsset.getType().equalsIgnoreCase(RBTSTATION.value())) {
                            item.setType(RBTSTATION.value());
                            items.add(item);
                        } else if (purchasedAsset.getType().equalsIgnoreCase(SHUFFLE_LIST.value())) {
                            item.setType(SHUFFLE_LIST.value());
                            shuffleList.add(item);
                        } else {
                            item.setType(RINGBACK.value());
                            items.add(item);
                        }
                    }
                    // callingParties is reset for each response but gets no entries in this loop.
                    if (items.size() > 0) {
                        new RingBackBatchRequest(items, new Callback2<ListOfSongsResponseDTO>() {
                            @Override
                            public void onSuccess(ListOfSongsResponseDTO songs) {
                                if (songs != null) {
                                    // Batch fields are copied onto this fetcher's own result, so
                                    // that object is delivered and later gets the shuffle-list
                                    // chart items appended.
                                    result.setTotalItemCount(songs.getTotalItemCount());
                                    result.setRingBackToneDTOS(songs.getRingBackToneDTOS());
                                    result.setChartItemDTO(songs.getChartItemDTO());
                                    if (shuffleList.size() > 0)
                                        buildChartItems(shuffleList, result);
                                    else
                                        deliverResult(PurchasedSongsFetcher.this, result);
                                } else {
                                    // A null batch result clears the shared purchased list and
                                    // passes the response's error body, or null, to onErrorBody.
                                    AppUtils.setPurchasedSongs(null);
                                    try {
                                        final ResponseBody responseBody = response.errorBody();
                                        onErrorBody(responseBody != null ? responseBody.string() : null);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onError(ErrorResponse error) {
                                AppUtils.setPurchasedSongs(null);
                                callback.onError(error);
                            }
                        }).finish();
                    } else {
                        if (shuffleList.size() > 0) {
                            buildChartItems(shuffleList, null);
                        } else {
                            // An empty purchase list is reported as an error. With null input Gson
                            // yields null, setApiKey then throws, and the catch turns that into an
                            // exception error response.
                            onErrorBody(null);
                        }
                    }
                } else {
                    // For a non-success status the shared list is cleared before parsing. If
                    // reading the error body throws an IOException, that exception is reported
                    // instead.
                    AppUtils.setPurchasedSongs(null);
                    try {
                        final ResponseBody responseBody = response.errorBody();
                        onErrorBody(responseBody.string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onError(PurchasedSongsFetcher.this.toExceptionErrorResponse(e));
                    }
                }
            }

            @Override
            public void onFailure(Call<PurchasedAssetList> call, Throwable t) {
                t.getMessage();
                String tag = LOG.tag;
                AppUtils.setPurchasedSongs(null);
                // The failure message is parsed like an error body; text that is not an
                // ErrorResponse ends in onErrorBody's catch and is reported as an exception error.
                onErrorBody(t.getMessage());
            }
        });
    }

    /**
     * status is sent only when not null. max and offset are always put, even when null, and
     * store_id carries getBaseUrl(). The token is read fresh on each build, so a retry uses the
     * refreshed one.
     */
    public void prepareCall() {
        IHttpBaseAPIService api = getService();
        call = api.getListOfPurchasedRBTs(getEndpointPath(), new HashMap<String, String>() {{
            put("store_id", getBaseUrl());
            put("cred.token", AppUtils.getAuthToken());
            if (status != null) {
                put("status", status);
            }
            put("max", max);
            put("offset", offset);
        }});
    }

    @Override
    public void cancel() {
        // Only the purchased-list call is cancelled; batch and lookup requests already started
        // from its response are not touched.
        if (call != null) {
            try {
                call.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * No refresh starts once attempts reaches 3; the given callback then gets onError, which
     * reports the original expiry error.
     */
    public void refreshToken(final Callback2<String> callback) {
        if (attempts < 3) {
            attempts++;
            ApiRequests.fetchString(callback);
        } else {
            callback.onError(toExceptionErrorResponse(new IllegalStateException("Retry limit reached")));
        }
    }

    /**
     * Parses the JSON into an ErrorResponse, tagged with GET_PLAYRULE_API here as well. On an
     * expired token, a successful refresh reruns prepareCall and finish with the same callback,
     * and a refused one reports the expiry error. Other codes, parse failures and null results all
     * reach callback.onError.
     */
    public void onErrorBody(String errorResponseString) {
        try {
            final ErrorResponse errorResponse = new Gson().fromJson(errorResponseString, new TypeToken<ErrorResponse>() {
            }.getType());
            errorResponse.setApiKey(ApiKey.GET_PLAYRULE_API);

            if (errorResponse.getCode() == ErrorCode.authentication_token_expired) {
                refreshToken(new Callback2<String>() {
                    @Override
                    public void onSuccess(String result) {
                        prepareCall();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse error) {
                        if (callback != null) {
                            callback.onError(errorResponse);
                        }
                    }
                });
            } else {
                callback.onError(errorResponse);
            }
        } catch (Exception e) {
            callback.onError(PurchasedSongsFetcher.this.toExceptionErrorResponse(e));
        }
    }

    public static void fetchChartItems(PurchasedSongsFetcher fetcher, List<RingBackToneDTO> shuffleList, ListOfPurchasedSongsResponseDTO response) {
        fetcher.buildChartItems(shuffleList, response);
    }

    /**
     * Stores the result on the fetcher and in AppUtils before notifying, so both hold the same
     * object when the callback runs.
     */
    public static void deliverResult(PurchasedSongsFetcher fetcher, ListOfPurchasedSongsResponseDTO result) {
        fetcher.result = result;
        AppUtils.setPurchasedSongs(fetcher.result);
        if (fetcher.callback != null) {
            fetcher.callback.onSuccess(fetcher.result);
        }
    }

    // Each shuffle list is looked up on its own and added as a chart item
    public final void buildChartItems(final List<RingBackToneDTO> shuffleList, ListOfPurchasedSongsResponseDTO result) {
        // Shared counter in a one-element array, so the anonymous callbacks can change it.
        // Successful and failed lookups both raise it.
        final int[] count = {0};
        if (result == null) {
            // With no song result, chart items go into a fresh object. An existing chart-item list
            // from the batch is appended to rather than replaced.
            result = new ListOfPurchasedSongsResponseDTO();
        }
        if (result.getChartItemDTO() == null) {
            result.setChartItemDTO(new ArrayList<ChartItemDTO>());
        }
        for (final RingBackToneDTO shuffle : shuffleList) {
            // A final copy is needed because the parameter may be reassigned above, and the
            // callbacks can only capture a final variable.
            final ListOfPurchasedSongsResponseDTO target = result;
            UdpDetailTask udpDetailTask = new UdpDetailTask(shuffle.getId(), new Callback2<UdpDetailDTO>() {
                @Override
                public void onSuccess(UdpDetailDTO result2) {
                    // Chart items are appended in completion order, not list order. Delivery
                    // happens only once every lookup has finished, for example on the third
                    // of three.
                    count[0] = count[0] + 1;
                    ChartItemDTO item = new ChartItemDTO();
                    item.setId(result2.getId());
                    item.setType(result2.getType());
                    item.setCaption(result2.getName());
                    item.setPrimaryImage(result2.getExtraInfo());
                    item.setRingBackToneDTOS(shuffle.getItems());
                    item.setPlayRuleDTO(shuffle.getPlayRuleDTO());
                    target.getChartItemDTO().add(item);
                    if (count[0] == shuffleList.size()) {
                        deliverResult(PurchasedSongsFetcher.this, target);
                    }
                }

                @Override
                public void onError(ErrorResponse error) {
                    // A failed lookup is counted too, so the result is delivered once, after every
                    // lookup has finished, with the chart items that succeeded.
                    count[0] = count[0] + 1;
                    if (count[0] == shuffleList.size()) {
                        deliverResult(PurchasedSongsFetcher.this, target);
                    }
                }
            });
            // Lookups are started one per shuffle list inside the loop, without waiting for
            // earlier ones.
            udpDetailTask.finish();
        }
    }
}
