/*
 * Base class for calls that bundle several server hits into one batch request. createCall fills
 * the query map, asks buildBatchItems for the items and stores the call in batchCall, which
 * subclasses send and cancel.
 */
package app.api.batch;

import app.api.BaseApiRequest;

import com.vallevel.baseline.http.api_action.storeapis.batchrequest.ListOfRequestBatchItemsDTO;
import com.vallevel.baseline.http.api_action.storeapis.batchrequest.ListOfResponseBatchItemsDTO;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

public class BatchRequest extends BaseApiRequest {

    public Call<ListOfResponseBatchItemsDTO> batchCall;

    public void createCall() {
        IHttpBaseAPIService proxySubs = getService();
        String proxyUrl = getEndpointPath();
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("store_id", getBaseUrl());
        // A fixed cred.msisdn of "0" is sent, and no auth token is added at this level.
        paramsMap.put("cred.msisdn", "0");

        // The request items come from the subclass
        ListOfRequestBatchItemsDTO i = buildBatchItems();
        batchCall = proxySubs.getResponseOfBatchRequest(proxyUrl, paramsMap, i);

    }

    // Each batch request overrides this to supply its items
    public ListOfRequestBatchItemsDTO buildBatchItems() {
        // Throwing null raises a NullPointerException, so createCall fails for any class that does
        // not override this.
        throw null;
    }

}
