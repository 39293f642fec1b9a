/*
 * Loads the app configuration from the catalog server, optionally for one language, and stores the
 * result in shared state rather than returning it. On success the response's Date header goes to
 * AppUtils.serverDate and the body goes to AppConfigDataManipulator, while the callback only
 * receives the string "success". Errors reach the callback as ErrorResponse objects, and an
 * expired authentication token is handled by a limited refresh and resend. Every use of the
 * callback is null-checked, so the no-argument constructor works without one.
 */
package api.request.base;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.AppConfigDataManipulator;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.AppConfigParentDTO;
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
import app.crypto2.EncryptedValue;
import app.image.circle.AppUtils;

public class AppConfigRequest extends AbstractApiRequest {
    public static final EncryptedValue LOG = new EncryptedValue(AppConfigRequest.class.getSimpleName());
    public Call<AppConfigParentDTO> call;
    public Callback2<String> callback;
    public int retryCount = 0;
    /**
     * When non-null, this is sent as the "language" query parameter. buildCall() reads it, so it
     * must be set before the call is built.
     */
    public String language;

    /**
     * Builds the call with no callback and no language, so finish() on such an instance only
     * updates the shared configuration state.
     */
    public AppConfigRequest() {
        buildCall();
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
        // The first send makes this 1. Token refreshes are allowed only while it is below 3.
        retryCount++;
        call.enqueue(new Callback<AppConfigParentDTO>() {


            @Override
            public void onResponse(Call<AppConfigParentDTO> call, Response<AppConfigParentDTO> response) {
                String tag = LOG.tag;
                if (response.isSuccessful()) {
                    // Stores the response's HTTP Date header as given. OkHttp returns null if the
                    // header is absent.
                    AppUtils.serverDate = response.headers().get("date");
                    AppConfigDataManipulator.setAppConfigParentDTO(response.body());
                    if (callback != null) {
                        // The callback gets a fixed string, so callers read the configuration
                        // itself from AppConfigDataManipulator.
                        callback.onSuccess("success");
                    }
                } else {
                    try {
                        String responseBody = response.errorBody().string();
                        handleErrorBody(responseBody);
                    } catch (IOException | NullPointerException e) {
                        e.printStackTrace();
                        if (callback != null) {
                            callback.onError(toErrorResponse(e));
                        }
                    }
                }

            }


            @Override
            public void onFailure(Call<AppConfigParentDTO> call, Throwable t) {
                if (callback != null) {
                    callback.onError(toErrorResponse(t));
                }
            }


        });
    }

    public void buildCall() {
        // Without a language the parameterless service method is used. Otherwise the language is
        // passed in a query map.
        if (language == null) {
            this.call = createService().getAppConfigRequest(buildUrl());
        } else {
            IHttpBaseAPIService service = createService();
            String url = buildUrl();
            Map<String, String> requestParameters = new HashMap<>();
            if (language != null) {
                requestParameters.put("language", language);
            }
            this.call = service.getAppConfigRequest(url, requestParameters);
        }


    }

    public void handleErrorBody(String responseBody) {
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ErrorResponse>() {
            }.getType();
            final ErrorResponse errorResponse = gson.fromJson(responseBody, type);

            if (errorResponse.getCode() == ErrorCode.authentication_token_expired) {
                // Refresh auth token
                Callback2 authTokenCallback = new Callback2<String>() {
                    @Override
                    public void onSuccess(String responseData) {
                        // The executed call cannot be enqueued again, so it is rebuilt with the
                        // current language before resending.
                        buildCall();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse refreshError) {
                        if (callback != null) {
                            callback.onError(errorResponse);
                        }
                    }
                };
                // retryCount is 1 after the first send and 3 after the third. A third expiry is
                // therefore reported instead of refreshed.
                if (retryCount < 3)
                    ApiRequests.fetchString(authTokenCallback);
                else if (callback != null)
                    callback.onError(errorResponse);
                return;
            }

            if (callback != null) {
                callback.onError(errorResponse);
            }
        } catch (Exception ex) {
            if (callback != null) {
                callback.onError(toErrorResponse(ex));
            }
        }
    }

    /**
     * Sets callback and language before buildCall() so the language parameter is included in the
     * built call.
     */
    public AppConfigRequest(Callback2<String> callback, String language) {
        this.callback = callback;
        this.language = language;
        buildCall();
    }
}
