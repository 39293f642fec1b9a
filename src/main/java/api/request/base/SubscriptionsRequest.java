/*
 * Loads the pricing subscriptions for ringback mode and gives the callback the subscription list
 * from the reply, or an error. The constructor builds the call through recreateCall, so finish can
 * send it at once. recreateCall adds the user id when user info is available and the language when
 * one is given. Error bodies are read as a catalog list whose first entry supplies the code and
 * message. An expired-token code leads to a token fetch, a rebuilt call and another finish,
 * limited by retryCount.
 */
package api.request.base;

import app.callback.Callback2;
import app.client.ApiRequests;
import app.crypto2.EncryptedValue;
import app.image.circle.AppUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.ListOfSubscriptionsDTO;
import com.vallevel.baseline.http.api_action.dtos.PricingSubscriptionDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponseCatalog;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponseCatalogList;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.EMode;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class SubscriptionsRequest extends AbstractApiRequest {

    public static final EncryptedValue log = new EncryptedValue(SubscriptionsRequest.class.getSimpleName());

    public int retryCount = 0;

    public String language;
    public Callback2<List<PricingSubscriptionDTO>> callback;

    public Call<ListOfSubscriptionsDTO> call;


    public SubscriptionsRequest(Callback2<List<PricingSubscriptionDTO>> callback,String language_or_null) {
        super();
        this.callback = callback;
        this.language = language_or_null;
        // The call is built here, so finish needs no setup.
        recreateCall();
    }

    @Override
    public void cancel() {
        if (this.call != null) {
            try {
                this.call.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void finish() {
        // The count goes up before each send. The first send makes it 1, so the check against 3
        // allows at most three sends.
        retryCount++;
        // The stored call is sent as it is. A Retrofit call runs only once, so sending again needs
        // recreateCall first.
        call.enqueue(new retrofit2.Callback<ListOfSubscriptionsDTO>() {
            @Override
            public void onFailure(Call<ListOfSubscriptionsDTO> call, Throwable t) {
                t.getMessage();
                String tag = log.value;
                if (callback != null) {
                    callback.onError(toErrorResponse(t));
                }
            }

            @Override
            public void onResponse(Call<ListOfSubscriptionsDTO> call, Response<ListOfSubscriptionsDTO> response) {
                String tag = log.value;
                if (response.isSuccessful()){
                    if (callback != null) {
                        // Only the subscription list inside the reply body is passed on.
                        callback.onSuccess(response.body().getSubscription());
                    }
                } else {
                    try {
                        handleErrorResponse(response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        callback.onError(toErrorResponse(e));
                    }
                }
            }
        });
    }

    public void recreateCall() {
        IHttpBaseAPIService apiService = createService();
        String defaultUrl = buildUrl();
        Map<String, String> params = new HashMap<>();
        // User info is read on each rebuild, so a retry after a token refresh uses the current
        // user id. Without user info or an id, the userId parameter is left out.
        if (AppUtils.getUserInfo() != null && AppUtils.getUserInfo().getId() != null) {
            params.put("userId", AppUtils.getUserInfo().getId());
        }
        params.put("mode", EMode.RINGBACK.value());

        // Without a language the parameter is left out entirely.
        if (language != null) {
            params.put("language", language);
        }

        this.call = apiService.getListOfSubscriptions(defaultUrl, params);
    }

    public void handleErrorResponse(String errorBody) {
        try {
            Gson gson = new Gson();
            Type listOfMyClassObject = new TypeToken<ErrorResponseCatalogList>() {
            }.getType();
            ErrorResponse errorResponse = new ErrorResponse();
            // an unreadable error body leaves the error response empty
            try {
                ErrorResponseCatalogList errorResponseCatalogList = gson.fromJson(errorBody, listOfMyClassObject);
                // Only the first catalog entry is used. An empty list throws here and lands in the
                // catch below.
                ErrorResponseCatalog erc = errorResponseCatalogList.getErrorResponseCatalogList().get(0);
                errorResponse.setCode(erc.getCode());
                errorResponse.setDescription(erc.getMessage());
            } catch (Exception e1) {
                // With a null code the expired-token check below fails, so the empty error
                // response goes to the callback.
                errorResponse.setCode(null);
                errorResponse.setSubCode(null);
                errorResponse.setDescription(null);
            }
            // Only the expired-token code is retried; every other code, including null, goes
            // straight to the callback.
            if (errorResponse.getCode() == ErrorCode.authentication_token_expired) {
                // refresh the expired token, then rebuild the call and run it again
                Callback2 tokencallback = new Callback2() {
                    @Override
                    public void onSuccess(Object token) {
                        recreateCall();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse response) {
                        if (callback != null) {
                            // Reports the original expired-token error, not the error from the
                            // refresh.
                            callback.onError(errorResponse);
                        }
                    }
                };
                // Once three sends have been made, the error is passed on instead of fetching a
                // token again.
                if (retryCount < 3) {
                    ApiRequests.fetchString(tokencallback);
                } else if (callback != null) {
                    callback.onError(errorResponse);
                }
            } else {
                callback.onError(errorResponse);
            }
        } catch (Exception e) {
            // Any exception above is turned into an error response through toErrorResponse.
            callback.onError(toErrorResponse(e));
        }
    }

}
