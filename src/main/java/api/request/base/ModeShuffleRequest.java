/*
 * Requests shuffle content for one content id, limited to the track, bundle, playlist and album
 * modes, and hands the ChartItemDTO and its ring-back-tone list to up to two callbacks. The
 * constructor builds the Retrofit Call via createCall, and finish increments retryCount and
 * enqueues a clone of that call. Error bodies go to handleError, which parses them into an
 * ErrorResponse with Gson. An expired-token code triggers ApiRequests.fetchString and, if that
 * succeeds, createCall followed by finish, until retryCount reaches 3.
 */
package api.request.base;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.client.ApiRequests;
import app.callback.Callback2;
import app.crypto2.EncryptedValue;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ModeShuffleRequest extends AbstractApiRequest {
    public static final EncryptedValue logger = new EncryptedValue(ModeShuffleRequest.class.getSimpleName());

    // Parameters
    public String contentId;

    // Variables
    public Call<ChartItemDTO> call;
	/**
	 * The constructor does not set this; callers assign it directly, and each outcome is reported
	 * to it as well as to itemCallback.
	 */
	public Callback2<List<RingBackToneDTO>> toneListCallback;
	public Callback2<ChartItemDTO> itemCallback;

    public RequestParams params;
    /**
     * Incremented at the start of every finish and read by handleError to cap token-expiry
     * retries.
     */
    public int retryCount = 0;

    // Constructor

    public ModeShuffleRequest(String contentId, Callback2<ChartItemDTO> itemCallback, RequestParams params) {
        this.contentId = contentId;
        this.itemCallback = itemCallback;
        this.params = params;
        // The call must exist before finish, which clones it.
        createCall();
    }

    public void createCall() {

        IHttpBaseAPIService service = createService();
        String url = buildUrl();
        String contentId = this.contentId;

        // get parameters
        Map<String, String> parameters = new HashMap<>();
        // One query key holds one value, so the four modes go comma-separated in "mode".
        parameters.put("mode", APIRequestParameters.EMode.TRACK.value()
                + "," + APIRequestParameters.EMode.BUNDLE.value()
                + "," + APIRequestParameters.EMode.PLAYLIST.value()
                + "," + APIRequestParameters.EMode.ALBUM.value());

        // Only displayLanguage from params is sent; a null params or null language just omits the
        // key.
        if (params != null) {
            if (params.displayLanguage != null)
                parameters.put("displayLanguage", params.displayLanguage);
        }

        // Overwrites the previous call, so a retry after token expiry sends a freshly built
        // request.
        call = service.getShuffleContent(url, contentId, parameters);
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
        // Each finish enqueues a fresh clone, because a Retrofit Call can be executed only once;
        // the stored call stays unsent, so later retries can clone it again.
        call.clone().enqueue(new Callback<ChartItemDTO>() {
            @Override
            public void onResponse(Call<ChartItemDTO> call, Response<ChartItemDTO> response) {
            	String value = logger.value;
                if (response.isSuccessful()) {
                	ChartItemDTO body = response.body();
                    List<RingBackToneDTO> ringBackToneDTOS = body.getRingBackToneDTOS();
                    if (toneListCallback != null) toneListCallback.onSuccess(ringBackToneDTOS);
                    if (itemCallback != null) itemCallback.onSuccess(body);
                } else {
                    try {
                    	// An IOException from reading the error body is reported to both callbacks
                    	// as a converted error.
                    	handleError(response.errorBody().string());
					} catch (IOException e) {
						e.printStackTrace();
                        if (toneListCallback != null) toneListCallback.onError(toErrorResponse(e));
                        if (itemCallback != null) itemCallback.onError(toErrorResponse(e));
					}
                }
            }
            @Override
            public void onFailure(Call<ChartItemDTO> call, Throwable t) {
                // Transport failures are converted with toErrorResponse and reported to both
                // callbacks.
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
            // Only the expired-token code leads to a retry; any other parsed code goes straight to
            // both callbacks.
            if (errorResponse.getCode() == ErrorCode.authentication_token_expired) {
                Callback2<String> mCallback = new Callback2<String>() {
                    @Override
                    public void onSuccess(String response) {
                        // Rebuilding before finish means the retry picks up the current params.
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
                    // Trace: the sends leave retryCount at 1, 2 and then 3, so only the first two
                    // expiries are retried, and a third is reported to the callbacks.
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
            // Reached on a parse failure, or when Gson returns null for an empty body, and the
            // exception itself is reported in converted form.
            if (toneListCallback != null) toneListCallback.onError(toErrorResponse(e));
            if (itemCallback != null) itemCallback.onError(toErrorResponse(e));
        }
    }

}
