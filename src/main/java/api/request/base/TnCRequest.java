/*
 * Fetches terms and conditions in one language through getTnCRequest and returns the TnCDTO to one
 * callback. The constructor normalizes the language and builds the call, and finish increments
 * retryCount and enqueues that call directly. Error bodies go through handleError, which on an
 * expired-token code calls ApiRequests.fetchString and, if that succeeds, createCall then finish,
 * until retryCount reaches 3.
 */
package api.request.base;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.TnCDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.lang.reflect.Type;

import app.client.ApiRequests;
import app.callback.Callback2;
import app.crypto2.EncryptedValue;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

// |---------------------------------------------------------------------------
// TnC Request
// |--------------------------------------------------------------------------

public class TnCRequest extends AbstractApiRequest {
	
	public static final EncryptedValue logger = new EncryptedValue(TnCRequest.class.getSimpleName());
	
    // Variables
    public Call<TnCDTO> call;
	public Callback2<TnCDTO> callback;
    public int retryCount = 0;
	
	// Parameters
    public String language;
    
    // Constructor
    public TnCRequest(String language, Callback2<TnCDTO> callback) {
    	// TextUtils.isEmpty is true for null or an empty string, so either falls back to "en"; the
    	// stored language is reused by createCall.
    	if (TextUtils.isEmpty(language)) {
			this.language = "en";
		} else {
    		this.language = language;
    	}
    	this.callback = callback; 
    	IHttpBaseAPIService service = createService();
        String url = buildUrl();
    	

        // The call is built here the same way createCall builds it, but inline.
        call = service.getTnCRequest(url, this.language);
    }

    public void createCall() {
    	IHttpBaseAPIService service = createService();
    	String url = buildUrl();
    	// This must run before any repeated finish, because a Retrofit Call can be enqueued only
    	// once and finish does not clone.
    	call = service.getTnCRequest(url, language);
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
		retryCount++;	

        // Enqueues the stored call itself, so a second finish without createCall first would throw
        // IllegalStateException.
        call.enqueue(new Callback<TnCDTO>() {
            @Override
            public void onResponse(Call<TnCDTO> call, Response<TnCDTO> response) {
            	String value = logger.value;
                if (response.isSuccessful()) {
                    // The body is passed through unchecked and may be null.
                    if (callback != null) callback.onSuccess(response.body());
                } else {
                    try {
                    	handleError(response.errorBody().string());
					} catch (IOException e) {
						e.printStackTrace();
						if (callback != null) callback.onError(toErrorResponse(e));
					}
                }
            }
            @Override
            public void onFailure(Call<TnCDTO> call, Throwable t) {
            	t.getMessage();
            	String value = logger.value;
            	if (callback != null) callback.onError(toErrorResponse(t));
            }
        });
	}
	
	/*
	 * Covert response to error response
	*/
	public void handleError(String response) {

        try {
            Type responseType = new TypeToken<ErrorResponse>(){}.getType();
            Gson gson = new Gson();
            final ErrorResponse errorResponse = gson.fromJson(response, responseType);
            if (errorResponse.getCode() == ErrorCode.authentication_token_expired) {
                Callback2<String> mCallback = new Callback2<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // createCall must come before finish here, since the previous call has
                        // already been executed.
                        createCall();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse error) {
                        if (callback != null) callback.onError(errorResponse);
                    }
                };

                // token expired: fetch again and retry, at most 3 attempts
                if (retryCount < 3) {
                    // Trace: the sends leave retryCount at 1, 2 and then 3, so a third expiry is
                    // reported rather than retried.
                    ApiRequests.fetchString(mCallback);
                } else {
                    if (callback != null) callback.onError(errorResponse);
                }

            } else {
                if (callback != null) callback.onError(errorResponse);
            }
        } catch (Exception e) {
            // Also covers the null result Gson gives for an empty body, whose getCode call throws.
            if (callback != null) callback.onError(toErrorResponse(e));
        }
    }

	
	
}
