/*
 * Fetches several charts in one batched store request and reports them as a single
 * ListOfSongsResponseDTO. The caller passes chart types and a callback to the constructor, then
 * sets maxCount, offset, imageWidth and the language fields. It then calls createCall, which goes
 * through BatchRequest to buildBatchItems for one GET item per chart type. finish then sends
 * batchCall. mapChartResults reduces a successful response, while an error body is parsed and
 * handed straight to the callback without any token refresh.
 */
package app.api.batch;

import android.net.Uri;

import app.callback.Callback2;
import app.crypto2.EncryptedValue;
import api.request.base.AbstractApiRequest;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.ListOfSongsResponseDTO;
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
 * into a single REST request as a "Batch" request. Each hit queries one chart.
 */
public class ChartBatchRequest extends BatchRequest {
    public static final EncryptedValue logger = new EncryptedValue(ChartBatchRequest.class.getSimpleName());

    public Callback2<ListOfSongsResponseDTO> callback;
    /**
     * Each entry becomes one batch item and one path segment after the chart mode segment, in list
     * order.
     */
    public List<String> chartTypes;
    /**
     * maxCount, offset and imageWidth are sent as decimal strings, so fields left unset go out as
     * 0.
     */
    public int maxCount;

    public int offset;

    public int imageWidth;

    /**
     * Joined with commas into one chartLanguages parameter; a null or empty list leaves that
     * parameter out.
     */
    public List<String> chartLanguages;

    /**
     * buildBatchItems replaces null with an empty string, so the userLanguage parameter is always
     * appended.
     */
    public String userLanguage;

