/*
 * Fetches the user's play rules, sorts each rule's asset into ring-back items or shuffle lists,
 * and reports a ListOfSongsResponseDTO to the callback given to the constructor. The constructor
 * builds the Retrofit call and finish enqueues it. The response path then branches on
 * withChartItems: without it, the bare items are returned and their ids recorded; with it, song
 * details come from RingBackBatchRequest and each shuffle list from its own lookup in
 * buildChartItems. Every error goes through onErrorBody, which on an expired token refreshes it,
 * rebuilds the call and runs finish again. Delivered results and cleared lists are mirrored into
 * AppUtils's shared song list.
 */
package app.api;

import static com.vallevel.baseline.http.retrofit_io.APIRequestParameters.EMode.RBTSTATION;
import static com.vallevel.baseline.http.retrofit_io.APIRequestParameters.EMode.RINGBACK;
import static com.vallevel.baseline.http.retrofit_io.APIRequestParameters.EMode.SHUFFLE_LIST;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.ListOfPlayRulesDTO;
import com.vallevel.baseline.http.api_action.dtos.ListOfSongsResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.PlayRuleDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.udp.UdpDetailDTO;
import com.vallevel.baseline.http.api_action.errormodule.ApiKey;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.CallingParty;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ComboApiAssetDto;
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

public class PlayRulesFetcher extends BaseApiRequest {

    public static final EncryptedValue LOG = new EncryptedValue(PlayRulesFetcher.class.getSimpleName());

    /**
     * Counts token refreshes started by refreshToken. It is never reset, so the limit of three
     * covers this instance's whole life, across all retries.
     */
    public int attempts = 0;

    /**
     * Read in onResponse: true fetches song details and expands shuffle lists, false returns only
     * the items built from the play rules.
     */
    public boolean withChartItems;
    public Callback2<ListOfSongsResponseDTO> callback;
    public Call<ListOfPlayRulesDTO> call;

    public List<CallingParty> callingParties;
    /**
     * Holds the raw body of the last successful response. callingParties next to it gets one entry
     * per play rule, in response order.
     */
    public ListOfPlayRulesDTO purchasedPlayRules;
    public ListOfSongsResponseDTO result;

    public PlayRulesFetcher(boolean withChartItems, Callback2<ListOfSongsResponseDTO> callback) {
        this.withChartItems = withChartItems;
        this.callback = callback;
        // Starts as an empty response so the path without details has an object to fill;
        // deliverResult later replaces it with the object it delivers.
        result = new ListOfSongsResponseDTO();
        // The call is built here so finish can enqueue it straight away; a retry after a token
        // refresh builds a fresh one through prepareCall.
        prepareCall();
    }

