/*
 * Asks the server to create a name tune from a text and language, adding a celebrity name read
 * from the app config. The constructor builds the call and finish enqueues it; a success passes
 * the fixed string "Success" since the response has no body. An error body is parsed; an
 * expired-token code fetches a token through scheduleRetry and, if that works, rebuilds and
 * re-sends, while other errors and network faults go to onError.
 */
package app.api;

import app.callback.Callback2;
import app.client.ApiRequests;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.AppConfigDataManipulator;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A network request that sends Nametune to server
 */

public class NameTuneRequest extends BaseApiRequest{
    public String text;
    public String language;

    public NameTuneRequest(String text, String language, Callback2<String> callback) {
        this.callback = callback;
        this.text = text;
        this.language = language;
        createCall();
    }

    /**
     * Counts token fetches; only scheduleRetry raises it, so finish leaves it unchanged.
     */
    public int attempts = 0;

    public Callback2<String> callback;

    /**
     * Void type: a success carries only a status, no body.
     */
    public Call<Void> call;

    @Override
    public void cancel() {
        if (call != null) {
            try {
                call.cancel();
            } catch (Exception err) {
                err.printStackTrace();
            }
        }

    }

    @Override
    public void finish() {
        call.enqueue(new Callback<Void>() {

            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {

                if(response.isSuccessful()){
                    if (callback != null) {
                        callback.onSuccess("Success");
                    }
                } else{
                    try {
                        handleErrorResponse(response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                        // An unreadable error body becomes a general error carrying the read
                        // exception's message.
                        callback.onError(NameTuneRequest.this.toExceptionErrorResponse(e));
                    }
                }

            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {

                if (callback != null) {
                    callback.onError(NameTuneRequest.this.toErrorResponse(t));
                }

            }
        });

    }

    public void createCall() {
        IHttpBaseAPIService service = getService();
        String url = getEndpointPath();
        // The token is read here, so a call rebuilt after a token fetch carries the stored token.
        Map<String, String> queryMap = buildAuthParams();
        // Get the name
        String celebrityName = AppConfigDataManipulator.getAppConfigParentDTO().getAppConfigDTO()
                .getNametuneDTO()
                .getCrateNametuneDTO()
                .getCelebrityName();
        // Create model
        Map<String, String> body = new HashMap<>();
        // The body is a plain map, so its keys are sent exactly as named here.
        body.put("text",text);
        body.put("language",language);
        // The celebrity name is read from the app config each time the call is built, so a rebuild
        // picks up any change.
        body.put("celebrity",celebrityName);

        call = service.createNameTune(url, queryMap,body);
    }

    public void scheduleRetry(Callback2<String> tokenFetchCallback){
        if(attempts < 3) {
            // Example: expired responses in a row raise attempts to 1, 2 and 3 with a token fetch
            // each; a fourth expired response ends with the caller's onError, so up to four sends
            // happen.
            attempts++;
            ApiRequests.fetchString(tokenFetchCallback);
        } else {
            tokenFetchCallback.onError(toExceptionErrorResponse(new IllegalStateException("Retry limit reached")));
        }
    }

    public void handleErrorResponse(String errorBody){
        Gson gson = new Gson();
        try {
            ErrorResponse error = gson.fromJson(errorBody, new TypeToken<ErrorResponse>() {
            }.getType());
            if(error.getCode() == ErrorCode.authentication_token_expired){
                Callback2<String> tokenFetchCallback = new Callback2<String>() {
                    @Override
                    public void onSuccess(String s) {
                        //repeat the same operation now
                        createCall();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse tokenError) {
                        if(callback != null){
                            // The caller gets the expired-token error, not the error from the
                            // token fetch.
                            callback.onError(error);
                        }
                    }
                };
                scheduleRetry(tokenFetchCallback);
            }else {
                callback.onError(error);
            }
        }catch (Exception e){
            // Also reached when Gson returns null for an empty body and getCode throws.
            callback.onError(toExceptionErrorResponse(e));
        }

    }
}
