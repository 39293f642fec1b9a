/*
 * Describes the calls to the catalog, store, authentication, notification and header-enrichment
 * servers as Retrofit annotations. Retrofit builds the implementation, and each method returns a
 * Call that does nothing until execute() or enqueue() runs it. Request bodies are the
 * purchase_combo DTOs, other DTOs or string maps, written by the configured converter. Replies are
 * read into the declared types, and Call<Void> discards any reply body.
 */
package com.vallevel.baseline.http.retrofit_io;

import api.purchase.combo.ComboBillingResponse;

import com.vallevel.baseline.http.api_action.dtos.AppUtilityDTO;
import com.vallevel.baseline.http.api_action.dtos.AuthenticationToken;
import com.vallevel.baseline.http.api_action.dtos.BannerListDTO;
import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.CryptoPayloadDto;
import com.vallevel.baseline.http.api_action.dtos.DynamicChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.DynamicChartsDTO;
import com.vallevel.baseline.http.api_action.dtos.FAQDTO;
import com.vallevel.baseline.http.api_action.dtos.HeaderResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.ListOfPlayRulesDTO;
import com.vallevel.baseline.http.api_action.dtos.ListOfSubscriptionsDTO;
import com.vallevel.baseline.http.api_action.dtos.PurchasedAssetList;
import com.vallevel.baseline.http.api_action.dtos.RUrlResponseDto;
import com.vallevel.baseline.http.api_action.dtos.RecommendationDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.StoreIdentificationResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.TallaVelCopyContentDTO;
import com.vallevel.baseline.http.api_action.dtos.TnCDTO;
import com.vallevel.baseline.http.api_action.dtos.UpdateUDSUserStateDTO;
import com.vallevel.baseline.http.api_action.dtos.UpdateUserDefinedShuffleResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.UserHistoryResultsDTO;
import com.vallevel.baseline.http.api_action.dtos.UserInfoDTO;
import com.vallevel.baseline.http.api_action.dtos.UserSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.AppConfigParentDTO;
import com.vallevel.baseline.http.api_action.dtos.familyandfriends.ChildOperationRequestDTO;
import com.vallevel.baseline.http.api_action.dtos.familyandfriends.ChildOperationResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.familyandfriends.GetChildInfoResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.familyandfriends.GetParentInfoResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.ListOfAvailabilityDTO;
import com.vallevel.baseline.http.api_action.dtos.search.CategorySearchResultDTO;
import com.vallevel.baseline.http.api_action.dtos.search.TagResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.udp.ListOfUserDefinedPlaylistDTO;
import com.vallevel.baseline.http.api_action.dtos.udp.UdpDetailDTO;
import com.vallevel.baseline.http.api_action.dtos.udp.UserDefinedPlaylistDTO;
import com.vallevel.baseline.http.api_action.dtos.userjourneynotifi.ServerSyncRequestDto;
import com.vallevel.baseline.http.api_action.dtos.userjourneynotifi.ServerSyncResponseDto;
import com.vallevel.baseline.http.api_action.storeapis.AddContentToUDPQueryParameters;
import com.vallevel.baseline.http.api_action.storeapis.CreateUserDefinedPlaylistQueryParams;
import com.vallevel.baseline.http.api_action.storeapis.FeedBackRequestParameters;
import com.vallevel.baseline.http.api_action.storeapis.batchrequest.ListOfRequestBatchItemsDTO;
import com.vallevel.baseline.http.api_action.storeapis.batchrequest.ListOfResponseBatchItemsDTO;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ComboApiPlayRuleDto;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ComboApiSubscriptionDto;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboRequestDTO;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboResponseDTO;

import java.util.List;
import java.util.Map;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;
import retrofit2.http.Url;

/**
 * Every call takes the path prefix its request class builds (catalog/v3/json/&lt;store&gt;, store/v3 or
 * notification/v3/&lt;store&gt;) as the first, encoded path part. stubs/API.md lists the routes.
 */
public interface IHttpBaseAPIService {

    // Catalog server

    @GET("{prefix}/app/config")
    Call<AppConfigParentDTO> getAppConfigRequest(@Path(value = "prefix", encoded = true) String prefix);

    /**
     * Overload of the plain config call. Each map entry becomes a query parameter, and Retrofit
     * throws IllegalArgumentException for a null map, key or value.
     */
    @GET("{prefix}/app/config")
    Call<AppConfigParentDTO> getAppConfigRequest(@Path(value = "prefix", encoded = true) String prefix,
                                                 @QueryMap Map<String, String> query);

