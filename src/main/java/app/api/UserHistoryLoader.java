/*
 * Loads a page of the user's ringback history and turns it into a ListOfSongsResponseDTO for
 * songListCallback. finish sorts the returned songs into two groups: ordinary tones, resolved
 * together through RingBackBatchRequest, and shuffle lists, each looked up by its own
 * UdpDetailTask in fillChartItems. deliverResult then copies the paging counts from the history
 * reply. The constructor does not build the call, so createCall must run before finish, and it
 * reads pageSize and offset at that point. An expired-token error leads to a fetch through
 * ApiRequests and a rebuilt, resent call, capped by retryCount.
 */
package app.api;

import app.api.batch.RingBackBatchRequest;
import app.callback.Callback2;
import app.client.ApiRequests;
import app.crypto2.EncryptedValue;
import app.image.circle.AppUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.ListOfSongsResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.SongListUserHistoryDto;
import com.vallevel.baseline.http.api_action.dtos.UserHistoryResultsDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.AppConfigDataManipulator;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.UserRbtHistoryDTO;
import com.vallevel.baseline.http.api_action.dtos.udp.UdpDetailDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.EMode;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserHistoryLoader extends BaseApiRequest {
    public static final EncryptedValue LOG = new EncryptedValue(UserHistoryLoader.class.getSimpleName());
    /**
     * Zero means unset: createCall sends 10 in its place.
     */
    public int pageSize;
    public int offset;
    public Callback2<ListOfSongsResponseDTO> songListCallback;
    /**
     * Read only in the refresh-failure path of handleErrorBody, where it is notified in addition
     * to songListCallback.
     */
    public Callback2<UserHistoryResultsDTO> resultCallback;
    public Call<UserHistoryResultsDTO> call;
    public int retryCount = 0;

    public UserHistoryLoader(Callback2<ListOfSongsResponseDTO> callback) {
        this.songListCallback = callback;
    }

    public void createCall() {
        IHttpBaseAPIService apiService = getService();
        String path = getEndpointPath();
        Map<String, String> params = new HashMap<>();
        UserRbtHistoryDTO getParameters = AppConfigDataManipulator.getUserHistoryParams();
        params.put("store_id", getBaseUrl());
        params.put("cred.token", AppUtils.getAuthToken());
        params.put("offset",String.valueOf(offset));
        int pSize = pageSize;
        if (pSize==0){
            pSize = 10;
        }
        params.put("size",String.valueOf(pSize));
        // The status, type and subtype filters come from app config and are sent only when that
        // config exists.
        if (getParameters != null) {
            params.put("status", getParameters.getGetParameters().getUser_status());
            params.put("type", getParameters.getGetParameters().getContent_type());
            params.put("subtype", getParameters.getGetParameters().getContent_subtype());
        }
        // The call captures the token, offset and size as they are now. Later changes to pageSize
        // or offset take effect only after another createCall.
        call = apiService.getUserHistory(path,params);
    }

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
        // Raised before each send; retryAfterRefresh refuses a new fetch once it reaches 3.
        retryCount++;
        call.enqueue(new Callback<UserHistoryResultsDTO>() {
            @Override
            public void onResponse(Call<UserHistoryResultsDTO> call, Response<UserHistoryResultsDTO> response) {
                if (response.isSuccessful()) {
                    List<RingBackToneDTO> list = new ArrayList<>();
                    List<RingBackToneDTO> shuffleList = new ArrayList<>();
                    UserHistoryResultsDTO resultsDTO = response.body();
                    // Each entry becomes a bare RingBackToneDTO with id, subtype and a normalized
                    // type. RBTSTATION entries and any other type (stored as RINGBACK) go to list,
                    // and SHUFFLE_LIST entries go to shuffleList. For example, two songs, a
                    // station and a shuffle list give a list of three and a shuffleList of one.
                    for (SongListUserHistoryDto songListUserHistoryDto : response.body().getSongList()) {
                        RingBackToneDTO ringBackToneDTO = new RingBackToneDTO();
                        ringBackToneDTO.setId(songListUserHistoryDto.getId());
                        ringBackToneDTO.setSubType(songListUserHistoryDto.getSubType());
                        if(songListUserHistoryDto.getType().equalsIgnoreCase(EMode.RBTSTATION.value())){
                            ringBackToneDTO.setType(EMode.RBTSTATION.value());
                            list.add(ringBackToneDTO);
                        } else if(songListUserHistoryDto.getType().equalsIgnoreCase(EMode.SHUFFLE_LIST.value())){
                            ringBackToneDTO.setType(EMode.SHUFFLE_LIST.value());
                            shuffleList.add(ringBackToneDTO);
                        } else{
                            ringBackToneDTO.setType(EMode.RINGBACK.value());
                            list.add(ringBackToneDTO);
                        }
                    }
                    // There are three outcomes. If tones are present, the batch lookup runs first
                    // and shuffle lists are then appended to its result. If there are only shuffle
                    // lists, fillChartItems starts from an empty response. If there is nothing,
                    // songListCallback gets null.
                    if(list.size()>0){
                        RingBackBatchRequest batchRequest = new RingBackBatchRequest(list, new Callback2<ListOfSongsResponseDTO>() {
                            @Override
                            public void onSuccess(ListOfSongsResponseDTO result) {
                                if(result!=null) {
                                    if((shuffleList.size()>0)){
                                        // Shuffle lists are added as chart items to the batch
                                        // result, so delivery also waits for the UDP lookups.
                                        fillChartItems(resultsDTO, shuffleList, result);
                                    }else{
                                        deliverResult(resultsDTO, result);
                                    }
                                }
                            }

                            @Override
                            public void onError(ErrorResponse error) {
                                songListCallback.onError(error);
                            }
                        });
                        batchRequest.finish();
                    }else if(shuffleList.size()>0){
                        fillChartItems(resultsDTO, shuffleList, null);
                    }else{
                        songListCallback.onSuccess((ListOfSongsResponseDTO)null);
                    }
                } else {
                    try {
                        handleErrorBody(response.errorBody().string());
                    }catch (IOException e){
                        e.printStackTrace();
                        // Passing null makes Gson return null, so reading the code in
                        // handleErrorBody throws, and its catch reports the failure through
                        // toErrorResponse.
                        handleErrorBody(null);
                    }
                }
            }

            @Override
            public void onFailure(Call<UserHistoryResultsDTO> call, Throwable t) {
                songListCallback.onError(toErrorResponse(t));
            }
        });
    }

    /**
     * Starts one UdpDetailTask per shuffle list and delivers once the last one has answered. count
     * is a one-element array so the anonymous callbacks can change it. Successes and errors both
     * raise it, and delivery happens when it equals shuffleList.size(). For example, three lists
     * with one failure count 1, 2, 3 and then deliver two chart items. Items are appended in
     * completion order, not list order. Both callers pass a non-empty shuffleList, so the equality
     * is reached.
     */
    private void fillChartItems(UserHistoryResultsDTO resultDto, List<RingBackToneDTO> shuffleList, ListOfSongsResponseDTO dto) {
        final int [] count = {0};
        // A null dto means no batch ran, so an empty response and chart item list are created for
        // the lookups to add to.
        if(dto==null)
            dto = new ListOfSongsResponseDTO();
        if(dto.getChartItemDTO()==null)
            dto.setChartItemDTO(new ArrayList<>());
        // Copied to an effectively final local so the anonymous callbacks can capture it.
        ListOfSongsResponseDTO rbtDTO = dto;
        for(RingBackToneDTO toneDTO : shuffleList){
            UdpDetailTask udpDetailTask = new UdpDetailTask(toneDTO.getId(), new Callback2<UdpDetailDTO>() {
                @Override
                public void onSuccess(UdpDetailDTO result) {
                    count[0]++;
                    ChartItemDTO itemDTO = new ChartItemDTO();
                    itemDTO.setId(result.getId());
                    itemDTO.setType(result.getType());
                    itemDTO.setCaption(result.getName());
                    // The UDP detail's extra info is used as the chart item's primary image.
                    itemDTO.setPrimaryImage(result.getExtraInfo());
                    rbtDTO.getChartItemDTO().add(itemDTO);
                    if(count[0]==shuffleList.size()){
                        deliverResult(resultDto, rbtDTO);
                    }
                }

                // A failed lookup is counted, and the items collected are delivered once every lookup has finished.
                @Override
                public void onError(ErrorResponse error) {
                    count[0]++;
                    if(count[0]==shuffleList.size()){
                        deliverResult(resultDto, rbtDTO);
                    }
                }
            });
            udpDetailTask.finish();
        }
    }

    /**
     * Allows a new fetch while fewer than three sends have happened. Beyond that, the given
     * callback gets an IOException-based error instead.
     */
    public void retryAfterRefresh(Callback2<String> callback){
        if(retryCount<3)
            ApiRequests.fetchString(callback);
        else
            callback.onError(toErrorResponse(new IOException("Token refresh limit reached")));
    }

    public void handleErrorBody(String s) {
        try {
            ErrorResponse errorResponse = new Gson().fromJson(s, new TypeToken<ErrorResponse>() {
            }.getType());
            // On an expired token, the call is rebuilt with the current token and sent again. If
            // the fetch fails or three sends have happened, the original error goes to
            // resultCallback when it is set, and to songListCallback.
            if (errorResponse.getCode() == ErrorCode.authentication_token_expired) {
                retryAfterRefresh(new Callback2<String>() {
                    @Override
                    public void onSuccess(String result) {
                        createCall();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse error) {
                        if(resultCallback!=null){
                            resultCallback.onError(errorResponse);
                        }
                        songListCallback.onError(errorResponse);
                    }
                });
            } else {
                songListCallback.onError(errorResponse);
            }

        } catch (Exception e) {
            songListCallback.onError(toErrorResponse(e));
        }
    }

    /**
     * Copies offset, total count and item count from the history reply, parsing each with
     * Integer.parseInt; for example, "20" becomes 20, and a non-numeric value throws
     * NumberFormatException. Nothing is sent when songListCallback is null, and a null history
     * reply yields onSuccess(null).
     */
    private void deliverResult(UserHistoryResultsDTO results, ListOfSongsResponseDTO result) {
        if (songListCallback != null) {
            if (results != null) {
                result.setOffset(Integer.parseInt(results.getOffset()));
                result.setTotalItemCount(Integer.parseInt(results.getTotalItemCount()));
                result.setSize(Integer.parseInt(results.getItemCount()));
                songListCallback.onSuccess(result);
            } else {
                songListCallback.onSuccess(null);
            }
        }
    }
}
