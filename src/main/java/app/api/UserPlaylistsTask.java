/*
 * Fetches a page of the user's defined playlists and delivers a ListOfUserDefinedPlaylistDTO to a
 * Callback2. Paging uses the optional maxResults and pageOffset strings, which are sent as max and
 * offset only when non-null. The constructor builds the call, finish() sends it, and cancel()
 * aborts it. An expired-token error leads to refreshSession, createCall and finish again, at most
 * three sends in total.
 */
package app.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.udp.ListOfUserDefinedPlaylistDTO;
import com.vallevel.baseline.http.api_action.errormodule.ApiKey;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.client.ApiRequests;
import app.callback.Callback2;
import app.image.circle.AppUtils;

public class UserPlaylistsTask extends BaseApiRequest {
    public String maxResults;
    public String pageOffset;

    /**
     * finish increments this before each send, and refreshSession compares it with three.
     */
    public int retryCount = 0;

    public Callback2<ListOfUserDefinedPlaylistDTO> callback;

    public Call call;

    public UserPlaylistsTask(String maxResults, String pageOffset, Callback2<ListOfUserDefinedPlaylistDTO> callback) {
        this.callback = callback;
        this.maxResults = maxResults;
        this.pageOffset = pageOffset;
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
        call.enqueue(new Callback<ListOfUserDefinedPlaylistDTO>() {
            @Override
            public void onResponse(Call<ListOfUserDefinedPlaylistDTO> call, Response<ListOfUserDefinedPlaylistDTO> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess(response.body());
                } else {
                    try {
                        handleErrorBody(response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onError(toExceptionErrorResponse(e));
                    }
                }
            }

            @Override
            public void onFailure(Call<ListOfUserDefinedPlaylistDTO> call, Throwable t) {

                if (callback != null) {
                    callback.onError(toErrorResponse(t));
                }
            }
        });
    }

    public void createCall() {
        IHttpBaseAPIService service = getService();
        String path = getEndpointPath();
        Map<String, String> queryParams = new HashMap<>();

        // A null limit or offset is left out of the query entirely rather than sent empty.
        if(maxResults != null){
            queryParams.put("max", maxResults);
        }
        if(pageOffset != null) {
            queryParams.put("offset", pageOffset);
        }

        queryParams.put("store_id", getBaseUrl());
        // The token is read when the call is built, so a call rebuilt after a refresh picks up the
        // token AppUtils holds at that moment.
        queryParams.put("cred.token", AppUtils.getAuthToken());

        call = service.getAllUserPlaylist(path, queryParams);
    }

    public void refreshSession(Callback2<String> cb) {
        if (retryCount < 3) {
            ApiRequests.fetchString(cb);
        } else {
            // At the limit cb receives a null ErrorResponse. The callback in handleErrorBody
            // ignores that argument and reports the original server error.
            cb.onError(null);
        }
    }

    public void handleErrorBody(String errorBody) {
        try {
            Type errorResponseType = new TypeToken<ErrorResponse>() {
            }.getType();
            ErrorResponse error = new Gson().fromJson(errorBody, errorResponseType);
            // Uses the same UDP_API key as the playlist-detail request.
            error.setApiKey(ApiKey.UDP_API);
            // Only an expired-token code retries. Every other parsed code is reported directly
            // below.
            if (error.getCode() == ErrorCode.authentication_token_expired) {
                refreshSession(new Callback2<String>() {
                    @Override
                    public void onSuccess(String result) {
                        createCall();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse response) {
                        if (callback != null) {
                            callback.onError(error);
                        }
                    }
                });

            } else {
                callback.onError(error);
            }
        } catch (Exception e) {
            // This catches malformed JSON and an empty body, which parses to null and makes
            // setApiKey throw.
            callback.onError(toExceptionErrorResponse(e));
        }

    }
}
