/*
 * Maps each kind of server call to a concrete request object: every public method takes the
 * caller's inputs and a typed callback, constructs one request class, and returns it typed as
 * BaseApi. Most methods pass their arguments straight to a constructor. The rest first copy values
 * from a parameter object into public fields of the new request, then call that request's own
 * build method (buildCall, createCall, recreateCall, buildRequest or createSubscription), so those
 * fields must be assigned before that call. The class has no fields, so its methods share no state
 * between calls.
 */
package app.api.requests;

import app.client.AuthTokenRequest;
import app.callback.Callback2;
import app.callback.CallbackWithMessage;
import api.request.BaseApi;
import api.request.HeaderRequest;
import api.request.PricingAvailabilityRequest;
import api.request.RedirectUrlRequest;
import api.request.base.AppConfigRequest;
import api.request.base.BannersRequest;
import api.request.base.CategorySearchRequest;
import api.request.base.ChartRequest;
import api.request.base.ChartSearchRequest;
import api.request.base.ChartShuffleRequest;
import api.request.base.ContentRequest;
import api.request.base.DynamicChartItemRequest;
import api.request.base.DynamicChartRequest;
import api.request.base.FaqRequest;
import api.request.base.ModeShuffleRequest;
import api.request.base.RequestParams;
import api.request.base.SearchTagsRequest;
import api.request.base.SubscriptionsRequest;
import api.request.base.TnCRequest;
import app.api.AddContentRequest;
import app.api.AppUtilityRequest;
import app.api.CreateUdpPlaylistRequest;
import app.api.DeletePlayRuleRequest;
import app.api.DeletePlaylistContentRequest;
import app.api.DeletePlaylistRequest;
import app.api.DeletePurchasedSongRequest;
import app.api.TallaVelCopyTask;
import app.api.FeedbackTask;
import app.api.GenerateOtpTask;
import app.api.NameTuneRequest;
import app.api.PlayRulesFetcher;
import app.api.PurchaseComboLoader;
import app.api.PurchasedSongsFetcher;
import app.api.ServiceParams;
import app.api.StoreIdentificationFetcher;
import app.api.UserInfoLoader;
import app.api.UdpDetailTask;
import app.api.UnsubscribeRequest;
import app.api.UpdateUserDefinedPlaylistRequest;
import app.api.UserDefinedShuffleRequest;
import app.api.UserHistoryLoader;
import app.api.UserPlaylistsTask;
import app.api.UserSubscriptionLoader;
import app.api.UserSubscriptionRequest;
import app.api.ValidateOtpRequest;
import app.api.batch.ChartBatchRequest;
import app.api.batch.ChartParams;
import app.api.batch.DeletePlayRulesBatchRequest;
import app.api.batch.RingBackBatchRequest;
import api.purchase.combo.ComboBillingResponse;
import api.purchase.combo.ComboPurchaseTask;
import api.purchase.combo.PlayRangeComboRequest;
import api.purchase.combo.PlayRangeComboRequestV2;
import api.purchase.combo.PurchaseComboCall;
import api.purchase.combo.PurchaseComboTask;
import api.purchase.combo.PurchaseComboTask2;
import app.api.family.AddChildRequest;
import app.api.family.GetChildInfoRequest;
import app.api.family.GetParentInfoRequest;
import app.api.family.RemoveChildRequest;