    @GET("{prefix}/banner/{id}")
    Call<BannerListDTO> getBannerContent(@Path(value = "prefix", encoded = true) String prefix,
                                         @Path("id") String contentId, @Query("filter") List<String> filters);

    /**
     * Unlike prefix, id is percent-encoded, so a "/" inside chartId stays in one path segment. A
     * null id makes Retrofit throw IllegalArgumentException.
     */
    @GET("{prefix}/chart/{id}")
    Call<ChartItemDTO> getChartContent(@Path(value = "prefix", encoded = true) String prefix,
                                       @Path("id") String chartId, @QueryMap Map<String, String> query);

    /**
     * Reads the chart record itself as DynamicChartsDTO. Its item list under the same id is a
     * separate call with a different reply type.
     */
    @GET("{prefix}/dynamic-chart/{id}")
    Call<DynamicChartsDTO> getDynamicChart(@Path(value = "prefix", encoded = true) String prefix,
                                           @Path("id") String chartId, @QueryMap Map<String, String> query);

    /**
     * Same id and query shape as getDynamicChart, but the reply is DynamicChartItemDTO.
     */
    @GET("{prefix}/dynamic-chart/{id}/item")
    Call<DynamicChartItemDTO> getDynamicChartItem(@Path(value = "prefix", encoded = true) String prefix,
                                                  @Path("id") String chartId, @QueryMap Map<String, String> query);

    /**
     * The reply type, RingBackToneDTO, is the same type PurchaseComboRequestParameters keeps in
     * ringbackDTO.
     */
    @GET("{prefix}/content/ringback/{id}")
    Call<RingBackToneDTO> getContentRequest(@Path(value = "prefix", encoded = true) String prefix,
                                            @Path("id") String toneId, @QueryMap Map<String, String> query);

    /**
     * Shuffle content is read into ChartItemDTO, the same type that charts and plain search use.
     */
    @GET("{prefix}/shuffle/{id}")
    Call<ChartItemDTO> getShuffleContent(@Path(value = "prefix", encoded = true) String prefix,
                                         @Path("id") String contentId, @QueryMap Map<String, String> query);

    /**
     * All search terms travel in the query map. The reply reuses ChartItemDTO, whereas category
     * search has its own result type.
     */
    @GET("{prefix}/search")
    Call<ChartItemDTO> getSearchResults(@Path(value = "prefix", encoded = true) String prefix,
                                        @QueryMap Map<String, String> query);

    @GET("{prefix}/search/category")
    Call<CategorySearchResultDTO> getCategorySearch(@Path(value = "prefix", encoded = true) String prefix,
                                                    @QueryMap Map<String, String> query);

    /**
     * Tag search under search/tags, also driven only by the query map.
     */
    @GET("{prefix}/search/tags")
    Call<TagResponseDTO> getSearchTags(@Path(value = "prefix", encoded = true) String prefix,
                                       @QueryMap Map<String, String> query);

    /**
     * Recommendations are requested with the query map alone; no content id is in the path.
     */
    @GET("{prefix}/recommendation")
    Call<RecommendationDTO> getRecommendationContent(@Path(value = "prefix", encoded = true) String prefix,
                                                     @QueryMap Map<String, String> query);

    @GET("{prefix}/pricing/subscriptions")
    Call<ListOfSubscriptionsDTO> getListOfSubscriptions(@Path(value = "prefix", encoded = true) String prefix,
                                                        @QueryMap Map<String, String> query);

    /**
     * Calls pricing/availability, not a udp route, and reads ListOfAvailabilityDTO.
     */
    @GET("{prefix}/pricing/availability")
    Call<ListOfAvailabilityDTO> getPricingUdpDetailPlaylist(@Path(value = "prefix", encoded = true) String prefix,
                                                            @QueryMap Map<String, String> query);

    /**
     * language is the only query parameter, and Retrofit leaves it out when it is null. The FAQ
     * call works the same way.
     */
    @GET("{prefix}/tnc")
    Call<TnCDTO> getTnCRequest(@Path(value = "prefix", encoded = true) String prefix,
                               @Query("language") String language);

    @GET("{prefix}/faq")
    Call<FAQDTO> getFAQRequest(@Path(value = "prefix", encoded = true) String prefix,
                               @Query("language") String language);

    // Store server

    @POST("{prefix}/otp/generate")
    Call<Void> generateOTP(@Path(value = "prefix", encoded = true) String prefix,
                           @QueryMap Map<String, String> query, @Body CryptoPayloadDto body);

