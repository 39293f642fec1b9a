/*
 * Cancels the user's current catalog subscription through the store API and reports a plain true
 * to a Callback2 on success. The constructor builds a Retrofit call with createCall, and finish
 * sends it. onResponse either stores the returned subscription or sends the error body to
 * handleErrorBody. An expired-token error fetches a token through ApiRequests.fetchString, then
 * runs createCall and finish again. retryCount, raised by each finish, caps this at three sends.
 */
package app.api;

import app.callback.Callback2;
import app.client.ApiRequests;
import app.image.circle.AppUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.UserSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.AppConfigDataManipulator;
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

public class UnsubscribeRequest extends BaseApiRequest {
    public int retryCount = 0;
    public Callback2<Boolean> callback;
    public Call<UserSubscriptionDTO> unsubscribeCall;
    /**
     * Builds the call at once, so AppUtils must already hold a subscription that has a catalog
     * subscription, because createCall reads its id.
     */
    public UnsubscribeRequest(Callback2<Boolean> callback) {
        this.callback = callback;
        createCall();
    }

    @Override
    public void cancel() {
        if (unsubscribeCall != null) {
            try {
                unsubscribeCall.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void finish() {
        // Counted before each send, so the first send leaves retryCount at 1;
        // retryAfterTokenRefresh checks against this count.
        retryCount++;
        unsubscribeCall.enqueue(new Callback<UserSubscriptionDTO>() {
            @Override
            public void onResponse(Call<UserSubscriptionDTO> call, Response<UserSubscriptionDTO> response) {
                UserSubscriptionDTO ls = response.body();
                // A body means the server returned the updated subscription. It replaces the
                // stored one, and the language setting is derived again from it before the caller
                // hears of success.
                if (response.isSuccessful() && response.body() != null) {
                    AppUtils.setUserSubscription(ls);
                    AppConfigDataManipulator.handleUserLanguage(AppUtils.getUserSubscription());
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                } else if (response.isSuccessful()) {
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                } else {
                    try {
                        if (response.errorBody() != null) {
                            // Reading the error body can throw IOException, which is reported as
                            // an exception-derived ErrorResponse instead of a parsed one.
                            String errorBodyStr = response.errorBody().string();
                            handleErrorBody(errorBodyStr);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onError(toExceptionErrorResponse(e));
                    }
                }
            }

            @Override
            public void onFailure(Call<UserSubscriptionDTO> call, Throwable t) {
                if (callback != null) {
                    ErrorResponse errorResponse = toErrorResponse(t);
                    callback.onError(errorResponse);

                }
            }
        });
    }

    public void createCall() {
        IHttpBaseAPIService proxySubs = getService();
        String proxyUrl = getEndpointPath();
        // The same catalog subscription id is passed as the path argument and again in the request
        // body below.
        String catalogSubId = AppUtils.getUserSubscription().getCatalog_subscription().getId();
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("store_id", getBaseUrl());
        paramsMap.put("cred.token", AppUtils.getAuthToken());
        HashMap<String, String> inParam = new HashMap<>();
        inParam.put("catalog_subscription_id", AppUtils.getUserSubscription().getCatalog_subscription().getId());
        // The body asks the server to set this subscription's status to CANCELED. The cred.token
        // query value is read anew on every createCall.
        inParam.put("status", "CANCELED");
        unsubscribeCall = proxySubs.unsubscribe(proxyUrl, catalogSubId, paramsMap, inParam);
    }

    public void retryAfterTokenRefresh(final Callback2<String> callback) {
        // Gates on sends already made: at retryCount 1 or 2 a new token is fetched, at 3 the
        // refresh is refused. Here callback is the refresh listener passed in by handleErrorBody,
        // not the field.
        if (retryCount < 3) {
            ApiRequests.fetchString(callback);
        } else {
            // This error goes to the refresh listener, whose onError forwards the original
            // expired-token ErrorResponse, so the caller never sees this exception.
            callback.onError(toExceptionErrorResponse(new IllegalStateException("Token refresh limit reached")));
        }
    }

    public void handleErrorBody(final String errorBody) {
        try {
            Gson GSON = new Gson();
            // The anonymous TypeToken subclass keeps the ErrorResponse type available to Gson at
            // runtime.
            Type type = new TypeToken<ErrorResponse>() {
            }.getType();
            final ErrorResponse errorResponse = GSON.fromJson(errorBody, type);
            // Trace: the first send expires (retryCount 1), refresh, the second expires (2),
            // refresh, the third expires (3), the refresh is refused and the caller gets the
            // expired-token error.
            if (errorResponse.getCode() == ErrorCode.authentication_token_expired) {
                // Refresh the token, then rebuild and resend the call
                retryAfterTokenRefresh(new Callback2<String>() {
                    @Override
                    public void onSuccess(String result) {
                        // A Retrofit Call can be enqueued only once, so a fresh call carrying the
                        // new token is built before finish sends it.
                        createCall();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse refreshError) {
                        if (callback != null) {
                            callback.onError(errorResponse);
                        }

                    }
                });
            } else {
                callback.onError(errorResponse);
            }
        } catch (Exception e) {
            // Any failure while parsing or dispatching, such as malformed JSON, is passed on as an
            // exception-derived ErrorResponse.
            callback.onError(toExceptionErrorResponse(e));
        }

    }
}
