/*
 * Fetches the signed-in user's info and stores it in UserSessionManager and AppUtils.userInfo. The
 * callback is then told "success" instead of receiving the DTO. The constructor builds the call
 * and finish enqueues it. An expired-token error leads through retryAfterRefresh to a rebuilt call
 * that is sent again, with at most three sends in all.
 */
package app.api;

import app.callback.Callback2;
import app.client.ApiRequests;
import app.crypto2.EncryptedValue;
import app.image.circle.AppUtils;
import app.user.UserSessionManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.UserInfoDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserInfoLoader extends BaseApiRequest {
    public static final EncryptedValue LOG = new EncryptedValue(UserInfoLoader.class.getSimpleName());
    public Callback2<String> callback;
    public Call<UserInfoDTO> call;
    /**
     * Raised by each finish; retryAfterRefresh allows a new fetch only while it is below 3. The
     * first two sends may therefore retry, and an expiry after the third is reported.
     */
    public int retryCount = 0;

    public UserInfoLoader(Callback2<String> callback) {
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
        retryCount++;
        call.enqueue(new Callback<UserInfoDTO>() {
            @Override
            public void onResponse(Call<UserInfoDTO> call, Response<UserInfoDTO> response) {
                if (response.isSuccessful()) {
                    UserInfoDTO userInfoDTO = response.body();
                    // The reply is stored in both the session manager and the static AppUtils
                    // field before the callback runs, so code reacting to "success" can read
                    // either one.
                    UserSessionManager.getInstance().saveUserInfo(userInfoDTO);
                    AppUtils.userInfo = userInfoDTO;
                    callback.onSuccess("success");
                } else {
                    try {
                        handleErrorBody(response.errorBody().string());
                    }catch (IOException e){
                        e.printStackTrace();
                        callback.onError(toErrorResponse(e));
                    }
                }
            }

            @Override
            public void onFailure(Call<UserInfoDTO> call, Throwable t) {
                if (callback != null) {
                    callback.onError(toErrorResponse(t));
                }
            }
        });
    }

    /**
     * Reads AppUtils.getAuthToken() on each call, so a rebuild after a fetch sends whatever token
     * is current then. A Retrofit Call cannot be enqueued twice, which is why the retry path runs
     * this before finish.
     */
    public void createCall() {
        IHttpBaseAPIService _iHttpBaseAPIService = getService();
        String path = getEndpointPath();
        Map<String, String> params = new HashMap<>();
        params.put("store_id", getBaseUrl());
        params.put("cred.token", AppUtils.getAuthToken());

        call = _iHttpBaseAPIService.getUserInfo(path,params);
    }

    public void retryAfterRefresh(Callback2<String> callback){
        if(retryCount<3)
            ApiRequests.fetchString(callback);
        else
            callback.onError(toErrorResponse(new IllegalStateException("Retry limit reached")));
    }

    public void handleErrorBody(String s) {
        try {
            ErrorResponse errorResponse = new Gson().fromJson(s, new TypeToken<ErrorResponse>() {
            }.getType());
            // Any other code, a failed fetch or a reached limit all end with the parsed error on
            // callback. A parse failure, including a null body, is reported through
            // toErrorResponse.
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