import com.vallevel.baseline.http.api_action.catalogapis.ChartQueryParameters;
import com.vallevel.baseline.http.api_action.catalogapis.DynamicChartQueryParameters;
import com.vallevel.baseline.http.api_action.catalogapis.GetRecommendationContentRequest;
import com.vallevel.baseline.http.api_action.catalogapis.RecommnedQueryParameters;
import com.vallevel.baseline.http.api_action.catalogapis.SearchAPIRequestParameters;
import com.vallevel.baseline.http.api_action.dtos.AppUtilityDTO;
import com.vallevel.baseline.http.api_action.dtos.BannerDTO;
import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.TallaVelCopyContentDTO;
import com.vallevel.baseline.http.api_action.dtos.DynamicChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.DynamicChartsDTO;
import com.vallevel.baseline.http.api_action.dtos.FAQDTO;
import com.vallevel.baseline.http.api_action.dtos.FeedBackResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.HeaderResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.ListOfPurchasedSongsResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.ListOfSongsResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.PricingSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.RUrlResponseDto;
import com.vallevel.baseline.http.api_action.dtos.RecommendationDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.StoreIdentificationResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.TnCDTO;
import com.vallevel.baseline.http.api_action.dtos.UpdateUserDefinedShuffleResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.UserSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.BannersConfigDTO;
import com.vallevel.baseline.http.api_action.dtos.familyandfriends.ChildOperationResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.familyandfriends.GetChildInfoResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.familyandfriends.GetParentInfoResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.AvailabilityDTO;
import com.vallevel.baseline.http.api_action.dtos.search.CategorySearchResultDTO;
import com.vallevel.baseline.http.api_action.dtos.search.SearchTagItemDTO;
import com.vallevel.baseline.http.api_action.dtos.udp.ListOfUserDefinedPlaylistDTO;
import com.vallevel.baseline.http.api_action.dtos.udp.UdpDetailDTO;
import com.vallevel.baseline.http.api_action.dtos.udp.UserDefinedPlaylistDTO;
import com.vallevel.baseline.http.api_action.storeapis.AddContentToUDPQueryParameters;
import com.vallevel.baseline.http.api_action.storeapis.TallaVelQueryParams;
import com.vallevel.baseline.http.api_action.storeapis.FeedBackRequestParameters;
import com.vallevel.baseline.http.api_action.storeapis.UserHistoryQueryParameters;
import com.vallevel.baseline.http.api_action.storeapis.UserSubscriptionQueryParams;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ComboApiBillingInfoDto;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboRequestParameters;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboResponseDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;

import java.util.List;
import java.util.Map;

/**
 * RequestFactory declares no methods, so none of these factory methods can be reached through that
 * interface; callers need a DefaultRequestFactory reference to use them.
 */
public class DefaultRequestFactory implements RequestFactory
{
	/**
	 * Copies the called and caller numbers, language and type from the query parameters onto the
	 * task, and only then calls createCall, so all four fields are in place when it runs; a null
	 * tallaVelQueryParams throws NullPointerException before any task is returned.
	 */
	public BaseApi createTallaVelCopyContent(Callback2<TallaVelCopyContentDTO> callback, TallaVelQueryParams tallaVelQueryParams)
	{
		TallaVelCopyTask req = new TallaVelCopyTask(callback);
		req.called = tallaVelQueryParams.getCalledMsisdn();
		req.caller = tallaVelQueryParams.getCallerMsisdn();
		req.languages = tallaVelQueryParams.getLanguage();
		req.type = tallaVelQueryParams.getType();
		tallaVelQueryParams.getAuth_token();
		req.createCall();
		return req;
	}

	/**
	 * Builds an AppConfigRequest, passing the callback first and the country second.
	 */
	public BaseApi createStringRequest(Callback2<String> callback, String country)
	{
		BaseApi request = new AppConfigRequest(callback, country);
		return request;
	}

	/**
	 * Builds a HeaderRequest whose only input is the callback.
	 */
	public BaseApi createHeaderResponse(Callback2<HeaderResponseDTO> callback)
	{
		BaseApi request = new HeaderRequest(callback);
		return request;
	}

	/**
	 * Builds a UserPlaylistsTask for one user; the offset is passed through as a String, with no
	 * parsing or range check here.
	 */
	public BaseApi createUserDefinedPlaylistList(String publicUserId, String offset, Callback2<ListOfUserDefinedPlaylistDTO> callback)
	{
		return new UserPlaylistsTask(publicUserId, offset, callback);
	}

