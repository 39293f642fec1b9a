/*
 * Deletes one purchased item, identified by song id and item type, on the server and then removes
 * it from the purchase cache held in AppUtils. On success the id is searched first among the
 * ring-back tones and then among the chart items. The first match in each list is dropped from
 * that list and from purchasedSongIds, and the cache is set to null when nothing is left. Errors
 * follow the same path as the other delete requests: parse the body, refresh the token on expiry
 * and resend, or report a converted error.
 */
package app.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.ListOfPurchasedSongsResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.errormodule.ApiKey;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import app.callback.Callback2;
import app.client.ApiRequests;
import app.crypto2.EncryptedValue;
import app.image.circle.AppUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeletePurchasedSongRequest extends BaseApiRequest {

    public static final EncryptedValue LOG = new EncryptedValue(DeletePurchasedSongRequest.class.getSimpleName());

    public String songId;
    public String itemType;
    public Callback2<String> callback;
    /**
     * Raised by finish before each send; refreshToken allows a token fetch only while it is below
     * 3.
     */
    public int retryCount = 0;
    public Call<Void> call;

    public DeletePurchasedSongRequest(String songId, String itemType, Callback2<String> callback) {
        this.songId = songId;
        this.itemType = itemType;

        this.callback = callback;
        createCall();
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
        retryCount += 1;
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {

                    if (callback != null) {
                        String x = songId;
                        ListOfPurchasedSongsResponseDTO purchasedSongList = AppUtils.purchasedSongList;
                        // With no cached list, nothing is pruned and only the callback runs.
                        if (purchasedSongList != null) {
                            // Number of purchased items left after removing the deleted one
                            int count = 0;

                            // The count starts at the full ring-back list size, and the loop
                            // subtracts one if it removes the match.
                            if (purchasedSongList.getRingBackToneDTOS() != null && AppUtils.purchasedSongList.getRingBackToneDTOS().size() > 0) {
                                count = AppUtils.purchasedSongList.getRingBackToneDTOS().size();
                                // Removing and then breaking at once stops the for-each from
                                // reading the list after it changed, which would throw
                                // ConcurrentModificationException for a standard java.util list.
                                for (RingBackToneDTO dto : AppUtils.purchasedSongList.getRingBackToneDTOS()) {
                                    try {
                                        if (dto.getId().equals(x)) {
                                            AppUtils.purchasedSongList.getRingBackToneDTOS().remove(dto);
                                            AppUtils.purchasedSongIds.remove(dto.getId());
                                            count -= 1;
                                            break;
                                        }
                                    }catch (NullPointerException e){
                                        e.printStackTrace();
                                    }
                                }
                            }


                            // Runs even after a ring-back match, so an id present in both lists is
                            // removed from each.
                            if (AppUtils.purchasedSongList.getChartItemDTO() != null && AppUtils.purchasedSongList.getChartItemDTO().size() > 0) {
                                count += AppUtils.purchasedSongList.getChartItemDTO().size();
                                for (ChartItemDTO dto : AppUtils.purchasedSongList.getChartItemDTO()) {
                                    try {
                                        // The id is turned into text so it can be compared with
                                        // the string songId, and the same text form is removed
                                        // from purchasedSongIds.
                                        if ((dto.getId() + "").equals(x)) {
                                            AppUtils.purchasedSongList.getChartItemDTO().remove(dto);
                                            AppUtils.purchasedSongIds.remove(String.valueOf(dto.getId()));
                                            count -= 1;
                                            break;
                                        }
                                    }catch (NullPointerException e){
                                        e.printStackTrace();
                                    }
                                }
                            }

                            // Example: two ring-back tones, one of them matching, and no chart
                            // items give 2 - 1 = 1, so the cache stays; a single matching tone and
                            // no chart items give 0, so the cache is dropped.
                            if (count == 0) {
                                AppUtils.purchasedSongList = null;
                            }

                        }

                        callback.onSuccess("success");
                    }
                } else {
                    if (response.errorBody() != null) {
                        try {
                            handleErrorResponse(response.errorBody().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                            callback.onError(toErrorResponse(e));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                if (callback != null) {
                    callback.onError(toErrorResponse(t));
                }
            }
        });
    }

    public void createCall() {
        IHttpBaseAPIService endpoint = getService();
        String path = getEndpointPath();
        String songid = songId;
        Map<String, String> params = new HashMap<>();
        params.put("cred.token", AppUtils.getAuthToken());
        params.put("store_id", getBaseUrl());
        // Besides the token and store id, the item type is sent with the request.
        params.put("itemType", itemType);

        call = endpoint.deleteSongFromPurchasedRBTList(path, songid, params);
    }

    // Fetches a fresh token, allowed only while fewer than three attempts were made
    public void refreshToken(final Callback2<String> callback) {
        // After three sends the refusal is reported only if a callback was passed in.
        if (retryCount < 3)
            ApiRequests.fetchString(callback);
        else if (callback != null)
            callback.onError(toErrorResponse(new IOException("Token refresh attempts exhausted")));
    }

    public void handleErrorResponse(String data) {

        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ErrorResponse>() {
            }.getType();

            final ErrorResponse errorResponse = gson.fromJson(data, type);
            errorResponse.setApiKey(ApiKey.DELETE_SONG_API);

            if (errorResponse.getCode() == ErrorCode.authentication_token_expired) {

                refreshToken(new Callback2<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // Rebuilds the call first, so the resend uses a new Call with the token
                        // read again.
                        createCall();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse error) {
                        if (callback != null) {
                            // The caller receives the original expired-token error, not the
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
