/*
 * Fetches shuffle content for one content id through getShuffleContent and hands the resulting
 * ChartItemDTO, and its ring-back-tone list, to up to two callbacks. The constructor builds the
 * Retrofit Call via createCall, and finish stores and enqueues a clone of it. Every outcome goes
 * to each non-null callback. Non-2xx bodies go through handleError, which parses them with Gson
 * into an ErrorResponse tagged with the pricing API key. An expired-token code triggers
 * ApiRequests.fetchString and, if that succeeds, createCall then finish again, bounded by
 * retryCount, which finish increments and handleError reads.
 */
package api.request.base;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.errormodule.ApiKey;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.api_action.errormodule.ErrorSubCode;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.client.ApiRequests;
import app.callback.Callback2;
import app.crypto2.EncryptedValue;
import app.image.circle.AppUtils;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChartShuffleRequest extends AbstractApiRequest {
    public static final EncryptedValue logger = new EncryptedValue(ChartShuffleRequest.class.getSimpleName());

    /**
     * Passed to getShuffleContent; it is read again each time createCall rebuilds the call.
     */
    public String contentId;

    // Variables
    public Call<ChartItemDTO> call;
	/**
	 * The constructor does not set this; a caller assigns it to receive only the tone list, and it
	 * is notified alongside itemCallback on every outcome.
	 */
	public Callback2<List<RingBackToneDTO>> toneListCallback;
	public Callback2<ChartItemDTO> itemCallback;

    public RequestParams params;
    /**
     * Counts sends: finish increments it before enqueuing, so handleError sees 1 after the first
     * send.
     */
    public int retryCount = 0;

    // Constructor
    public ChartShuffleRequest(String contentId, Callback2<ChartItemDTO> itemCallback, RequestParams params) {
        this.contentId = contentId;
        this.itemCallback = itemCallback;
        this.params = params;
        // The call must exist before finish clones it; finish would throw NullPointerException if
        // call were still null.
        createCall();
    }

    public void createCall() {

    	IHttpBaseAPIService service = createService();
        String url = buildUrl();
        String contentId = this.contentId;

        // get parameters
        Map<String, String> parameters = new HashMap<>();
        parameters.put("showAvailability", "true");

        // userId is added only when user info with a non-null id is available; otherwise the
        // request goes without it.
        if (AppUtils.getUserInfo() != null && AppUtils.getUserInfo().getId() != null) {
            parameters.put("userId", AppUtils.getUserInfo().getId());
        }

        parameters.put("individualType", "offer");


        // displayLanguage is the only RequestParams field read here; a null params or null
        // language just omits the key.
        if (params != null) {
            if (params.displayLanguage != null)
                parameters.put("displayLanguage", params.displayLanguage);
        }

        // Replaces any previous call, which is how a token-expiry retry sends freshly rebuilt
        // parameters.
        call = service.getShuffleContent(url, contentId, parameters);
    }

	@Override
	public void cancel() {
		// Cancelling an enqueued Retrofit call ends in onFailure with isCanceled true, and that
		// case is silenced there, so no callback fires.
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
        // Clones before enqueuing because a Retrofit Call runs only once; storing the clone lets
        // cancel reach the request in flight and lets a later finish clone again.
        call = call.clone();
        call.enqueue(new Callback<ChartItemDTO>() {
            @Override
            public void onResponse(Call<ChartItemDTO> call, Response<ChartItemDTO> response) {
            	String value = logger.value;
                if (response.isSuccessful()) {
                	ChartItemDTO body = response.body();
                    // A successful response with an empty body is turned into a GENERAL_ERROR
                    // response, built separately for each callback.
                    if (body != null) {
                        List<RingBackToneDTO> ringBackToneDTOS = body.getRingBackToneDTOS();
                        if (toneListCallback != null) toneListCallback.onSuccess(ringBackToneDTOS);
                        if (itemCallback != null) itemCallback.onSuccess(body);
                    } else {
                        if (toneListCallback != null) {
                            ErrorResponse errorResponse = new ErrorResponse();
                            errorResponse.setCode(ErrorCode.GENERAL_ERROR);
                            errorResponse.setSubCode(ErrorSubCode.GENERAL_ERROR);
                            errorResponse.setDescription(ErrorSubCode.GENERAL_ERROR_DESC);
                            toneListCallback.onError(errorResponse);
                        }
                        if (itemCallback != null) {
                            ErrorResponse errorResponse = new ErrorResponse();
                            errorResponse.setCode(ErrorCode.GENERAL_ERROR);
                            errorResponse.setSubCode(ErrorSubCode.GENERAL_ERROR);
                            errorResponse.setDescription(ErrorSubCode.GENERAL_ERROR_DESC);
                            itemCallback.onError(errorResponse);
                        }
                    }

                } else {
                    try {
                    	// errorBody may be null; the resulting NullPointerException is caught
                    	// together with an IOException from reading the body, and both are
                    	// reported as converted errors.
                    	handleError(response.errorBody().string());
					} catch (IOException | NullPointerException e) {
						e.printStackTrace();
                        if (toneListCallback != null) toneListCallback.onError(toErrorResponse(e));
                        if (itemCallback != null) itemCallback.onError(toErrorResponse(e));
					}
                }
            }
            @Override
            public void onFailure(Call<ChartItemDTO> call, Throwable t) {
                // A cancelled request ends without telling either callback.
                if (call.isCanceled()) return;
                if (toneListCallback != null) toneListCallback.onError(toErrorResponse(t));
                if (itemCallback != null) itemCallback.onError(toErrorResponse(t));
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
            // Every parsed error is tagged with PRICING_API before it is passed on.
            errorResponse.setApiKey(ApiKey.PRICING_API);
            if (errorResponse.getCode() == ErrorCode.authentication_token_expired) {
                Callback2<String> mCallback = new Callback2<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // createCall runs before finish, so the retried request is built anew,
                        // including a fresh userId lookup.
                        createCall();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse error) {
                        if (toneListCallback != null) toneListCallback.onError(errorResponse);
                        if (itemCallback != null) itemCallback.onError(errorResponse);
                    }
                };

                // token expired: fetch again and retry, at most 3 attempts
                if (retryCount < 3) {
                    // Trace: the first send leaves retryCount at 1 and the second at 2, so both
                    // are retried; the third leaves it at 3, and a third expiry is reported
                    // instead, for at most three sends in all.
                    ApiRequests.fetchString(mCallback);
                } else {
                    if (toneListCallback != null) toneListCallback.onError(errorResponse);
                    if (itemCallback != null) itemCallback.onError(errorResponse);
                }

            } else {
                if (toneListCallback != null) toneListCallback.onError(errorResponse);
                if (itemCallback != null) itemCallback.onError(errorResponse);
            }
        } catch (Exception e) {
            if (toneListCallback != null) toneListCallback.onError(toErrorResponse(e));
            if (itemCallback != null) itemCallback.onError(toErrorResponse(e));
        }
    }
}