	/**
	 * Builds a UdpDetailTask for the playlist with this id.
	 */
	public BaseApi createUdpDetail(String udpId, Callback2<UdpDetailDTO> callback)
	{
		return new UdpDetailTask(udpId, callback);
	}


	/**
	 * Builds a FaqRequest for the given locale.
	 */
	public BaseApi createFaq(String locale, Callback2<FAQDTO> callback)
	{
		BaseApi request = new FaqRequest(locale, callback);
		return request;
	}

	/**
	 * Builds a UserInfoLoader whose only input is a String callback.
	 */
	public BaseApi createTextRequest(Callback2<String> callback)
	{
		return new UserInfoLoader(callback);
	}

	/**
	 * Builds a UserSubscriptionLoader whose only input is a String callback.
	 */
	public BaseApi createSingleStringRequest(Callback2<String> callback)
	{
		return new UserSubscriptionLoader(callback);
	}

	/**
	 * Copies six query values onto the request, with getMax going to the field max, and calls
	 * buildCall after all of them are set; a null queryParameters throws NullPointerException
	 * before any request is returned.
	 */
	public BaseApi createDynamicChart(String chartId, Callback2<DynamicChartsDTO> callback, DynamicChartQueryParameters queryParameters)
	{
		DynamicChartRequest request = new DynamicChartRequest(chartId, callback);
		request.dynamicContentSize = queryParameters.getDynamicContentSize();
		request.offset = queryParameters.getOffset();
		request.max = queryParameters.getMax();
		request.chartLanguages = queryParameters.getChartLanguages();
		request.showDynamicContent = queryParameters.isShowDynamicContent();
		request.displayLanguage = queryParameters.getDisplayLanguage();
		request.buildCall();
		return request;
	}

	/**
	 * Builds a PlayRangeComboRequestV2, passing params, callback, header map and billing info in
	 * the order they arrive; createPurchaseComboMapped takes the same arguments but builds a
	 * PlayRangeComboRequest.
	 */
	public BaseApi createPurchaseCombo(final PurchaseComboRequestParameters params, Callback2<PurchaseComboResponseDTO> callback, final Map<String, String> headerMap, final ComboApiBillingInfoDto billingInfoDto)
	{
		PlayRangeComboRequestV2 request = new PlayRangeComboRequestV2(params, callback, headerMap, billingInfoDto);
		return request;
	}

	/**
	 * Builds a RemoveChildRequest for the given msisdn; createChildOperationByName is the method
	 * that builds an AddChildRequest.
	 */
	public BaseApi createChildOperation(Callback2<ChildOperationResponseDTO> callback, String msisdn)
	{
		BaseApi request = new RemoveChildRequest(callback, msisdn);
		return request;
	}

	/**
	 * Builds a GetParentInfoRequest whose only input is the callback.
	 */
	public BaseApi createParentInfo(Callback2<GetParentInfoResponseDTO> callback)
	{
		BaseApi request = new GetParentInfoRequest(callback);
		return request;
	}

	/**
	 * Builds an UnsubscribeRequest that reports through a Boolean callback.
	 */
	public BaseApi createBooleanRequest(Callback2<Boolean> callback)
	{
		BaseApi request = new UnsubscribeRequest(callback);
		return request;
	}

	/**
	 * Builds a StoreIdentificationFetcher for the given msisdn.
	 */
	public BaseApi createStoreIdentification(String msisdn, Callback2<StoreIdentificationResponseDTO> callback)
	{
		return new StoreIdentificationFetcher(msisdn, callback);
	}

	/**
	 * Builds a TnCRequest for the given locale.
	 */
	public BaseApi createTnc(String locale, Callback2<TnCDTO> callback)
	{
		TnCRequest tnCRequest = new TnCRequest(locale, callback);
		return tnCRequest;
	}