    /**
     * Unlike the single requests, this does not build the call: createCall must run after the
     * query fields are set and before finish.
     */
    public ChartBatchRequest(List<String> chartTypes, Callback2<ListOfSongsResponseDTO> callback) {
        this.chartTypes = chartTypes;
        this.callback = callback;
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
        EncryptedValue log = logger;
        // batchCall.request() is read before sending, so finish fails if createCall has not run.
        String requestUrlMessage = "GetChartsBatchRequest request URL = "
                + batchCall.request().url();
        batchCall.enqueue(new Callback<ListOfResponseBatchItemsDTO>() {
            @Override
            public void onResponse(Call<ListOfResponseBatchItemsDTO> call, Response<ListOfResponseBatchItemsDTO> response) {
                EncryptedValue log = logger;
                if (response.isSuccessful()) {
                    // With no callback the response is not mapped at all.
                    if (callback != null)
                        callback.onSuccess(mapChartResults(response.body()));
                } else {
                    try {
                        String errorBodyStr = response.errorBody().string();
                        // Error bodies go to handleErrorBody, which reports them without retrying.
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

    @Override
    public void createCall() {
        // Only delegates, and the items still come from this class's buildBatchItems override.
        super.createCall();
    }

    /**
     * Creates a {@link ListOfRequestBatchItemsDTO} with one GET hit per chart type.
     *
     * @return A {@link ListOfRequestBatchItemsDTO} with one GET hit per chart type.
     */
    @Override
    public ListOfRequestBatchItemsDTO buildBatchItems() {
        int counter = 0;
        ListOfRequestBatchItemsDTO i = new ListOfRequestBatchItemsDTO();
        List<BatchRequestItemDTO> items = i.batch_items;
        StringBuilder chartLanguageParam = null;

        if (chartLanguages != null && !chartLanguages.isEmpty()) {
            chartLanguageParam = new StringBuilder();
            // Example: entries x, y and z give "x,y,z", and a single entry gives no comma.
            for (int index = 0; index < chartLanguages.size(); index++) {
                if (index == 0) {
                    chartLanguageParam.append(chartLanguages.get(index));
                } else {
                    chartLanguageParam.append(",").append(chartLanguages.get(index));
                }
            }
        }

        // This writes back to the field, so later rebuilds also see the empty string.
        if (userLanguage == null) {
            userLanguage = "";
        }

        String chartLanguageParamString = null;
        if (chartLanguageParam != null)
            chartLanguageParamString = chartLanguageParam.toString();


        if (chartTypes != null) {
            for (String type : chartTypes) {
                String finalUrl;
                BatchRequestItemDTO item = new BatchRequestItemDTO();
                counter++;

                // Each item's base URL comes from a new AbstractApiRequest's buildUrl.
                AbstractApiRequest abstractApiRequest = new AbstractApiRequest();
                String url = abstractApiRequest.buildUrl();

                String maxCountString = String.valueOf(maxCount);
                String offsetString = String.valueOf(offset);
                String imageWidthString = String.valueOf(imageWidth);

                // Per type the URL is base, then the lower-cased chart mode, then the type,
                // followed by mode, max, offset and imageWidth. chartLanguages is appended only
                // when set, and userLanguage comes last.
                final Uri.Builder builder = Uri.parse(url).buildUpon()
                        .appendPath(APIRequestParameters.EMode.CHART.toString().toLowerCase())
                        .appendPath(type)
                        .appendQueryParameter("mode", APIRequestParameters.EMode.CHART.toString().toLowerCase())
                        .appendQueryParameter("max", maxCountString)
                        .appendQueryParameter("offset", offsetString)
                        .appendQueryParameter("imageWidth", imageWidthString);
                if (chartLanguageParamString != null)
                    builder.appendQueryParameter("chartLanguages", chartLanguageParamString);
                final Uri uri = builder
                        .appendQueryParameter("userLanguage", userLanguage)
                        .build();


                finalUrl = uri.toString();

                // Ids are 1-based in chartTypes order: three types give ids "1", "2" and "3".
                item.id = String.valueOf(counter);
                item.url = finalUrl;
                String s = "GET";
                item.method = s;
                items.add(item);
            }
        }

        return i;
    }

    /**
     * Maps the {@link ListOfResponseBatchItemsDTO} response from the server into a {@link ListOfSongsResponseDTO} object
     * that holds every chart that was returned successfully.
     *
     * @param response The response object from the server that comes from our batched request.
     * @return A {@link ListOfSongsResponseDTO} object that summarizes the charts.
     */
    public final ListOfSongsResponseDTO mapChartResults(ListOfResponseBatchItemsDTO response) {
        Gson gson = new Gson();
        ListOfSongsResponseDTO chartResponse = new ListOfSongsResponseDTO();
        List<ChartItemDTO> chartItems = new ArrayList<ChartItemDTO>();
        List<BatchItemResponseDTO> batchResponseItems = response.getBatch_items();
        // Only items whose code is "200" are parsed. An exception on one item, such as bad JSON or
        // a null code, skips just that item.
        for (int i = 0; i < batchResponseItems.size(); i++) {
            try {
                BatchItemResponseDTO item = batchResponseItems.get(i);
                if (item.code.equals("200")) {
                    ChartItemDTO chartItemDTO = gson.fromJson(item.body, ChartItemDTO.class);
                    chartItems.add(chartItemDTO);
                }
            } catch (Exception e) {
                EncryptedValue log = logger;
            }
        }
        // The total counts batch items, not parsed charts: three items with one failing give a
        // total of 3 and two chart entries.
        chartResponse.setTotalItemCount(batchResponseItems.size());
        chartResponse.setChartItemDTO(chartItems);
        return chartResponse;
    }


    public void handleErrorBody(final String errorBody) {
        // Without a callback the error body is not even parsed.
        if (callback == null) return;
        try {
            Gson GSON = new Gson();
            Type type = new TypeToken<ErrorResponse>() {
            }.getType();
            final ErrorResponse errorResponse = GSON.fromJson(errorBody, type);
            // Unlike the single requests, an expired-token error is passed on unchanged, with no
            // refresh or resend.
            callback.onError(errorResponse);
        } catch (Exception e) {
            callback.onError(toExceptionErrorResponse(e));
        }
    }
}
