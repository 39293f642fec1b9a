/*
 * Asks the family service to remove a child identified by msisdn and reports the reply DTO or an
 * ErrorResponse to the listener. The msisdn is kept both in a body DTO and in a field, because
 * createCall() puts the field into the cmsisdn query each time it rebuilds. finish() counts the
 * send and enqueues the call. Token-expired errors go through retry() and fetchString, and a
 * successful refresh rebuilds the call and sends it again.
 */
package app.api.family;

import app.api.BaseApiRequest;
import app.callback.Callback2;
import app.client.ApiRequests;
import app.crypto2.EncryptedValue;
import app.image.circle.AppUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import com.vallevel.baseline.http.api_action.dtos.familyandfriends.ChildOperationRequestDTO;
import com.vallevel.baseline.http.api_action.dtos.familyandfriends.ChildOperationResponseDTO;
import com.vallevel.baseline.http.api_action.errormodule.ApiKey;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RemoveChildRequest extends BaseApiRequest {

    public static final EncryptedValue LOG = new EncryptedValue(GetParentInfoRequest.class.getSimpleName());
    public Call<ChildOperationResponseDTO> call;
    public int retryCount = 0;
    public Callback2<ChildOperationResponseDTO> listener;
    public ChildOperationRequestDTO request;
    /**
     * Read by every createCall() as cmsisdn, so it must be set before createCall() runs, as the
     * constructor does.
     */
    public String msisdn;

    public RemoveChildRequest(Callback2<ChildOperationResponseDTO> listener, String msisdn) {
        this.listener = listener;
        request = new ChildOperationRequestDTO();
        request.setMsisdn(msisdn);
        this.msisdn = msisdn;
        createCall();
    }


    @Override
    public void cancel() {
        if (call != null) {
            try {
                call.cancel();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }


    @Override
    public void finish() {

        // Counted before the send, so handleError sees the number of sends including the one just
        // answered.
        retryCount++;

        call.enqueue(new Callback<ChildOperationResponseDTO>() {
            @Override
            public void onResponse(Call<ChildOperationResponseDTO> call, Response<ChildOperationResponseDTO> response) {

                // A successful response with a null body is handled as an error. If errorBody is
                // also null, an empty-body error is reported.
                if (response.isSuccessful() && response.body() != null) {

                    if (listener != null) listener.onSuccess(response.body());

                } else {
                    try {
                        if (response.errorBody() != null) {

                            handleError(response.errorBody().string());
                        } else if (listener != null) {
                            listener.onError(toErrorResponse(new IOException("Empty response body")));
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        listener.onError(toErrorResponse(e));
                    }
                }
            }

            @Override
            public void onFailure(Call<ChildOperationResponseDTO> call, Throwable t) {
                if (listener != null) listener.onError(toErrorResponse(t));

            }
        });
    }


    /**
     * The token is read when the call is built, so each rebuild carries whatever token is current
     * then.
     */
    public void createCall() {
        IHttpBaseAPIService service = getService();
        String endPointProtocol = getEndpointPath();
        Map<String, String> queries = new HashMap<>();
        queries.put("store_id", getBaseUrl());
        queries.put("cred.token", AppUtils.getAuthToken());
        queries.put("mode", "APP");
        queries.put("cmsisdn", msisdn);
        // Only the query map is passed to removeChild; the request DTO built in the constructor
        // does not go into this call.
        call = service.removeChild(endPointProtocol, queries);
    }

    public void retry(Callback2<String> listener) {

        // Once the count reaches 3, this reports an error to the listener without refreshing.
        if (retryCount < 3) {
            ApiRequests.fetchString(listener);
        } else if (listener != null) {
            listener.onError(toErrorResponse(new IOException("Retry limit reached")));
        }

    }

    public void handleError(String string) {
        try {
            ErrorResponse errorResponse = (ErrorResponse) new Gson().fromJson(string,
                    new TypeToken<ErrorResponse>() {
                    }.getType());
            errorResponse.setApiKey(ApiKey.REFERRAL_SERVICE_ERROR);
            // There is no count check here; retry() holds the limit. If every reply is
            // token-expired, sends 1 and 2 each lead to a refresh. After send 3, retry() reports
            // its limit error to the inner callback, which passes the original token-expired error
            // on to the listener.
            if (errorResponse.getCode() == ErrorCode.authentication_token_expired) {
                retry(new Callback2<String>() {
                    @Override
                    public void onSuccess(String data) {
                        // A new Call is built because a Retrofit Call can be enqueued only once.
                        createCall();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse error) {
                        // The refresh or limit error is replaced by the original token-expired
                        // error tagged REFERRAL_SERVICE_ERROR.
                        if (listener != null) listener.onError(errorResponse);
                    }
                });
            } else {
                listener.onError(errorResponse);
            }

        } catch (Exception e) {

            listener.onError(toErrorResponse(e));
        }
    }

}