	/**
	 * Builds a ChartShuffleRequest; createChartItemRequest takes the same three arguments but
	 * builds a ModeShuffleRequest.
	 */
	public BaseApi createChartItem(String chartId, Callback2<ChartItemDTO> mCallback, RequestParams params)
	{
		return new ChartShuffleRequest(chartId, mCallback, params);
	}

	/**
	 * Builds a GetChildInfoRequest whose only input is the callback.
	 */
	public BaseApi createChildInfo(Callback2<GetChildInfoResponseDTO> callback)
	{
		BaseApi request = new GetChildInfoRequest(callback);
		return request;
	}

	/**
	 * Builds a DeletePurchasedSongRequest; first and second are passed by position, so what each
	 * one means is set by that constructor's parameter order.
	 */
	public BaseApi createTwoStringRequest(String first, String second, Callback2<String> callback)
	{
		BaseApi request = new DeletePurchasedSongRequest(first, second, callback);
		return request;
	}

	/**
	 * Builds an AppUtilityRequest, passing the callback before the country, the reverse of this
	 * method's own order; createAppUtilityRequest builds the same type with no country.
	 */
	public BaseApi createAppUtility(String country, Callback2<AppUtilityDTO> callback)
	{
		AppUtilityRequest request = new AppUtilityRequest(callback, country);
		return request;
	}

	/**
	 * Builds a SubscriptionsRequest for the country, reporting a list of PricingSubscriptionDTO
	 * through the callback.
	 */
	public BaseApi createPricingSubscriptionList(Callback2<List<PricingSubscriptionDTO>> callback, String country)
	{
		SubscriptionsRequest request = new SubscriptionsRequest(callback, country);
		return request;
	}

	/**
	 * Builds a DeletePlaylistRequest for the given udpId.
	 */
	public BaseApi createIdStringRequest(String udpId, Callback2<String> callback)
	{
		return new DeletePlaylistRequest(udpId, callback);
	}

	/**
	 * Copies the chart query onto the request under different names: getMax goes to maxCount,
	 * getType to mode and getDisplayLanguage to userLanguage. buildRequest runs last, after every
	 * field is set. For example, a query with max 20 and offset 40 leaves maxCount 20 and offset
	 * 40 on the request.
	 */
	public BaseApi createChartRequest(String chartId, Callback2<ChartItemDTO> callback, ChartQueryParameters queryParams)
	{
		ChartRequest request = new ChartRequest(chartId, callback);
		request.imageWidth = queryParams.getImageWidth();
		request.maxCount = queryParams.getMax();
		request.offset = queryParams.getOffset();
		request.mode = queryParams.getType();
		request.mode = queryParams.getType();
		request.chartLanguages = queryParams.getChartLanguages();
		request.userLanguage = queryParams.getDisplayLanguage();
		request.buildRequest();
		return request;
	}

	/**
	 * Builds an AuthTokenRequest whose only input is a String callback.
	 */
	public BaseApi createBaseStringRequest(Callback2<String> callback)
	{
		BaseApi request = new AuthTokenRequest(callback);
		return request;
	}

	/**
	 * Builds a ModeShuffleRequest from the chart id and request parameters.
	 */
	public BaseApi createChartItemRequest(String chartId, Callback2<ChartItemDTO> callback, RequestParams requestParams)
	{
		return new ModeShuffleRequest(chartId, callback, requestParams);
	}

	/**
	 * Sets paging (max, offset), the query text and languages, then calls recreateCall last; this
	 * search reports a ChartItemDTO, while createCategorySearch reports a CategorySearchResultDTO.
	 */
	public BaseApi createSearchRequest(Callback2<ChartItemDTO> callback, SearchAPIRequestParameters queryParams)
	{
		ChartSearchRequest searchRequestTask = new ChartSearchRequest(callback);
		searchRequestTask.max = queryParams.getMax();
		searchRequestTask.offset = queryParams.getOffset();
		searchRequestTask.query = queryParams.getQuery();
		searchRequestTask.languages = queryParams.getLanguage();
		searchRequestTask.recreateCall();
		return searchRequestTask;
	}

