/*
 * Loads the details of one user-defined playlist, identified by udpId, and hands the UdpDetailDTO
 * to a Callback2. The constructor builds the call with buildAuthParams() as the query and passes
 * udpId to the service separately. finish() sends it and cancel() aborts it. An expired-token
 * error triggers refreshSession and a rebuilt call, and retryCount limits this to three sends.
 */
package app.api;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.udp.UdpDetailDTO;
import com.vallevel.baseline.http.api_action.errormodule.ApiKey;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.client.ApiRequests;
import app.callback.Callback2;

public class UdpDetailTask extends BaseApiRequest {
    public String udpId;

    public int retryCount = 0;

    public Callback2<UdpDetailDTO> callback;

    public Call<UdpDetailDTO> call;

    public UdpDetailTask(String udpId, Callback2<UdpDetailDTO> callback) {
        this.callback = callback;
        this.udpId = udpId;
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
        call.enqueue(new Callback<UdpDetailDTO>() {
            @Override
            public void onResponse(Call<UdpDetailDTO> call, Response<UdpDetailDTO> response) {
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
            public void onFailure(Call<UdpDetailDTO> call, Throwable t) {
                if (callback != null) {
                    callback.onError(toErrorResponse(t));
                }
            }
        });
    }

    public void createCall() {
        IHttpBaseAPIService service = getService();
        String path = getEndpointPath();
        // buildAuthParams is called again each time the call is built, so a retry does not reuse
        // the earlier map.
        Map<String, String> queryParams = buildAuthParams();

        call = service.getUdpDetailPlaylist(path,udpId, queryParams);
    }

    public void refreshSession(Callback2<String> cb) {
        // The first finish sets retryCount to 1, so two refreshes are possible. The third expiry
        // reaches the else branch, which fails cb and so hands the caller the original error.
        if (retryCount < 3) {
            ApiRequests.fetchString(cb);
        } else {
            cb.onError(toExceptionErrorResponse(new IllegalStateException("Retry limit reached")));
        }
    }

    public void handleErrorBody(String errorBody) {
        try {
            Type errorResponseType = new TypeToken<ErrorResponse>() {
            }.getType();
            ErrorResponse error = new Gson().fromJson(errorBody, errorResponseType);
            // Every parsed error is tagged with UDP_API before the caller sees it, including an
            // error forwarded later from the refresh path.
            error.setApiKey(ApiKey.UDP_API);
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
                            // The caller gets the tagged server error, not the refresh failure.
                            callback.onError(error);
                        }
                    }
                });

            } else {
                callback.onError(error);
            }
        } catch (Exception e) {
            // An empty body parses to null, so setApiKey throws and the exception is reported
            // here.
            callback.onError(toExceptionErrorResponse(e));
        }

    }
}