    @Override
    public void finish() {
        call.enqueue(new Callback<ListOfPlayRulesDTO>() {
            @Override
            public void onResponse(Call<ListOfPlayRulesDTO> call, final Response<ListOfPlayRulesDTO> response) {
                String tag = LOG.tag;

                if (response.isSuccessful()) {
                    final List<RingBackToneDTO> items = new ArrayList<>();
                    final List<RingBackToneDTO> shuffleList = new ArrayList<>();
                    final List<PlayRuleDTO> playRuleList = response.body().getPlayrules();
                    callingParties = new ArrayList<>();
                    purchasedPlayRules = response.body();
                    // Each play rule yields exactly one item carrying the asset id, the rule and
                    // its subtype. Station and plain ring-back assets go to items and shuffle
                    // lists to shuffleList; any type matching neither, compared without regard to
                    // letter case, is stored as RINGBACK.
                    for (PlayRuleDTO playRule : playRuleList) {
                        ComboApiAssetDto comboApiAssetDto = playRule.getAsset();
                        callingParties.add(playRule.getCallingparty());
                        RingBackToneDTO item = new RingBackToneDTO();
                        item.setId(comboApiAssetDto.getId());
                        item.setPlayRuleDTO(playRule);
                        item.setSubType(playRule.getSubtype());
                        if (comboApiAssetDto.getType().equalsIgnoreCase(RBTSTATION.value())) {
                            item.setType(RBTSTATION.value());
                            items.add(item);
                        } else if (comboApiAssetDto.getType().equalsIgnoreCase(SHUFFLE_LIST.value())) {
                            item.setType(SHUFFLE_LIST.value());
                            shuffleList.add(item);
                        } else {
                            item.setType(RINGBACK.value());
                            items.add(item);
                        }
                    }
                    if (!withChartItems) {
                        // Only the song ids are kept; no details are fetched
                        if (items.size() > 0) {
                            // pendingSongIds is replaced only when there are items; with none,
                            // whatever list it held before is left as it was.
                            AppUtils.pendingSongIds = new ArrayList<>();
                            for (RingBackToneDTO song : items) {
                                AppUtils.pendingSongIds.add(song.getId());
                            }
                        }
                        // These items carry only id, type, subtype and play rule, and on this path
                        // the result is not passed to AppUtils.setSongList.
                        result.setRingBackToneDTOS(items);
                        callback.onSuccess(result);
                    } else {
                        if (items.size() > 0) {
                            // Song details for all non-shuffle items are fetched in one batch.
                            // Shuffle lists are expanded afterwards, so their chart items are
                            // added to the same songs object.
                            new RingBackBatchRequest(items, new Callback2<ListOfSongsResponseDTO>() {
                                @Override
                                public void onSuccess(ListOfSongsResponseDTO songs) {
                                    // A null batch result clears the shared song list and hands
                                    // the error body of the response, or null, to onErrorBody.
                                    if (songs != null) {
                                        if (shuffleList.size() > 0)
                                            buildChartItems(shuffleList, songs);
                                        else
                                            deliverResult(PlayRulesFetcher.this, songs);
                                    } else {
                                        AppUtils.setSongList(null);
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
                                    AppUtils.setSongList(null);
                                    callback.onError(error);
                                }
                            }).finish();
                        } else {
                            // With no ring-back items, shuffle lists start from a fresh result;
                            // with neither kind, success is reported with a null result.
                            if (shuffleList.size() > 0) {
                                buildChartItems(shuffleList, null);
                            } else {
                                callback.onSuccess(null);
                            }
                        }
                    }
                } else {
                    // For a non-success status the shared list is cleared before the error body is
                    // parsed. If reading the body throws an IOException, that exception is what
                    // gets reported.
                    AppUtils.setSongList(null);
                    try {
                        final ResponseBody responseBody = response.errorBody();
                        onErrorBody(responseBody.string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onError(PlayRulesFetcher.this.toExceptionErrorResponse(e));
                    }
                }
            }

            @Override
            public void onFailure(Call<ListOfPlayRulesDTO> call, Throwable t) {
                t.getMessage();
                String tag = LOG.tag;
                AppUtils.setSongList(null);
                // The failure message goes through the same parser as an error body; a message
                // that does not parse as an ErrorResponse ends in the catch of onErrorBody and is
                // reported as an exception error.
                onErrorBody(t.getMessage());
            }
        });
    }

    /**
     * A Retrofit Call can be executed only once, so this runs again before every retry. It also
     * reads the current auth token, which picks up a refreshed one, and sends getBaseUrl() as
     * store_id.
     */
    public void prepareCall() {
        IHttpBaseAPIService api = getService();
        call = api.getPlayrules(getEndpointPath(), new HashMap<String, String>() {{
            put("store_id", getBaseUrl());
            put("cred.token", AppUtils.getAuthToken());
        }});
    }

    @Override
    public void cancel() {
        // Only the play-rules call is cancelled here; the batch and lookup requests started from
        // its response are not touched.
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
     * Parses the JSON into an ErrorResponse tagged GET_PLAYRULE_API. An expired token leads to
     * refreshToken, and a successful refresh rebuilds and re-enqueues the whole request with the
     * same callback. Any other code goes straight to callback.onError. A parse failure, or a null
     * parse result that makes setApiKey throw, is caught and reported as an exception error.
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
            callback.onError(PlayRulesFetcher.this.toExceptionErrorResponse(e));
        }
    }

    public static void fetchChartItems(PlayRulesFetcher fetcher, List<RingBackToneDTO> shuffleList, ListOfSongsResponseDTO response) {
        fetcher.buildChartItems(shuffleList, response);
    }

    /**
     * Stores the delivered object both as this fetcher's result and in AppUtils before notifying,
     * so code that later reads AppUtils sees the same object the callback received.
     */
    public static void deliverResult(PlayRulesFetcher fetcher, ListOfSongsResponseDTO result) {
        fetcher.result = result;
        AppUtils.setSongList(fetcher.result);
        if (fetcher.callback != null) {
            fetcher.callback.onSuccess(fetcher.result);
        }
    }

    // Each shuffle list is looked up on its own and added as a chart item
    public final void buildChartItems(final List<RingBackToneDTO> shuffleList, ListOfSongsResponseDTO result) {
        // A one-element array lets the anonymous callbacks share and change one counter. It counts
        // finished lookups, both successful and failed.
        final int[] count = {0};
        if (result == null) {
            // Without a song result, chart items go into a fresh object. A chart-item list that
            // already exists is appended to, not replaced.
            result = new ListOfSongsResponseDTO();
        }
        if (result.getChartItemDTO() == null) {
            result.setChartItemDTO(new ArrayList<ChartItemDTO>());
        }
        for (final RingBackToneDTO shuffle : shuffleList) {
            // A final copy is needed because the parameter may have been reassigned above, and the
            // callbacks can only capture final variables.
            final ListOfSongsResponseDTO target = result;
            UdpDetailTask udpDetailTask = new UdpDetailTask(shuffle.getId(), new Callback2<UdpDetailDTO>() {
                @Override
                public void onSuccess(UdpDetailDTO result2) {
                    // Chart items are appended in completion order. Delivery waits until every
                    // lookup has finished, for example the second of two.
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
                        deliverResult(PlayRulesFetcher.this, target);
                    }
                }

                @Override
                public void onError(ErrorResponse error) {
                    // A failed lookup is counted too, so the result is delivered once, after every
                    // lookup has finished, with the chart items that succeeded.
                    count[0] = count[0] + 1;
                    if (count[0] == shuffleList.size()) {
                        deliverResult(PlayRulesFetcher.this, target);
                    }
                }
            });
            // Each lookup is started inside the loop without waiting for the one before it.
            udpDetailTask.finish();
        }
    }
}