	/**
	 * The billing info reaches the request twice: once through the constructor and again through
	 * the billingInfo field. catalogSubscriptionId is set as a field only, and createSubscription
	 * runs after both fields are set.
	 */
	public BaseApi createUserSubscription(Callback2<UserSubscriptionDTO> callback, final UserSubscriptionQueryParams userSubscriptionQueryParams, final Map<String, String> headerInfo)
	{
		UserSubscriptionRequest request = new UserSubscriptionRequest(callback, userSubscriptionQueryParams, userSubscriptionQueryParams.getBilling_info(), headerInfo);
		request.catalogSubscriptionId = userSubscriptionQueryParams.getCatalog_subscription_id();
		request.billingInfo = userSubscriptionQueryParams.getBilling_info();
		userSubscriptionQueryParams.getType();
		request.createSubscription();
	    return request;
	}

	/**
	 * Builds a PurchaseComboTask2, passing params, callback, headers and billing info in the order
	 * they arrive.
	 */
	public BaseApi createPurchaseComboGroup(PurchaseComboRequestParameters params, Callback2<PurchaseComboResponseDTO> callback,
														Map<String, String> headers, ComboApiBillingInfoDto billingInfo)
	{
		PurchaseComboTask2 task = new PurchaseComboTask2(params, callback, headers, billingInfo);
		return task;
	}

	/**
	 * Builds a DeletePlayRuleRequest for a single id; createStringListRequest takes a list of ids
	 * and builds a DeletePlayRulesBatchRequest.
	 */
	public BaseApi createNamedStringRequest(String id, Callback2<String> callback)
	{
		BaseApi request = new DeletePlayRuleRequest(id, callback);
		return request;
	}

	/**
	 * Builds a RingBackBatchRequest from the whole list of tones, which reports one
	 * ListOfSongsResponseDTO through the callback.
	 */
	public BaseApi createRingBackToneList(List<RingBackToneDTO> ringBackToneList, Callback2<ListOfSongsResponseDTO> callback)
	{
		return new RingBackBatchRequest(ringBackToneList, callback);
	}

	/**
	 * Builds a DeletePlaylistContentRequest from the whitelist id and the msisdn, in that order.
	 */
	public BaseApi createStringPairUpdate(String whitelistId, String msisdn, Callback2<String> callback)
	{
		BaseApi request = new DeletePlaylistContentRequest(whitelistId, msisdn, callback);
		return request;
	}

	/**
	 * Builds a UserDefinedShuffleRequest carrying the enabled flag.
	 */
	public BaseApi createUserDefinedShuffleUpdate(boolean isEnabled, Callback2<UpdateUserDefinedShuffleResponseDTO> callback)
	{
		UserDefinedShuffleRequest request = new UserDefinedShuffleRequest(isEnabled, callback);
	    return request;
	}

	/**
	 * Works like createDynamicChart but also sets imageWidth and type, and it maps getMax to
	 * maxCount rather than max. buildCall runs after all eight fields are set.
	 */
	public BaseApi createDynamicChartItem(String chartId, Callback2<DynamicChartItemDTO> callback, DynamicChartQueryParameters queryParams)
	{
		DynamicChartItemRequest request = new DynamicChartItemRequest(chartId, callback);
		request.dynamicContentSize = queryParams.getDynamicContentSize();
		request.chartLanguages = queryParams.getChartLanguages();
		request.showDynamicContent = queryParams.isShowDynamicContent();
		request.imageWidth = queryParams.getImageWidth();
		request.maxCount = queryParams.getMax();
		request.offset = queryParams.getOffset();
		request.type = queryParams.getType();
		request.displayLanguage = queryParams.getDisplayLanguage();
		request.buildCall();
		return request;
	}