    /**
     * Map-body overload of the CryptoPayloadDto form on the same route. Call<Void> drops any reply
     * body, so success shows only as the HTTP status.
     */
    @POST("{prefix}/otp/generate")
    Call<Void> generateOTP(@Path(value = "prefix", encoded = true) String prefix,
                           @QueryMap Map<String, String> query, @Body Map<String, String> body);

    /**
     * The reply is typed Object, so its Java shape depends on the converter; with Gson it becomes
     * maps, lists, strings, booleans and doubles.
     */
    @POST("{prefix}/otp/validate")
    Call<Object> validateOTP(@Path(value = "prefix", encoded = true) String prefix,
                             @QueryMap Map<String, String> query, @Body CryptoPayloadDto body);

    /**
     * Map-body overload with the same route and Object reply.
     */
    @POST("{prefix}/otp/validate")
    Call<Object> validateOTP(@Path(value = "prefix", encoded = true) String prefix,
                             @QueryMap Map<String, String> query, @Body Map<String, String> body);

    @GET("{prefix}/user/info")
    Call<UserInfoDTO> getUserInfo(@Path(value = "prefix", encoded = true) String prefix,
                                  @QueryMap Map<String, String> query);

    /**
     * The reply is a JSON array read into List<UserSubscriptionDTO>. A POST on the same path
     * creates a subscription instead.
     */
    @GET("{prefix}/user/subscriptions")
    Call<List<UserSubscriptionDTO>> getUserSubscription(@Path(value = "prefix", encoded = true) String prefix,
                                                        @QueryMap Map<String, String> query);

    /**
     * The body is a ComboApiSubscriptionDto, whose constructors default auto_renewal to true and
     * start with a new ExtraInfoDto for extra_info. The reply is a single UserSubscriptionDTO.
     */
    @POST("{prefix}/user/subscriptions")
    Call<UserSubscriptionDTO> createUserSubscription(@Path(value = "prefix", encoded = true) String prefix,
                                                     @QueryMap Map<String, String> query,
                                                     @Body ComboApiSubscriptionDto body);

    /**
     * Uses PUT on the subscription's own path with a string-map body, rather than DELETE. The id
     * segment is the catalogSubscriptionId argument, percent-encoded.
     */
    @PUT("{prefix}/user/subscriptions/{id}")
    Call<UserSubscriptionDTO> unsubscribe(@Path(value = "prefix", encoded = true) String prefix,
                                          @Path("id") String catalogSubscriptionId,
                                          @QueryMap Map<String, String> query, @Body Map<String, String> body);

    @GET("{prefix}/user/history")
    Call<UserHistoryResultsDTO> getUserHistory(@Path(value = "prefix", encoded = true) String prefix,
                                               @QueryMap Map<String, String> query);

    /**
     * GET lists play rules; a POST on the same path creates one.
     */
    @GET("{prefix}/ringback/subs/playrules")
    Call<ListOfPlayRulesDTO> getPlayrules(@Path(value = "prefix", encoded = true) String prefix,
                                          @QueryMap Map<String, String> query);

    /**
     * Creates a play rule from a ComboApiPlayRuleDto, the same class PurchaseComboRequestDTO nests
     * under playrule. It reads the same response type as purchaseCombo.
     */
    @POST("{prefix}/ringback/subs/playrules")
    Call<PurchaseComboResponseDTO> setPurchaseRbt(@Path(value = "prefix", encoded = true) String prefix,
                                                  @QueryMap Map<String, String> query, @Body ComboApiPlayRuleDto body);

    /**
     * Deletes one play rule by id; with Call<Void>, only the status code tells the outcome.
     */
    @DELETE("{prefix}/ringback/subs/playrules/{id}")
    Call<Void> deletePlayRule(@Path(value = "prefix", encoded = true) String prefix,
                              @Path("id") String playRuleId, @QueryMap Map<String, String> query);

    /**
     * GET on purchases; single items under this path are removed by
     * deleteSongFromPurchasedRBTList.
     */
    @GET("{prefix}/ringback/purchases")
    Call<PurchasedAssetList> getListOfPurchasedRBTs(@Path(value = "prefix", encoded = true) String prefix,
                                                    @QueryMap Map<String, String> query);

