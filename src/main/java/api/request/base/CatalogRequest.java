/*
 * Sends one catalog call and hands its outcome to a single callback. A subclass fills its own
 * fields, then buildCall stores a Retrofit call in call, and finish sends a clone of it. A
 * successful body goes to onSuccess and any failure goes to onError. An error body naming an
 * expired token triggers a token refresh, after which buildCall and finish run again, with
 * retryCount limiting the repeats.
 */
package api.request.base;

import app.callback.Callback2;
import app.client.ApiRequests;

import com.google.gson.Gson;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;

import java.io.IOException;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A catalog call whose body goes to one callback. buildCall() builds the call; finish() sends a
 * clone of it, and an expired token is refreshed and the call rebuilt, at most three times.
 */
public abstract class CatalogRequest<T> extends AbstractApiRequest {

    public Callback2<T> callback;
    public Call<T> call;
    /**
     * Raised by each finish, so it counts sends: the first send makes it 1, and a refresh is tried
     * only while it is below 3, which allows at most three sends in all.
     */
    public int retryCount = 0;

    public CatalogRequest(Callback2<T> callback) {
        this.callback = callback;
    }

    public abstract void buildCall();

    @Override
    public void cancel() {
        if (call != null) {
            call.cancel();
        }
    }

    @Override
    public void finish() {
        retryCount++;
        // The clone is sent because a Retrofit call can be executed only once, so the stored call
        // stays unsent and can be cloned again. buildCall must therefore have set call before
        // finish runs.
        call.clone().enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                if (response.isSuccessful()) {
                    callback.onSuccess(response.body());
                    return;
                }
                try {
                    handleErrorBody(response.errorBody().string());
                } catch (IOException e) {
                    callback.onError(toErrorResponse(e));
                }
            }

            @Override
            public void onFailure(Call<T> call, Throwable t) {
                callback.onError(toErrorResponse(t));
            }
        });
    }

    public void handleErrorBody(String errorBody) {
        ErrorResponse error;
        try {
            error = new Gson().fromJson(errorBody, ErrorResponse.class);
        } catch (Exception e) {
            callback.onError(toErrorResponse(e));
            return;
        }
        // Gson gives null for an empty body, and that case is reported as a general error.
        if (error == null) {
            error = new ErrorResponse();
            error.setCode(ErrorCode.GENERAL_ERROR);
        }
        if (error.getCode() == ErrorCode.authentication_token_expired && retryCount < 3) {
            final ErrorResponse expired = error;
            ApiRequests.fetchString(new Callback2<String>() {
                @Override
                public void onSuccess(String token) {
                    buildCall();
                    finish();
                }

                @Override
                public void onError(ErrorResponse refreshError) {
                    // A failed refresh reports the original expired-token error, not the refresh
                    // error.
                    callback.onError(expired);
                }
            });
            return;
        }
        callback.onError(error);
    }

    /**
     * Comma-joins with no spaces, and a null list gives "". For example, ["en","hi"] gives
     * "en,hi".
     */
    public static String join(List<String> values) {
        StringBuilder joined = new StringBuilder();
        if (values != null) {
            for (String value : values) {
                if (joined.length() > 0) {
                    joined.append(",");
                }
                joined.append(value);
            }
        }
        return joined.toString();
    }
}