	/**
	 * Builds a BannersRequest, passing all five arguments in the order they arrive.
	 */
	public BaseApi createBannerList(String action, List<String> languages, UserSubscriptionDTO subscriptionDTO, BannersConfigDTO bannersConfigDTO, Callback2<List<BannerDTO>> callback)
	{
		BannersRequest request = new BannersRequest(action, languages, subscriptionDTO, bannersConfigDTO, callback);
		return request;
	}

	/**
	 * Builds a SearchTagsRequest for the list of locales.
	 */
	public BaseApi createSearchTagList(Callback2<List<SearchTagItemDTO>> callback, List<String> locale)
	{
		SearchTagsRequest request = new SearchTagsRequest(callback, locale);
		return request;
	}

	/**
	 * Copies paging, query, language and searchCategoryType from queryParams. resultSetSize comes
	 * from the static getResultSetSizeForSearchAPI and not from this query object, so it cannot be
	 * set per request through queryParams. buildCall runs last.
	 */
	public BaseApi createCategorySearch(Callback2<CategorySearchResultDTO> callback, SearchAPIRequestParameters queryParams)
	{
		CategorySearchRequest request = new CategorySearchRequest(callback);
		request.imageWidth = queryParams.getImageWidth();
		request.maxCount = queryParams.getMax();
		request.offset = queryParams.getOffset();
		request.query = queryParams.getQuery();
		request.language = queryParams.getLanguage();
		request.searchCategoryType = queryParams.getSearchCategoryType();
		request.resultSetSize = SearchAPIRequestParameters.getResultSetSizeForSearchAPI();
		request.buildCall();
		return request;
	}

	/**
	 * Builds a GenerateOtpTask from the phone number and the flag.
	 */
	public BaseApi createBooleanStringRequest(String phoneNumber, boolean flag, Callback2<String> callback)
	{
		BaseApi request = new GenerateOtpTask(phoneNumber, flag, callback);
		return request;
	}

	/**
	 * Builds a ValidateOtpRequest. The first argument is the number, the second the OTP.
	 */
	public BaseApi createStringBooleanRequest(String msisdn, String otp, boolean requestValidate, Callback2<String> callback)
	{
		// requestValidate is passed to the request as given, with no check here.
		ValidateOtpRequest request = new ValidateOtpRequest(msisdn, otp, requestValidate, callback);
		return request;
	}

	/**
	 * Builds a ContentRequest looked up by id; the next overload passes a whole RingBackToneDTO
	 * instead. Both report through CallbackWithMessage rather than Callback2.
	 */
	public BaseApi createRingBackToneRequest(String id, RequestParams requestParams, boolean processAdditionalData, boolean isCount, CallbackWithMessage<RingBackToneDTO> mCallback)
	{
		return new ContentRequest(id,requestParams,processAdditionalData, isCount, mCallback);
	}

	public BaseApi createRingBackToneDtoRequest(RingBackToneDTO ringbackTone, RequestParams requestParams, boolean processAdditionalData, boolean isCount, CallbackWithMessage<RingBackToneDTO> mCallback)
	{
		return new ContentRequest(ringbackTone,requestParams,processAdditionalData, isCount, mCallback);
	}

	/**
	 * This method takes billingInfoDto before headerMap, but the PurchaseComboTask constructor
	 * receives headerMap first. The two types differ, so the compiler rejects a swapped order.
	 */
	public BaseApi createPurchaseComboFull(PurchaseComboRequestParameters params, Callback2<PurchaseComboResponseDTO> mCallback, final ComboApiBillingInfoDto billingInfoDto, final Map<String, String> headerMap)
	{
		PurchaseComboTask task = new PurchaseComboTask(params, mCallback, headerMap, billingInfoDto);
		return task;
	}

