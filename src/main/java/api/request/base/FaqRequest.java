/*
 * Fetches the FAQ for a language and passes the parsed FAQDTO or an error to a Callback2. The
 * constructor builds the Retrofit call right away, so finish can be called at once, and finish
 * enqueues that stored call itself. An error reply is parsed as an ErrorResponse. An expired-token
 * code leads to a token fetch, recreateCall and another finish, limited by retryCount.
 */
package api.request.base;

import android.text.TextUtils;

import app.callback.Callback2;
import app.client.ApiRequests;
import app.crypto2.EncryptedValue;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.FAQDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

public class FaqRequest extends AbstractApiRequest {

    public static final EncryptedValue log = new EncryptedValue(FaqRequest.class.getSimpleName());

    public int retryCount = 0;

    public String language;
    public Callback2<FAQDTO> callback;

    public Call<FAQDTO> call;


    public FaqRequest(String language, Callback2<FAQDTO> callback) {
        super();
        this.language = language;
        // A null or empty language becomes en, so the request always carries a language.
        if (this.language == null || TextUtils.isEmpty(this.language)){
            this.language = "en";
        }
        this.callback = callback;
        this.call = createService().getFAQRequest(buildUrl(), this.language);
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
        // A Retrofit call runs only once, so another finish on the same request needs recreateCall
        // first, as the token retry path does.
        call.enqueue(new retrofit2.Callback<FAQDTO>() {
            @Override
            public void onFailure(Call<FAQDTO> call, Throwable t) {
                t.getMessage();
                String tag = log.value;
                if (callback != null) {
                    callback.onError(toErrorResponse(t));
                }
            }

            @Override
            public void onResponse(Call<FAQDTO> call, Response<FAQDTO> response) {
                String tag = log.value;
                if (response.isSuccessful()){
                    if (callback != null) {
                        callback.onSuccess(response.body());
                    }
                } else {
                    try {
                        // Reading the error body can throw IOException, which is then reported as
                        // an error.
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
        // Builds a fresh call with the same URL and language so that finish can send again.
        call = createService().getFAQRequest(buildUrl(), this.language);
    }

    public void handleErrorResponse(String errorBody) {
        try {
            Gson gson = new Gson();
            ErrorResponse errorResponse = gson.fromJson(errorBody,new TypeToken<ErrorResponse>(){}.getType());
            // Any code other than the expired token goes straight to the callback.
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
                // Once three sends have been made, the expired-token error is passed on instead of
                // refreshing again.
                if (retryCount < 3) {
                    ApiRequests.fetchString(tokencallback);
                } else if (callback != null) {
                    callback.onError(errorResponse);
                }
            }else{
                callback.onError(errorResponse);
            }
        } catch (Exception e) {
            callback.onError(toErrorResponse(e));
        }
    }
}
