/*
 * Builds one batched HTTP call that fetches the details of many ring-back tones at once, and turns
 * the reply into a ListOfSongsResponseDTO for the listener. buildBatchItems emits one GET item per
 * tone. At the same position it stores that tone's play rule, asset and record RT, which the
 * server reply does not carry. finish() enqueues batchCall. toSongsResponse then walks the reply
 * by position and reattaches the stored values, splitting items into ring-back tones and station
 * chart items. Error bodies and transport failures reach the listener as ErrorResponse objects.
 */
package app.api.batch;

import android.net.Uri;

import api.request.base.AbstractApiRequest;
import app.callback.Callback2;
import app.crypto2.EncryptedValue;
import app.tasks.ContentTypeMapper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.vallevel.baseline.http.api_action.dtos.AssetDTO;
import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.ListOfSongsResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.PlayRuleDTO;
import com.vallevel.baseline.http.api_action.dtos.RecordRTDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.api_action.storeapis.batchrequest.BatchItemResponseDTO;
import com.vallevel.baseline.http.api_action.storeapis.batchrequest.BatchRequestItemDTO;
import com.vallevel.baseline.http.api_action.storeapis.batchrequest.ListOfRequestBatchItemsDTO;
import com.vallevel.baseline.http.api_action.storeapis.batchrequest.ListOfResponseBatchItemsDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RingBackBatchRequest extends BatchRequest {

    public static final EncryptedValue LOG = new EncryptedValue(RingBackBatchRequest.class.getSimpleName());

    /**
     * Source tones; each one becomes exactly one batch item, and a null list yields an empty batch
     * with nothing stored.
     */
    public List<RingBackToneDTO> ringBackTones;
    public Callback2<ListOfSongsResponseDTO> listener;

    /**
     * we're storing these to combine later, when we parse the response
     **/
    public List<PlayRuleDTO> playRules;
    public List<AssetDTO> assets;
    public List<RecordRTDTO> recordRts;

    public RingBackBatchRequest(List<RingBackToneDTO> dto, Callback2<ListOfSongsResponseDTO> listener) {
        this.ringBackTones = dto;
        this.listener = listener;
        playRules = new ArrayList<>();
        assets = new ArrayList<>();
        recordRts = new ArrayList<>();
        createCall();

    }


    @Override
    public void cancel() {

        if (batchCall != null) {
            try {
                batchCall.cancel();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void finish() {
        // Only a 2xx status counts as success, and its body is converted by toSongsResponse. Any
        // other status passes the raw error text to handleError; failing to read that text, or a
        // transport failure, is wrapped by toErrorResponse instead.
        batchCall.enqueue(new Callback<ListOfResponseBatchItemsDTO>() {
            @Override
            public void onResponse(Call<ListOfResponseBatchItemsDTO> call, Response<ListOfResponseBatchItemsDTO> response) {

                if (response.isSuccessful()) {

                    // listener is null-checked on every path.
                    if (listener != null)
                        listener.onSuccess(toSongsResponse(response.body()));
                } else {
                    try {
                        handleError(response.errorBody().string());
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                        if (listener != null) listener.onError(toErrorResponse(ioException));
                    }
                }
            }

            @Override
            public void onFailure(Call<ListOfResponseBatchItemsDTO> call, Throwable t) {
                if (listener != null) listener.onError(toErrorResponse(t));
            }
        });
    }

    @Override
    public ListOfRequestBatchItemsDTO buildBatchItems() {

        ListOfRequestBatchItemsDTO batchRequest = new ListOfRequestBatchItemsDTO();
        // Raised before use, so the batch item ids come out as "1", "2", "3" … in list order.
        int i = 0;

        if (ringBackTones != null) {
            for (RingBackToneDTO ringBackTone : ringBackTones) {
                i++;

                List<BatchRequestItemDTO> requestedItems = batchRequest.batch_items;

                String linkType = null;
                // A case-insensitive match on the REALTONE mode value is what adds the extra
                // linkType query parameter further down.
                if (ringBackTone.getType().equalsIgnoreCase(APIRequestParameters.EMode.REALTONE.value())) {
                    linkType = "REALTONE";
                }
                // Base URL, then content/<content type>/<tone id>, then four separate mode= pairs
                // in the order ALBUM, TRACK, BUNDLE, PLAYLIST.
                Uri.Builder ringbackUri = Uri
                        .parse(new AbstractApiRequest().buildUrl())
                        .buildUpon()
                        .appendPath("content")
                        .appendPath(ContentTypeMapper.getContentType(ringBackTone).value())
                        .appendPath(ringBackTone.getId())
                        .appendQueryParameter("mode", APIRequestParameters.EMode.ALBUM.toString())
                        .appendQueryParameter("mode", APIRequestParameters.EMode.TRACK.toString())
                        .appendQueryParameter("mode", APIRequestParameters.EMode.BUNDLE.toString())
                        .appendQueryParameter("mode", APIRequestParameters.EMode.PLAYLIST.toString());

                String assembledURL = ringbackUri.build().toString();

                // For a real tone the whole URL is rebuilt with linkType=REALTONE after the mode
                // pairs and replaces the first one. For example, a real tone in third place
                // becomes item id "3" whose URL ends in &linkType=REALTONE.
                if (linkType != null) {

                    ringbackUri = Uri
                            .parse(new AbstractApiRequest().buildUrl())
                            .buildUpon()
                            .appendPath("content")
                            .appendPath(ContentTypeMapper.getContentType(ringBackTone).value())
                            .appendPath(ringBackTone.getId())
                            .appendQueryParameter("mode", APIRequestParameters.EMode.ALBUM.toString())
                            .appendQueryParameter("mode", APIRequestParameters.EMode.TRACK.toString())
                            .appendQueryParameter("mode", APIRequestParameters.EMode.BUNDLE.toString())
                            .appendQueryParameter("mode", APIRequestParameters.EMode.PLAYLIST.toString())
                            .appendQueryParameter("linkType", linkType);

                    assembledURL = ringbackUri.build().toString();

                }

                // Each item is a plain GET on the assembled URL, keyed by the running counter.
                BatchRequestItemDTO batchItem = new BatchRequestItemDTO();
                batchItem.id = String.valueOf(i);
                batchItem.url = assembledURL;
                batchItem.method = "GET";
                requestedItems.add(batchItem);

                /**
                 * Store the Playrule/Asset/RecordRT values for this call for later
                 **/

                playRules.add(ringBackTone.getPlayRuleDTO());
                // All three lists get one entry per tone, even when the value is null, so index k
                // in each list always matches batch item id k+1.
                recordRts.add(ringBackTone.getRecordRTDTO());
                assets.add(ringBackTone.getAssetDTO());

            }
        }
        return batchRequest;
    }

    /**
     * Pairs response item i with the values stored at index i. It therefore relies on
     * buildBatchItems having run on this instance and on the reply listing items in request order.
     */
    public final ListOfSongsResponseDTO toSongsResponse(ListOfResponseBatchItemsDTO batchResponse) {

        Gson jsonConverter = new Gson();
        ListOfSongsResponseDTO data = new ListOfSongsResponseDTO();
        List<RingBackToneDTO> ringBackToneDTOS = new ArrayList<>();
        List<ChartItemDTO> chartItemDTOS = new ArrayList<>();
        for (int i = 0; i < batchResponse.getBatch_items().size(); i++) {
            try {
                BatchItemResponseDTO item = (BatchItemResponseDTO) batchResponse.getBatch_items().get(i);
                // Only items with code "200" are parsed. The rest are left out of both result
                // lists but still counted in the total.
                if (item.code.equals("200")) {
                    RingBackToneDTO ringBackToneDTO = jsonConverter.fromJson(item.body, RingBackToneDTO.class);

                    // A non-station item becomes a ring-back tone with its play rule, asset and
                    // record RT restored. A ringback-station item is parsed again as a
                    // ChartItemDTO and gets only the play rule back.
                    if (!ringBackToneDTO.getType().equalsIgnoreCase
                            (APIRequestParameters.EMode.RINGBACK_STATION.value())) {

                        ringBackToneDTO.setPlayRuleDTO(playRules.get(i));
                        ringBackToneDTO.setAssetDTO(assets.get(i));
                        ringBackToneDTO.setRecordRTDTO(recordRts.get(i));


                        ringBackToneDTOS.add(ringBackToneDTO);
                    } else {

                        ChartItemDTO chartItemDTO = jsonConverter.fromJson(item.body, ChartItemDTO.class);
                        chartItemDTO.setPlayRuleDTO(playRules.get(i));
                        chartItemDTOS.add(chartItemDTO);

                    }
                }
            } catch (Exception e) {
                // items that cannot be parsed are skipped
            }
        }

        // The total is the number of items returned, not the number kept. For example, three items
        // with one "404" give a total of 3 but only two entries across both lists.
        data.setTotalItemCount(batchResponse.getBatch_items().size());
        data.setRingBackToneDTOS(ringBackToneDTOS);
        data.setChartItemDTO(chartItemDTOS);

        return data;

    }

    /**
     * Does nothing when there is no listener. Otherwise the error text is parsed as JSON into an
     * ErrorResponse; if parsing throws, that exception is wrapped by toErrorResponse and reported
     * instead.
     */
    public void handleError(String string) {
        if (listener == null) return;
        try {
            ErrorResponse errorResponse = (ErrorResponse) new Gson().fromJson(string, new TypeToken<ErrorResponse>() {
            }.getType());
            listener.onError(errorResponse);

        } catch (Exception e) {
            listener.onError(toErrorResponse(e));
        }
    }
}