	/**
	 * Builds a PurchaseComboCall with billing info and no headers; its callback receives a
	 * ComboBillingResponse rather than a PurchaseComboResponseDTO.
	 */
	public BaseApi createPurchaseComboSimple(PurchaseComboRequestParameters params, Callback2<ComboBillingResponse> callback, ComboApiBillingInfoDto billingInfoDto)
	{
		PurchaseComboCall comboCall = new PurchaseComboCall(params, callback, billingInfoDto);
		return comboCall;
	}

	/**
	 * Builds a PurchaseComboLoader from the params and callback only, with no headers or billing
	 * info.
	 */
	public BaseApi createPurchaseComboBasic(PurchaseComboRequestParameters params, Callback2<PurchaseComboResponseDTO> callback)
	{
		PurchaseComboLoader task = new PurchaseComboLoader(params, callback);
		return task;
	}

	/**
	 * Builds a ComboPurchaseTask from subscription query parameters rather than
	 * PurchaseComboRequestParameters, with billing info and no headers.
	 */
	public BaseApi createSubscriptionPurchase(UserSubscriptionQueryParams params, Callback2<PurchaseComboResponseDTO> callback, ComboApiBillingInfoDto billingInfo)
	{
		ComboPurchaseTask task = new ComboPurchaseTask(params, callback, billingInfo);
		return task;
	}

	/**
	 * Builds a PlayRangeComboRequest; its argument list matches createPurchaseCombo, which builds
	 * the V2 class.
	 */
	public BaseApi createPurchaseComboMapped(PurchaseComboRequestParameters params, Callback2<PurchaseComboResponseDTO> mCallback, final Map<String, String> headerMap, final ComboApiBillingInfoDto billingInfoDto)
	{
		PlayRangeComboRequest request = new PlayRangeComboRequest(params, mCallback, headerMap, billingInfoDto);
		return request;
	}

	/**
	 * Builds a PlayRulesFetcher; the fetchAdditionalResponse flag is passed through unchanged.
	 */
	public BaseApi createListOfSongs(boolean fetchAdditionalResponse, Callback2<ListOfSongsResponseDTO> callback)
	{
		PlayRulesFetcher request = new PlayRulesFetcher(fetchAdditionalResponse, callback);
		return request;
	}

	/**
	 * Builds a PurchasedSongsFetcher from the service parameters.
	 */
	public BaseApi createPurchasedSongs(final ServiceParams serviceParams,
	                                                       Callback2<ListOfPurchasedSongsResponseDTO> mCallback)
	{
		PurchasedSongsFetcher request = new PurchasedSongsFetcher(serviceParams, mCallback);
		return request;
	}

	/**
	 * Maps getMax onto pageSize and getOffset onto offset before createCall runs; for example, max
	 * 10 and offset 30 give pageSize 10 and offset 30.
	 */
	public BaseApi createUserHistory(Callback2<ListOfSongsResponseDTO> mCallback, UserHistoryQueryParameters params)
	{
		UserHistoryLoader request = new UserHistoryLoader(mCallback);
		request.pageSize = params.getMax();
		request.offset = params.getOffset();
		request.createCall();
		return request;
	}

	/**
	 * Builds a RedirectUrlRequest from the URL and the CG_REQUEST value.
	 */
	public BaseApi createRUrl(Callback2<RUrlResponseDto> callback, String requestUrl, APIRequestParameters.CG_REQUEST CG_REQUEST)
	{
		BaseApi request = new RedirectUrlRequest(callback, requestUrl, CG_REQUEST);
		return request;
	}

	/**
	 * Builds a FeedbackTask from the callback and the feedback parameters.
	 */
	public BaseApi createFeedBack(final Callback2<FeedBackResponseDTO> callback, final FeedBackRequestParameters feedBackParams)
	{
		return new FeedbackTask(callback, feedBackParams);
	}

	/**
	 * Builds a DeletePlayRulesBatchRequest for the whole id list, which reports a list of Strings
	 * through the callback.
	 */
	public BaseApi createStringListRequest(List<String> idList, Callback2<List<String>> callback)
	{
		DeletePlayRulesBatchRequest request = new DeletePlayRulesBatchRequest(idList, callback);
		return request;
	}

