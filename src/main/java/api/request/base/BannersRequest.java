/*
 * Fetches banners for a content id from the catalog server, narrowed by filters derived from the
 * banner configuration, the user's subscription and a list of languages. buildCall() turns these
 * inputs into a list of "key:value" filter strings and builds the Retrofit call. finish() sends a
 * clone of that call and passes the banner list or an ErrorResponse to the callback. An expired
 * authentication token leads to a token refresh, a rebuilt call and a resend, only while
 * retryCount is below 3.
 */
package api.request.base;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallevel.baseline.http.api_action.dtos.BannerDTO;
import com.vallevel.baseline.http.api_action.dtos.BannerListDTO;
import com.vallevel.baseline.http.api_action.dtos.UserSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.BannerFilterTypeDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.BannersConfigDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.retrofit_io.IHttpBaseAPIService;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.client.ApiRequests;
import app.callback.Callback2;
import app.crypto2.EncryptedValue;
import app.util.StringStore;

public class BannersRequest extends AbstractApiRequest {
    public static final EncryptedValue LOG = new EncryptedValue(BannersRequest.class.getSimpleName());
    public Call<BannerListDTO> call;
    public Callback2<List<BannerDTO>> callback;
    public String contentId;
    public UserSubscriptionDTO subscription;
    public BannersConfigDTO bannersConfig;
    public int retryCount = 0;
    public List<String> languages;

    /**
     * All inputs are stored before buildCall() because the filters are computed from them during
     * construction.
     */
    public BannersRequest(String contentId, List<String> languages, UserSubscriptionDTO subscription, BannersConfigDTO bannersConfig, Callback2<List<BannerDTO>> callback) {
        this.contentId = contentId;
        this.callback = callback;
        this.languages=languages;
        this.subscription = subscription;
        this.bannersConfig = bannersConfig;
        buildCall();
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
        // A clone is enqueued, so this.call itself is never executed and finish() can run again
        // without a buildCall() in between.
        call.clone().enqueue(new Callback<BannerListDTO>() {

            @Override
            public void onResponse(Call<BannerListDTO> call, Response<BannerListDTO> response) {
                String tag = LOG.tag;
                if (response.isSuccessful()) {
                    BannerListDTO bannerListDTO = response.body();
                    // Only the banner list inside the wrapper DTO reaches the callback.
                    List<BannerDTO> banners = bannerListDTO.getBanners();
                    callback.onSuccess(banners);
                } else {
                    try {
                        String responseBody = response.errorBody().string();
                        handleErrorBody(responseBody);
                    } catch (IOException e) {
                       // e is typed IOException, so the Exception overload runs and reports
                       // GENERAL_ERROR with the message.
                       e.printStackTrace();
                        callback.onError(toErrorResponse(e));
                    }
                }

            }


            @Override
            public void onFailure(Call<BannerListDTO> call, Throwable t) {
                if (callback != null) {
                    callback.onError(toErrorResponse(t));
                }
            }


        });
    }

    public void buildCall() {
        IHttpBaseAPIService service = createService();
        String url = buildUrl();
        // contentId is passed to the service as the content name argument.
        String contentName = this.contentId;
        List<String> filters=new ArrayList<String>();
        boolean isLang,isClassOfServiceRequired,isUSerTypeRequired;
        // All three flags stay false unless the whole chain is present: bannersConfig, its
        // user-type banners and their filter type DTO. Without that chain no class-of-service or
        // status filter is added.
        isLang=isClassOfServiceRequired=isUSerTypeRequired=false;
        if(bannersConfig!=null&&bannersConfig.getUserTypeBanners()!=null&&bannersConfig.getUserTypeBanners().getFilterTypeDTO()!=null){
            BannerFilterTypeDTO filterTypeObj=bannersConfig.getUserTypeBanners().getFilterTypeDTO();
            isLang=filterTypeObj.isLanguageRequired();
            isClassOfServiceRequired=filterTypeObj.isClassOfServiceRequired();
            isUSerTypeRequired=filterTypeObj.isUserTypeRequired();
        }
        // A class of service X yields the filter "classOfService:X". It is skipped when there is
        // no subscription or the value is null or empty.
        if(isClassOfServiceRequired&&subscription!=null) {
            String cos=subscription.getClass_of_service();
            if(cos!=null&&!cos.isEmpty()){
                String classOfService= "classOfService:"+cos;
                filters.add(classOfService);
            }
        }

        // A status S yields "userStatus:S", under the same null and empty checks.
        if(isUSerTypeRequired&&subscription!=null){
            String sts=subscription.getStatus();
            if(sts!=null&&!sts.isEmpty()){
                String status="userStatus:"+sts;
                filters.add(status);
            }
        }

        // The language filter does not depend on the config flags and is added whenever languages
        // is non-empty. A single language is appended bare, so [en] adds en after the prefix.
        // Several are quoted and joined, so [en, fr] adds 'en' or 'fr'.
        StringBuilder langFormatter= StringStore.newBuilder("language:");
        if (languages != null && !languages.isEmpty()) {
            if (languages.size() == 1) {
                langFormatter.append(languages.get(0));
            } else {
                for (int i = 0; i < languages.size(); i++) {
                    if (i > 0)
                        langFormatter.append(" or ");
                    langFormatter.append(StringStore.newBuilder("'").append(languages.get(i)).append("'").toString());
                }
            }
            filters.add(langFormatter.toString());
        }

        // Filters go in the order class of service, user status, language. An empty list is passed
        // when none apply.
        this.call = service.getBannerContent(url, contentName, filters);
    }

    public void handleErrorBody(String responseBody) {
        try {
            Gson gson = new Gson();
            Type type = new TypeToken<ErrorResponse>() {
            }.getType();
            final ErrorResponse errorResponse = gson.fromJson(responseBody, type);

            if (errorResponse.getCode() == ErrorCode.authentication_token_expired) {
                // Refresh auth token
                Callback2 authTokenCallback = new Callback2<String>() {
                    @Override
                    public void onSuccess(String responseData) {
                        // Rebuilding recomputes the filters from the current field values before
                        // resending.
                        buildCall();
                        finish();
                    }

                    @Override
                    public void onError(ErrorResponse refreshError) {
                        if (callback != null) {
                            callback.onError(errorResponse);
                        }
                    }
                };
                // The first send leaves retryCount at 1 and the third at 3. A third expiry is
                // therefore passed to the callback rather than refreshed.
                if (retryCount < 3)
                    ApiRequests.fetchString(authTokenCallback);
                else
                    callback.onError(errorResponse);
                return;
            }

            callback.onError(errorResponse);
        } catch (Exception ex) {
            // Parse or dispatch failures become GENERAL_ERROR with the exception's message.
            callback.onError(toErrorResponse(ex));
        }
    }
}
