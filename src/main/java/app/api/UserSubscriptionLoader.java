/*
 * Fetches the user's subscriptions, keeps the first one in AppUtils and lets
 * AppConfigDataManipulator adjust the user language from it. callback is optional: the no-argument
 * constructor leaves it null, and every notification in this class checks for that, so the loader
 * can run for its side effects alone. Both constructors build the call and finish sends it. An
 * expired-token reply leads to a fetch through ApiRequests and a rebuilt call, with at most three
 * sends in all.
 */
package app.api;

import app.callback.Callback2;
import app.client.ApiRequests;
import app.crypto2.EncryptedValue;
import app.image.circle.AppUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.UserSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.AppConfigDataManipulator;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserSubscriptionLoader extends BaseApiRequest {
    public static final EncryptedValue LOG = new EncryptedValue(UserSubscriptionLoader.class.getSimpleName());
    public Callback2<String> callback;
    public Call<List<UserSubscriptionDTO>> call;
    /**
     * Raised by each finish; once it reaches 3, retryAfterRefresh reports a limit error instead of
     * fetching again.
     */
    public int retryCount = 0;

    public UserSubscriptionLoader(Callback2<String> callback) {
        this.callback = callback;
        createCall();
    } //constructor

    public UserSubscriptionLoader() {
        createCall();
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
        retryCount++;
        call.enqueue(new Callback<List<UserSubscriptionDTO>>() {
            @Override
            public void onResponse(Call<List<UserSubscriptionDTO>> call, Response<List<UserSubscriptionDTO>> response) {
                // A successful reply with a null body is handled like an error reply and goes to
                // the error-body branch.
                if (response.isSuccessful() && response.body() != null) {
                    // Only the first subscription in the list is stored. An empty list still
                    // counts as success but leaves the stored subscription unchanged.
                    if (!response.body().isEmpty()) {
                        AppUtils.setUserSubscription(response.body().get(0));
                        // Runs after the store, so handleUserLanguage receives the new
                        // subscription read back through AppUtils.
                        AppConfigDataManipulator.handleUserLanguage(AppUtils.getUserSubscription());
                    }
                    if(callback!=null) {
                        callback.onSuccess("success");
                    }
                } else {
                    try {
                        if(response.errorBody()!=null) {
                            handleErrorBody(response.errorBody().string());
                        }
                    }catch (IOException e){
                        e.printStackTrace();
                        if(callback!=null) {
                            callback.onError(toErrorResponse(e));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<List<UserSubscriptionDTO>> call, Throwable t) {
                if (callback != null) {
                    callback.onError(toErrorResponse(t));
                }
            }
        });
    }

    public void createCall() {
        IHttpBaseAPIService _iHttpBaseAPIService = getService();
        String path = getEndpointPath();

        // Query parameters come from buildTokenParams rather than a map assembled here. Rebuilding
        // after a fetch is required because a Retrofit Call can be executed only once.
        call = _iHttpBaseAPIService.getUserSubscription(path,buildTokenParams());
    }

    public void retryAfterRefresh(Callback2<String> callback){
        if(retryCount<3)
            ApiRequests.fetchString(callback);
        else
            callback.onError(toErrorResponse(new IllegalStateException("Token refresh retry limit reached")));
    }

    public void handleErrorBody(String s) {
        try {
            ErrorResponse errorResponse = new Gson().fromJson(s, new TypeToken<ErrorResponse>() {
            }.getType());
            // An expired token leads to a fetch and a resend of a rebuilt call. Every other code,
            // and a failed or exhausted retry, is passed on as the parsed error.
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
                if(callback!=null){
                    callback.onError(errorResponse);
                }
            }

        } catch (Exception e) {
            if(callback!=null){
                callback.onError(toErrorResponse(e));
            }
        }
    }
}