    /**
     * Deletes purchases/{id}, an item under the path getListOfPurchasedRBTs reads.
     */
    @DELETE("{prefix}/ringback/purchases/{id}")
    Call<Void> deleteSongFromPurchasedRBTList(@Path(value = "prefix", encoded = true) String prefix,
                                              @Path("id") String songId, @QueryMap Map<String, String> query);

    @GET("{prefix}/ringback/copy")
    Call<TallaVelCopyContentDTO> getTallaVelCopy(@Path(value = "prefix", encoded = true) String prefix,
                                                 @QueryMap Map<String, String> query);

    /**
     * Sends a string map as the JSON body and expects no reply body.
     */
    @POST("{prefix}/nametune")
    Call<Void> createNameTune(@Path(value = "prefix", encoded = true) String prefix,
                              @QueryMap Map<String, String> query, @Body Map<String, String> body);

    /**
     * GET on udp reads the playlists into ListOfUserDefinedPlaylistDTO; a POST on the same path
     * creates one.
     */
    @GET("{prefix}/udp")
    Call<ListOfUserDefinedPlaylistDTO> getAllUserPlaylist(@Path(value = "prefix", encoded = true) String prefix,
                                                          @QueryMap Map<String, String> query);

    /**
     * The CreateUserDefinedPlaylistQueryParams object is sent as the JSON body, not as query
     * parameters.
     */
    @POST("{prefix}/udp")
    Call<UserDefinedPlaylistDTO> createUserDefinedPlaylist(@Path(value = "prefix", encoded = true) String prefix,
                                                           @QueryMap Map<String, String> query,
                                                           @Body CreateUserDefinedPlaylistQueryParams body);

    /**
     * UdpDetailDTO is a different type from the UserDefinedPlaylistDTO that create and update
     * return.
     */
    @GET("{prefix}/udp/{id}")
    Call<UdpDetailDTO> getUdpDetailPlaylist(@Path(value = "prefix", encoded = true) String prefix,
                                            @Path("id") String udpId, @QueryMap Map<String, String> query);

    /**
     * A PUT on one playlist, sending the same body type used to create it.
     */
    @PUT("{prefix}/udp/{id}")
    Call<UserDefinedPlaylistDTO> updateUserDefinedPlaylist(@Path(value = "prefix", encoded = true) String prefix,
                                                           @Path("id") String playlistId,
                                                           @QueryMap Map<String, String> query,
                                                           @Body CreateUserDefinedPlaylistQueryParams body);

    /**
     * Removes the whole playlist; removing one item is done by deleteContentToUserDefinedPlaylist.
     */
    @DELETE("{prefix}/udp/{id}")
    Call<Void> deleteUserDefinedPlaylist(@Path(value = "prefix", encoded = true) String prefix,
                                         @Path("id") String playlistId, @QueryMap Map<String, String> query);

    @POST("{prefix}/udp/{id}/contents")
    Call<ResponseBody> addContentToUserDefinedPlaylist(@Path(value = "prefix", encoded = true) String prefix,
                                                       @Path("id") String playlistId,
                                                       @QueryMap Map<String, String> query,
                                                       @Body AddContentToUDPQueryParameters body);

    /**
     * Both ids are percent-encoded path segments, and a null for either makes Retrofit throw.
     */
    @DELETE("{prefix}/udp/{id}/contents/{contentId}")
    Call<Void> deleteContentToUserDefinedPlaylist(@Path(value = "prefix", encoded = true) String prefix,
                                                  @Path("id") String playlistId,
                                                  @Path("contentId") String contentId,
                                                  @QueryMap Map<String, String> query);

    /**
     * PUT to a fixed path, not under a playlist id; the state travels in UpdateUDSUserStateDTO.
     */
    @PUT("{prefix}/udp/shuffle/state")
    Call<UpdateUserDefinedShuffleResponseDTO> setUserDefinedShuffleStateForUser(
            @Path(value = "prefix", encoded = true) String prefix, @QueryMap Map<String, String> query,
            @Body UpdateUDSUserStateDTO body);

    /**
     * Adds a child through ChildOperationRequestDTO; removeChild uses DELETE on the same path.
     */
    @POST("{prefix}/family/children")
    Call<ChildOperationResponseDTO> addChild(@Path(value = "prefix", encoded = true) String prefix,
                                             @QueryMap Map<String, String> query,
                                             @Body ChildOperationRequestDTO body);

    /**
     * There is no path id and no body, so everything that identifies the request must be in the
     * query map.
     */
    @DELETE("{prefix}/family/children")
    Call<ChildOperationResponseDTO> removeChild(@Path(value = "prefix", encoded = true) String prefix,
                                                @QueryMap Map<String, String> query);

