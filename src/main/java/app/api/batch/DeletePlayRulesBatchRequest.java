package app.api.batch;

import android.net.Uri;

import app.callback.Callback2;
import app.config.ServerConfig;
import app.crypto2.EncryptedValue;
import app.image.circle.AppUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.api_action.storeapis.batchrequest.BatchItemResponseDTO;
import com.vallevel.baseline.http.api_action.storeapis.batchrequest.BatchRequestItemDTO;
import com.vallevel.baseline.http.api_action.storeapis.batchrequest.ListOfRequestBatchItemsDTO;
import com.vallevel.baseline.http.api_action.storeapis.batchrequest.ListOfResponseBatchItemsDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * This is a batch request class where the created {@link Call} contains multiple hits to the server, all bundled
 * into a single REST request as a "Batch" request. Each hit deletes one play rule.
 */
public class DeletePlayRulesBatchRequest extends BatchRequest {
    public static final EncryptedValue logger = new EncryptedValue(DeletePlayRulesBatchRequest.class.getSimpleName());

    public List<String> ruleIds;
    public Callback2<List<String>> callback;

    /**
     * The fields are assigned before super.createCall(), because buildBatchItems reads ruleIds
     * during that call.
     */
    public DeletePlayRulesBatchRequest(List<String> ruleIds, Callback2<List<String>> callback) {
        this.ruleIds = ruleIds;
        this.callback = callback;
        super.createCall();
    }

    @Override
    public void cancel() {
        if (batchCall != null) {
            try {
                batchCall.cancel();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void finish() {
        // Sent once only: there is no retry count and no token refresh for this request.
        batchCall.enqueue(new Callback<ListOfResponseBatchItemsDTO>() {
            @Override
            public void onResponse(Call<ListOfResponseBatchItemsDTO> call, Response<ListOfResponseBatchItemsDTO> response) {
                EncryptedValue log = logger;
                if (response.isSuccessful()) {
                    if (callback != null)
                        callback.onSuccess(mapResults(response.body()));
                } else {
                    try {
                        String errorBodyStr = response.errorBody().string();
                        handleErrorBody(errorBodyStr);
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (callback != null)
                            callback.onError(toExceptionErrorResponse(e));
                    }
                }
            }

            @Override
            public void onFailure(Call<ListOfResponseBatchItemsDTO> call, Throwable t) {
                EncryptedValue log = logger;
                String message = t.getMessage();
                if (callback != null) {
                    ErrorResponse errorResponse = toErrorResponse(t);
                    callback.onError(errorResponse);
                }
            }
        });
    }

    /**
     * Creates a {@link ListOfRequestBatchItemsDTO} with one DELETE hit per play rule id.
     *
     * @return A {@link ListOfRequestBatchItemsDTO} with one DELETE hit per play rule id.
     */
    @Override
    public ListOfRequestBatchItemsDTO buildBatchItems() {
        // Item ids count from 1 in list order. For example, three rule ids give items "1", "2" and
        // "3".
        int counter = 0;
        ListOfRequestBatchItemsDTO i = new ListOfRequestBatchItemsDTO();
        List<BatchRequestItemDTO> items = i.batch_items;
        // A null ruleIds list produces an empty batch.
        if (ruleIds != null) {
            for (String id : ruleIds) {
                String finalUrl;
                BatchRequestItemDTO item = new BatchRequestItemDTO();
                counter++;

                // Each item URL is serverNameStore/version/<ringback mode>/subs/playrules/<id>,
                // with store_id and cred.token added as query parameters. appendPath encodes the
                // id as a single path segment.
                final Uri uri = Uri.parse(ServerConfig.serverNameStore + "/" + ServerConfig.version).buildUpon()
                        .appendPath(APIRequestParameters.EMode.RINGBACK.value())
                        .appendPath("subs")
                        .appendPath("playrules")
                        .appendPath(id)
                        .appendQueryParameter("store_id", String.valueOf(ServerConfig.storeId))
                        .appendQueryParameter("cred.token", AppUtils.getAuthToken())
                        .build();
                finalUrl = uri.toString();

                item.id = String.valueOf(counter);
                item.url = finalUrl;
                String s = "DELETE";
                item.method = s;
                items.add(item);
            }
        }

        return i;
    }

    /**
     * Maps the {@link ListOfResponseBatchItemsDTO} response from the server into a list holding "Success" or
     * "Failure" for each play rule, in request order. Rules deleted successfully are also removed locally.
     *
     * @param response The response object from the server that comes from our batched request.
     * @return The result of each delete, in request order.
     */
    public final List<String> mapResults(ListOfResponseBatchItemsDTO response) {
        List<String> ruleResults = new ArrayList<>();
        List<BatchItemResponseDTO> items = response.getBatch_items();
        // Results are matched to ruleIds by position. The server must therefore answer in request
        // order, with no more items than there are ids.
        for (int i = 0; i < items.size(); i++) {
            BatchItemResponseDTO item = items.get(i);
            // Only the exact code "200" counts as success. Any other code, including other 2xx
            // codes, is recorded as "Failure".
            if (item.code.equals("200")) {
                // The local list is changed only for rules the server confirmed as deleted.
                AppUtils.removeFromSongList(ruleIds.get(i));
                ruleResults.add("Success");
            } else {
                ruleResults.add("Failure");
            }
        }
        return ruleResults;
    }

    /**
     * Unlike the single requests, there is no token refresh here. Any parsed error body goes
     * straight to the callback.
     */
    public void handleErrorBody(final String errorBody) {
        if (callback == null)
            return;
        try {
            Gson GSON = new Gson();
            Type type = new TypeToken<ErrorResponse>() {
            }.getType();
            final ErrorResponse errorResponse = GSON.fromJson(errorBody, type);
            callback.onError(errorResponse);
        } catch (Exception e) {
            callback.onError(toExceptionErrorResponse(e));
        }
    }
}