	/**
	 * Reads the public fields of ChartParams directly rather than through getters and copies five
	 * of them onto the batch request, then calls createCall; a null chartParams throws
	 * NullPointerException.
	 */
	public BaseApi createSongListUpdate(List<String> downloadResources, ChartParams chartParams, Callback2<ListOfSongsResponseDTO> callback)
	{
		ChartBatchRequest request = new ChartBatchRequest(downloadResources, callback);
		request.imageWidth = chartParams.imageWidth;
		request.maxCount = chartParams.maxCount;
		request.offset = chartParams.offset;
		request.chartLanguages = chartParams.chartLanguages;
		request.userLanguage = chartParams.userLanguage;
		request.createCall();
		return request;
	}

	/**
	 * Builds a CreateUdpPlaylistRequest with the given title.
	 */
	public BaseApi createUserDefinedPlaylist(String title, Callback2<UserDefinedPlaylistDTO> callback)
	{
		return new CreateUdpPlaylistRequest(title, callback);
	}

	/**
	 * Builds an AddContentRequest for the component id with its query parameters.
	 */
	public BaseApi createAddContentToUdp(String componentId, AddContentToUDPQueryParameters queryParams, Callback2<String> callback)
	{
		return new AddContentRequest(componentId, queryParams, callback);
	}

	/**
	 * The argument named map is a RequestParams, passed with the id to PricingAvailabilityRequest.
	 */
	public BaseApi createAvailability(String id, Callback2<List<AvailabilityDTO>> callback, RequestParams map)
	{
		return new PricingAvailabilityRequest(id, callback, map);
	}

	/**
	 * Copies eight query values onto the request, several under new names: getRecValue goes to
	 * recommendationValue, isSessionTrue to sessionRequestEnabled and getSongIds to contentIds.
	 * buildCall runs last.
	 */
	public BaseApi createRecommendation(Callback2<RecommendationDTO> callback, RecommnedQueryParameters params)
	{
		GetRecommendationContentRequest recommendationRequest = new GetRecommendationContentRequest(callback);

		recommendationRequest.maxCount = params.getMax();
		recommendationRequest.offset = params.getOffset();
		recommendationRequest.recommendationValue = params.getRecValue();
		recommendationRequest.sessionId = params.getSession_id();
		recommendationRequest.sessionRequestEnabled = params.isSessionTrue();
		recommendationRequest.contentIds = params.getSongIds();
		recommendationRequest.languages = params.getLanguages();
		recommendationRequest.recommendationType = params.getRecommendationType();
		recommendationRequest.buildCall();
		return recommendationRequest;
	}

	/**
	 * Builds a NameTuneRequest from the user id and the caller id, in that order.
	 */
	public BaseApi createLinkedStringRequest(String userId, String callerId, Callback2<String> callback)
	{
		BaseApi request = new NameTuneRequest(userId, callerId, callback);
		return request;
	}

	/**
	 * Builds an UpdateUserDefinedPlaylistRequest from the playlist id, name and description.
	 */
	public BaseApi createThreeStringPlaylist(String uDPID, String name, String description, Callback2<UserDefinedPlaylistDTO> callback)
	{
		UpdateUserDefinedPlaylistRequest request = new UpdateUserDefinedPlaylistRequest(uDPID, name, description, callback);
		return request;
	}

	/**
	 * Builds an AddChildRequest for the given child name.
	 */
	public BaseApi createChildOperationByName(Callback2<ChildOperationResponseDTO> callback, String childName)
	{
		BaseApi request = new AddChildRequest(callback, childName);
		return request;
	}

	/**
	 * Builds an AppUtilityRequest with no country, unlike createAppUtility.
	 */
	public BaseApi createAppUtilityRequest(Callback2<AppUtilityDTO> callback)
	{
		AppUtilityRequest request = new AppUtilityRequest(callback);
		return request;
	}

}
