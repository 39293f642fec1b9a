/*
 * Fetches a TallaVelCopyContentDTO for a caller/called pair, a type and a list of languages, all
 * sent as query parameters. The constructor only stores the callback. Set the public fields and
 * call createCall() before finish(), or finish dereferences a null call. Non-2xx replies go to
 * handleErrorBody. An expired token there triggers refreshSession, a rebuilt call and another
 * finish, up to three sends in total.
 */
package app.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.TallaVelCopyContentDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.client.ApiRequests;
import app.callback.Callback2;
import app.crypto2.EncryptedValue;
import app.image.circle.AppUtils;

public class TallaVelCopyTask extends BaseApiRequest {

    /**
     * createCall reads these fields when it builds the query, so a value set afterwards only
     * counts once the call is rebuilt.
     */
    public String caller;
    public String called;
    public List<String> languages;
    public String type;
    public int retryCount = 0;

    public static final EncryptedValue logger = new EncryptedValue(TallaVelCopyTask.class.getSimpleName());
    public Callback2<TallaVelCopyContentDTO> callback;

    public Call<TallaVelCopyContentDTO> call;

    public TallaVelCopyTask(Callback2<TallaVelCopyContentDTO> callback) {
        this.callback = callback;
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
        call.enqueue(new Callback<TallaVelCopyContentDTO>() {
            @Override
            public void onResponse(Call<TallaVelCopyContentDTO> call, Response<TallaVelCopyContentDTO> response) {

                if (logger.value != null) ;
                if (response.isSuccessful()) {
                    if (callback != null) {
                        callback.onSuccess(response.body());
                    }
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
            public void onFailure(Call<TallaVelCopyContentDTO> call, Throwable t) {
                if (logger.value != null) ;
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
        // Null fields are still put into the map. The language entry is always present, and is
        // empty when no languages are set.
        queryParams.put("type", type);
        queryParams.put("caller", caller);
        queryParams.put("called", called);
        queryParams.put("store_id", getBaseUrl());
        // The token is read when the call is built, so a call rebuilt after refreshSession uses
        // whatever token AppUtils holds then.
        queryParams.put("cred.token", AppUtils.getAuthToken());
        StringBuilder languagesString = new StringBuilder();
        if (languages != null && !languages.isEmpty()) {
            // Joins with commas and no spaces: ["en", "fr"] gives "en,fr", and a single entry
            // gives just that entry.
            for(int i =0; i<languages.size(); i++) {
                if(i == 0) {
                    languagesString.append(languages.get(i));
                } else {
                    languagesString.append(new StringBuilder(",").append(languages.get(i)).toString());
                }
            }
        }
        queryParams.put("language", languagesString.toString());

        call = service.getTallaVelCopy(path, queryParams);
    }

    /**
     * At three or more sends this reports an IOException-based error instead of refreshing, unless
     * cb is null.
     */
    public void refreshSession(Callback2<String> cb) {
        if (retryCount < 3) {
            ApiRequests.fetchString(cb);
        } else if (cb != null) {
            cb.onError(toExceptionErrorResponse(new IOException("Session refresh retry limit reached")));
        }
    }

    public void handleErrorBody(String errorBody) {
        try {
            Type errorResponseType = new TypeToken<ErrorResponse>() {
            }.getType();
            ErrorResponse error = new Gson().fromJson(errorBody, errorResponseType);
            // Only an expired-token code retries. The count check lives in refreshSession, whose
            // failure path forwards this same error.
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
                            // The refresh failure is dropped, and the caller sees the original
                            // server error.
                            callback.onError(error);
                        }
                    }
                });

            } else {
                callback.onError(error);
            }
        } catch (Exception e) {
            // This catches unparsable JSON and a null parse result from an empty body.
            callback.onError(toExceptionErrorResponse(e));
        }

    }
}