    /**
     * Uses the singular family/child path, separate from the family/children collection used to
     * add and remove.
     */
    @GET("{prefix}/family/child")
    Call<GetChildInfoResponseDTO> getChildInfo(@Path(value = "prefix", encoded = true) String prefix,
                                               @QueryMap Map<String, String> query);

    /**
     * Parent counterpart of getChildInfo, with its own reply type.
     */
    @GET("{prefix}/family/parent")
    Call<GetParentInfoResponseDTO> getParentInfo(@Path(value = "prefix", encoded = true) String prefix,
                                                 @QueryMap Map<String, String> query);

    /**
     * Main combo purchase: one PurchaseComboRequestDTO body with asset, subscription, play rule
     * and purchase parts, answered by PurchaseComboResponseDTO.
     */
    @POST("{prefix}/purchase/combo")
    Call<PurchaseComboResponseDTO> purchaseCombo(@Path(value = "prefix", encoded = true) String prefix,
                                                 @QueryMap Map<String, String> query,
                                                 @Body PurchaseComboRequestDTO body);

    /**
     * Same signature as purchaseCombo; only the path differs, so the body and reply are handled
     * the same way.
     */
    @POST("{prefix}/purchase/combo/dummy")
    Call<PurchaseComboResponseDTO> dummyPurchaseCombo(@Path(value = "prefix", encoded = true) String prefix,
                                                      @QueryMap Map<String, String> query,
                                                      @Body PurchaseComboRequestDTO body);

    /**
     * Same body as purchaseCombo, but the reply is ComboBillingResponse from the
     * api.purchase.combo package.
     */
    @POST("{prefix}/purchase/payment")
    Call<ComboBillingResponse> getPaymentAPI(@Path(value = "prefix", encoded = true) String prefix,
                                             @QueryMap Map<String, String> query,
                                             @Body PurchaseComboRequestDTO body);

    /**
     * Feedback goes as a FeedBackRequestParameters JSON body; no reply body is read.
     */
    @POST("{prefix}/feedback")
    Call<Void> sendFeedbackRequest(@Path(value = "prefix", encoded = true) String prefix,
                                   @QueryMap Map<String, String> query, @Body FeedBackRequestParameters body);

    /**
     * Sends many requests in one POST: ListOfRequestBatchItemsDTO goes in and
     * ListOfResponseBatchItemsDTO comes out.
     */
    @POST("{prefix}/batch")
    Call<ListOfResponseBatchItemsDTO> getResponseOfBatchRequest(@Path(value = "prefix", encoded = true) String prefix,
                                                                @QueryMap Map<String, String> query,
                                                                @Body ListOfRequestBatchItemsDTO body);

    @GET
    Call<RUrlResponseDto> getRurlResponse(@Url String url);

    // Authentication, network utility and store identification servers (store/v3 prefix)

    @POST("{prefix}/auth/token")
    Call<AuthenticationToken> getAuthenticationToken(@Path(value = "prefix", encoded = true) String prefix,
                                                     @QueryMap Map<String, String> query);

    @POST("{prefix}/auth/token")
    Call<AuthenticationToken> getAuthenticationToken(@Path(value = "prefix", encoded = true) String prefix,
                                                     @QueryMap Map<String, String> query,
                                                     @Body CryptoPayloadDto body);

    /**
     * The body is declared as Object, so whatever the caller passes goes to the converter
     * unchanged.
     */
    @POST("{prefix}/app/utility")
    Call<AppUtilityDTO> appUtilityRequest(@Path(value = "prefix", encoded = true) String prefix,
                                          @QueryMap Map<String, String> query, @Body Object body);

    @POST("{prefix}/store/identification")
    Call<StoreIdentificationResponseDTO> getStoreIdentification(@Path(value = "prefix", encoded = true) String prefix,
                                                                @QueryMap Map<String, String> query,
                                                                @Body Map<String, String> body);

    // Notification server

    @POST("{prefix}/player/sync")
    Call<ServerSyncResponseDto> syncPlayerIdDataWithServer(@Path(value = "prefix", encoded = true) String prefix,
                                                           @Body ServerSyncRequestDto body);

    // Header enrichment: the digital-authentication base URL itself, prefix ""

    @GET("{prefix}")
    Call<HeaderResponseDTO> getAutoMsisdn(@Path(value = "prefix", encoded = true) String prefix,
                                          @QueryMap Map<String, String> query);
}
