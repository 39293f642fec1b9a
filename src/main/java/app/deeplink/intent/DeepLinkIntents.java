/*
 * Builds the Intents that send a notification tap or an incoming deep-link query to an app screen.
 * Each builder picks a target activity and its extras from the action or content type and from
 * login state. It then stores that target's class name under "key:class-redirect-activity" and
 * retargets the intent to SplashActivity, so the splash screen is what actually starts.
 * deepLinkIntent falls back to legacyDeepLinkIntent when the query has no content type. Those two
 * return null when no route matches, while notificationIntent never returns null.
 */
package app.deeplink.intent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import app.image.circle.AppUtils;
import app.image.circle.AppState;
import app.prefs.AppPreferences;

import com.vallevel.baseline.http.api_action.dtos.RecommendationDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.AppConfigDataManipulator;
import com.vallevel.baseline.http.api_action.dtos.userjourneynotifi.ServerSyncRequestDto;
import com.vallevel.rbt.baseline.activities.DiscoverActivity;
import com.vallevel.rbt.baseline.activities.DynamicShuffleChartActivity;
import com.vallevel.rbt.baseline.activities.HomeActivity;
import com.vallevel.rbt.baseline.activities.MusicShuffleSeeAllActivity;
import com.vallevel.rbt.baseline.activities.MyAccountActivity;
import com.vallevel.rbt.baseline.activities.PreBuyActivity;
import com.vallevel.rbt.baseline.activities.ProfileTuneSeeAllActivity;
import com.vallevel.rbt.baseline.activities.SplashActivity;
import com.vallevel.rbt.baseline.activities.StoreActivity;
import com.vallevel.rbt.baseline.activities.StoreContentActivity;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.application.RbtConnector;
import com.vallevel.rbt.baseline.deep.ContentItemType;
import com.vallevel.rbt.baseline.deep.DeepConstants;
import com.vallevel.rbt.baseline.model.ListItem;
import com.vallevel.rbt.baseline.notification.OneSignalNotificationDTO;
import com.vallevel.rbt.du.R;

import java.util.Map;

public final class DeepLinkIntents {

	// region Deeplink Intent methods

	/**
	 * @return {@link Intent} based on the {@link OneSignalNotificationDTO}
	 */
	public static Intent notificationIntent(int notificationId, Context caller, OneSignalNotificationDTO dto) {
		// Login state is read once and decides whether the my-tune, my-account, music, name-tune
		// and shuffle routes open HomeActivity, fall back to another screen or give no route.
		boolean isLoggedIn = AppPreferences.getInstance().isLoggedIn();
		Intent redirectIntent = null;

		// A null caller or dto skips all routing and drops to the splash-only fallback at the end.
		if (caller != null && dto != null) {
			// Actions are compared case-insensitively against dto.getAction(), and a null action
			// matches none of them because equalsIgnoreCase(null) is false.
			String actionContent = OneSignalNotificationDTO.DeepLinkAction.GO_TO_CONTENT.getActionString();
			String actionMyTune = OneSignalNotificationDTO.DeepLinkAction.GO_TO_MYTUNE.getActionString();
			String actionMusic = OneSignalNotificationDTO.DeepLinkAction.GO_TO_MUSIC.getActionString();
			String actionProfile = OneSignalNotificationDTO.DeepLinkAction.GO_TO_PROFILE.getActionString();
			String actionNameTune = OneSignalNotificationDTO.DeepLinkAction.GO_TO_NAMETUNE.getActionString();
			String actionShuffle = OneSignalNotificationDTO.DeepLinkAction.GO_TO_SHUFFLE.getActionString();
			String actionMyAccount = OneSignalNotificationDTO.DeepLinkAction.GO_TO_MYACCOUNT.getActionString();

			String contentTypeChart = OneSignalNotificationDTO.OneSignalContentType.CHART.getOnesignalContentTypeString();
			String contentTypeRingbackTone = OneSignalNotificationDTO.OneSignalContentType.RINGBACK_TONE.getOnesignalContentTypeString();
			String contentTypeProfileTunes = OneSignalNotificationDTO.OneSignalContentType.PROFILE_TUNE_CHART.getOnesignalContentTypeString();
			String contentTypeShuffle = OneSignalNotificationDTO.OneSignalContentType.SHUFFLE.getOnesignalContentTypeString();

			if (actionContent.equalsIgnoreCase(dto.getAction())) {  // if action is go to content
				// Both type and id must be present; otherwise, or for an unrecognised content
				// type, redirectIntent stays null and the fallback is used.
				if (!TextUtils.isEmpty(dto.getContentType()) && !TextUtils.isEmpty(dto.getContentId())) { // if content type and id not null or empty

					if (contentTypeChart.equalsIgnoreCase(dto.getContentType())) { // chart
						// A chart is opened through a minimal RingBackToneDTO carrying only the id
						// and the notification title, wrapped in a ListItem.
						RingBackToneDTO ringBackToneDTO = new RingBackToneDTO();
						ringBackToneDTO.setId(dto.getContentId());
						ringBackToneDTO.setName(dto.getTitle());
						redirectIntent = new Intent(caller, StoreContentActivity.class);
						redirectIntent.putExtra("key:data-item", new ListItem(ringBackToneDTO));

					} else if (contentTypeRingbackTone.equalsIgnoreCase(dto.getContentType())) { // ringback tone
						redirectIntent = new Intent(caller, PreBuyActivity.class);
						redirectIntent.putExtra("key:ring-back-tone-id", dto.getContentId());

					} else if (contentTypeProfileTunes.equalsIgnoreCase(dto.getContentType())) { // profile tune
						redirectIntent = new Intent(caller, ProfileTuneSeeAllActivity.class);
						redirectIntent.putExtra("key:data-chart-id", dto.getContentId());

					} else if (contentTypeShuffle.equalsIgnoreCase(dto.getContentType())) { // shuffle
						redirectIntent = new Intent(caller, DynamicShuffleChartActivity.class);
						redirectIntent.putExtra("key:content-id", dto.getContentId());
					}

				}


			} else if (actionMyTune.equalsIgnoreCase(dto.getAction())) { // go to my tune
				// When logged out, no intent is built, so the user gets the plain splash fallback.
				if (isLoggedIn) {
					redirectIntent = new Intent(caller, HomeActivity.class);
					// Home tab indexes used here: 2 for my tune, 1 for music, 0 for name tunes and
					// shuffle.
					redirectIntent.putExtra("key:home-default-tab", 2);
				}
			} else if (actionMyAccount.equalsIgnoreCase(dto.getAction())) { // go to my account
				if (isLoggedIn) {
					redirectIntent = new Intent(caller, MyAccountActivity.class);
				}

			} else if (actionMusic.equalsIgnoreCase(dto.getAction())) { // go to music
				if (isLoggedIn) {
					redirectIntent = new Intent(caller, HomeActivity.class);
					redirectIntent.putExtra("key:home-default-tab", 1);

				} else {
					redirectIntent = new Intent(caller, StoreActivity.class);
				}
			} else if (actionProfile.equalsIgnoreCase(dto.getAction())) { // go to profile tunes
				// This route has no login check and passes no chart id.
				redirectIntent = new Intent(caller, ProfileTuneSeeAllActivity.class);

			} else if (actionNameTune.equalsIgnoreCase(dto.getAction())) { // go to name tunes
				if (isLoggedIn) {
					redirectIntent = new Intent(caller, HomeActivity.class);
					redirectIntent.putExtra("key:home-default-tab", 0);
				} else {
					redirectIntent = new Intent(caller, DiscoverActivity.class);
				}
				// Set on whichever screen was chosen. The value 4 is the one
				// stackItemTypeForSubType returns for the name-tunes sub-type, and shuffle below
				// uses 5 in the same way.
				redirectIntent.putExtra("key:discover-stack-item-type", 4);
			} else if (actionShuffle.equalsIgnoreCase(dto.getAction())) {
				// With a content id, shuffle opens that chart's see-all list. Without one, it
				// opens the shuffle card on Home or Discover.
				if (!TextUtils.isEmpty(dto.getContentId())) {
					redirectIntent = new Intent(caller, MusicShuffleSeeAllActivity.class);
					redirectIntent.putExtra("key:data-chart-id", dto.getContentId());
				} else {
					if (isLoggedIn) {
						redirectIntent = new Intent(caller, HomeActivity.class);
						redirectIntent.putExtra("key:home-default-tab", 0);
					} else {
						redirectIntent = new Intent(caller, DiscoverActivity.class);
					}
					redirectIntent.putExtra("key:discover-stack-item-type", 5);
				}

			}

			if (redirectIntent != null) {
				redirectIntent.putExtra("KEY:EXTRA_NOTIFICATION_ID", notificationId);
				// NEW_TASK is needed to start an activity from a non-activity context, and
				// CLEAR_TASK replaces any existing task.
				redirectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// Must run before setClass, which replaces the component. Reversed, the stored
				// class name would be SplashActivity itself.
				redirectIntent.putExtra("key:class-redirect-activity", redirectIntent.getComponent().getClassName());
				redirectIntent.putExtra("key:intent-caller-source", "Notification");
				redirectIntent.setClass(caller, SplashActivity.class);

				return redirectIntent;
			}
		}
		// The application instance is used because caller may be null here. This intent carries no
		// redirect class, so only the splash screen opens.
		redirectIntent = new Intent(BaselineApplication.instance, SplashActivity.class);
		redirectIntent.putExtra("KEY:EXTRA_NOTIFICATION_ID", notificationId);
		redirectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		return redirectIntent;
	}

	/**
	 * @return {@link Intent} based on the legacy deeplink
	 */
	public static Intent legacyDeepLinkIntent(Context caller, String deepLinkQuery) {
		Intent redirectIntent = null;

		// Unlike notificationIntent, a null caller or empty query yields null rather than a
		// fallback intent.
		if (caller != null && !TextUtils.isEmpty(deepLinkQuery)) { // if caller and query not empty
			boolean isLoggedIn = AppPreferences.getInstance().isLoggedIn();

			Map<String, String> dataMap = AppUtils.parseQueryParams(deepLinkQuery);
			String contentType;
			String contentID;
			String operator = null;

			// Any exception during lookup or routing is printed, and the method carries on with
			// whatever redirectIntent holds at that point.
			try {
				contentType = dataMap.get(DeepConstants.DeepLinkParamKeys.LEGACY_CONTENT_TYPE.toString());
				contentID = dataMap.get(DeepConstants.DeepLinkParamKeys.LEGACY_CONTENT_ID.toString());
				operator = dataMap.get(DeepConstants.DeepLinkParamKeys.OPERATOR_NAME.toString());

				// Type and id must both be non-empty strings, or no route is built and null is
				// returned.
				if (contentType != null && !contentType.equals("") && contentID != null && !contentID.equals("")) { // checking the content type and content ID

					// Types are matched case-insensitively against the ContentItemType names. For
					// example, a ringback-tone type with id "42" opens PreBuyActivity with "42" as
					// the tone id.
					if (contentType.equalsIgnoreCase(ContentItemType.RINGBACK_TONE.toString())) { // ringback tone
						redirectIntent = new Intent(caller, PreBuyActivity.class);
						redirectIntent.putExtra("key:ring-back-tone-id", contentID);

					} else if (contentType.equalsIgnoreCase(ContentItemType.PROFILE_TUNE_CHART.toString())) { // profile tune
						redirectIntent = new Intent(caller, ProfileTuneSeeAllActivity.class);
						redirectIntent.putExtra("key:data-chart-id", contentID);

					} else if (contentType.equalsIgnoreCase(ContentItemType.RINGBACK_NAMETUNE.toString())) { // name tune

						// The name-tune route ignores the content id and opens the name-tune card
						// on Home or Discover.
						if (isLoggedIn) {
							redirectIntent = new Intent(caller, HomeActivity.class);
							redirectIntent.putExtra("key:home-default-tab", 0);
						} else {
							redirectIntent = new Intent(caller, DiscoverActivity.class);
						}
						redirectIntent.putExtra("key:discover-stack-item-type", 4);

					} else if (contentType.equalsIgnoreCase(ContentItemType.RINGBACK_STATION.toString())) { // station

						if (!TextUtils.isEmpty(contentID)) {
							// A station opens the dynamic shuffle chart for the given id.
							redirectIntent = new Intent(caller, DynamicShuffleChartActivity.class);
							redirectIntent.putExtra("key:content-id", contentID);
						} else {
							if (isLoggedIn) {
								redirectIntent = new Intent(caller, HomeActivity.class);
								redirectIntent.putExtra("key:home-default-tab", 0);

							} else {
								redirectIntent = new Intent(caller, DiscoverActivity.class);
							}

							redirectIntent.putExtra("key:discover-stack-item-type", 5);

						}

					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (redirectIntent != null) {
				// The legacy route adds no notification id or caller source, only the operator
				// name, which may be null.
				redirectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				redirectIntent.putExtra("key:class-redirect-activity", redirectIntent.getComponent().getClassName());
				redirectIntent.putExtra("key:operator-name", operator);
				redirectIntent.setClass(caller, SplashActivity.class);

			}
		}
		return redirectIntent;
	}

	/**
	 * @return {@link Intent} based on the deeplink
	 */
	public static Intent deepLinkIntent(Context caller, String deepLinkQuery) {
		Intent redirectIntent = null;
		Map<String, String> dataMap;
		String sourceLabel;
		String sourceType;
		String contentId;
		String contentLabel;
		String operator;
		String contentSubType = null;
		String serviceId;
		String UTMSource;
		String UTMMedium;
		String UTMCampaign;

		String[] trimmedSourceArray;
		StringBuilder sourceFormatter;

		// Returns null for a null caller or empty query.
		if (caller != null && !TextUtils.isEmpty(deepLinkQuery)) { // if caller and query not empty
			// parsing the deep link query
			dataMap = AppUtils.parseQueryParams(deepLinkQuery);

			sourceType = dataMap.get(DeepConstants.DeepLinkParamKeys.CONTENT_TYPE.toString());
			contentSubType = dataMap.get(DeepConstants.DeepLinkParamKeys.CONTENT_SUB_TYPE.toString());
			contentId = dataMap.get(DeepConstants.DeepLinkParamKeys.CONTENT_ID.toString());
			contentLabel = dataMap.get(DeepConstants.DeepLinkParamKeys.CONTENT_LABEL.toString());
			operator = dataMap.get(DeepConstants.DeepLinkParamKeys.OPERATOR_NAME.toString());

			sourceLabel = dataMap.get(DeepConstants.DeepLinkParamKeys.SOURCE.toString());
			// Title-cases each space-separated word and pads with spaces until the builder reaches
			// the original length, so spacing is kept. For "push notification" (17 chars): "Push"
			// is 4 characters, so a space is added, and "Notification" brings the length to 17, so
			// no trailing space follows. Double spaces survive as empty split pieces.
			if (sourceLabel != null) {
				try {
					trimmedSourceArray = sourceLabel.split(" ");
					sourceFormatter = new StringBuilder(sourceLabel.length());
					for (String s : trimmedSourceArray) {
						if (!s.isEmpty()) {
							sourceFormatter.append(Character.toUpperCase(s.charAt(0)));
							sourceFormatter.append(s.substring(1).toLowerCase());
						}

						if (sourceFormatter.length() != sourceLabel.length()) {
							sourceFormatter.append(" ");
						}
					}
					// The label is only reassigned after the loop, so if anything throws, the raw
					// label is kept.
					sourceLabel = sourceFormatter.toString();
				} catch (Exception e) {

				}

			}

			serviceId = dataMap.get(DeepConstants.DeepLinkParamKeys.SERVICE_ID.toString());

			UTMSource = dataMap.get(DeepConstants.DeepLinkParamKeys.UTM_SOURCE.toString());
			UTMMedium = dataMap.get(DeepConstants.DeepLinkParamKeys.UTM_MEDIUM.toString());
			UTMCampaign = dataMap.get(DeepConstants.DeepLinkParamKeys.UTM_CAMPAIGN.toString());


			// Also catches a present but empty source value.
			if (TextUtils.isEmpty(sourceLabel)) {
				sourceLabel = "DeepLink";
			}

			try {
				// With no content type, the query is routed by the legacy rules. That result skips
				// the source-label and UTM extras added below.
				if (TextUtils.isEmpty(sourceType)) {
					return legacyDeepLinkIntent(caller, deepLinkQuery);
				}

				boolean isLoggedIn = AppPreferences.getInstance().isLoggedIn();

				// Matching here uses case-sensitive equals, unlike the legacy and notification
				// routes.
				if (DeepConstants.DeepLinkType.CONTENT_TYPE_RINGBACK.value().equals(sourceType)) {
					redirectIntent = new Intent(caller, PreBuyActivity.class);
					redirectIntent.putExtra("key:ring-back-tone-id", contentId);

					// The service id is attached only when present, and the tone id is put as
					// given.
					if (!TextUtils.isEmpty(serviceId)) {
						redirectIntent.putExtra("key:intent-service-id", serviceId);
					}

				} else if (DeepConstants.DeepLinkType.CONTENT_TYPE_CHART.value().equals(sourceType)) {

					// With a sub-type, a special chart is chosen. Without one, a plain chart is
					// opened by id with the link's label as its name.
					if (!TextUtils.isEmpty(contentSubType)) {
						// The connector is used only to check whether the azan and free-tune cards
						// are available and to get the free-tune chart id.
						RbtConnector rbtConnector = BaselineApplication.instance.getConnector();

						if (DeepConstants.DeepLinkSubType.CONTENT_SUB_TYPE_PROFILE_TUNES.value().equals(contentSubType)) {
							redirectIntent = new Intent(caller, ProfileTuneSeeAllActivity.class);

							if (!TextUtils.isEmpty(contentId)) {
								redirectIntent.putExtra("key:data-chart-id", contentId);
							}

						} else if (DeepConstants.DeepLinkSubType.CONTENT_SUB_TYPE_SHUFFLE.value().equals(contentSubType)) {
							redirectIntent = new Intent(caller, DynamicShuffleChartActivity.class);

							if (!TextUtils.isEmpty(contentId)) {
								redirectIntent.putExtra("key:content-id", contentId);
							}

						} else if (DeepConstants.DeepLinkSubType.CONTENT_SUB_TYPE_DAILY_PLAYLIST.value().equals(contentSubType) || DeepConstants.DeepLinkSubType.CONTENT_SUB_TYPE_RECOMMENDATION.value().equals(contentSubType)) {
							String chartName;
							String chartType;

							if (DeepConstants.DeepLinkSubType.CONTENT_SUB_TYPE_DAILY_PLAYLIST.value().equals(contentSubType)) { // daily playlist
								chartName = caller.getString(R.string.card_title_daily_playlist);
								chartType = "chart_type:daily_playlist";
							} else { // recommendations
								chartName = caller.getString(R.string.card_title_recommendations);
								chartType = "chart_type:recommendation";
							}

							// Daily playlist and recommendations open a chart built locally: its
							// name comes from string resources, with a fixed total of 100 items
							// and an empty session id.
							RecommendationDTO recommendationDTO = new RecommendationDTO();
							recommendationDTO.setChartName(chartName);
							recommendationDTO.setChartType(chartType);
							recommendationDTO.setTotalItemCount(100);
							recommendationDTO.setSessionId("");

							redirectIntent = new Intent(caller, StoreContentActivity.class);
							redirectIntent.putExtra("key:data-item", new ListItem(recommendationDTO));

						} else if (DeepConstants.DeepLinkSubType.CONTENT_SUB_TYPE_AZAAN.value().equals(contentSubType) && rbtConnector.hasAzanCard()) {
							redirectIntent = ringBackToneContentIntent(caller, caller.getString(R.string.azaan_text), AppConfigDataManipulator.getAzanChartId());

						} else if (DeepConstants.DeepLinkSubType.CONTENT_SUB_TYPE_FREE_TUNES.value().equals(contentSubType) && rbtConnector.hasFreeTuneCard()) {
							redirectIntent = ringBackToneContentIntent(caller, caller.getString(R.string.card_title_free_tunes), rbtConnector.getFreeTuneChartId());
						}
					} else if (!TextUtils.isEmpty(contentId)) {
						redirectIntent = ringBackToneContentIntent(caller, contentLabel, contentId);
					}

				} else if (DeepConstants.DeepLinkType.CONTENT_TYPE_CARD.value().equals(sourceType)) { // card
					// A card opens Home when logged in and Discover otherwise. An unknown or
					// missing sub-type maps to 0, so the stack-type extra is left out and only the
					// screen opens.
					redirectIntent = new Intent(caller, isLoggedIn ? HomeActivity.class : DiscoverActivity.class);

					int stackItemType = stackItemTypeForSubType(contentSubType);
					if (stackItemType > 0) {
						redirectIntent.putExtra("key:discover-stack-item-type", stackItemType);
					}

				} else if (DeepConstants.DeepLinkType.CONTENT_TYPE_MY_ACCOUNT.value().equals(sourceType) && isLoggedIn) { // my account

					redirectIntent = new Intent(caller, MyAccountActivity.class);
				}
			} catch (Exception exp) {
				// Any exception throws away a partly built intent, so the caller gets null.
				exp.getMessage();
				AppState.ensureInstance();
				redirectIntent = null;
			}

			if (redirectIntent != null) {
				redirectIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				// Read before setClass below replaces the component, as in the other builders.
				redirectIntent.putExtra("key:class-redirect-activity", redirectIntent.getComponent().getClassName());
				redirectIntent.putExtra("key:operator-name", operator);
				redirectIntent.putExtra("key:intent-caller-source", sourceLabel);

				// The UTM referrer is attached only when at least one UTM value is present; the
				// missing ones are set as null.
				if (!TextUtils.isEmpty(UTMSource) || !TextUtils.isEmpty(UTMMedium) || !TextUtils.isEmpty(UTMCampaign)) {
					ServerSyncRequestDto.UTMReferrerDTO UTMReferrerDTO = new ServerSyncRequestDto.UTMReferrerDTO();
					UTMReferrerDTO.setUtmSource(UTMSource);
					UTMReferrerDTO.setUtmMedium(UTMMedium);
					UTMReferrerDTO.setUtmCampaign(UTMCampaign);

					redirectIntent.putExtra("key:intent-utm-referrer", UTMReferrerDTO);
				}

				redirectIntent.setClass(caller, SplashActivity.class);

			}
		}

		return redirectIntent;
	}


	// endregion Deeplink Intent methods

	// region static helpers

	public static int stackItemTypeForSubType(String subType) {
		if (DeepConstants.DeepLinkSubType.CONTENT_SUB_TYPE_TRENDING.value().equals(subType)) {
			return 2;

		} else if (DeepConstants.DeepLinkSubType.CONTENT_SUB_TYPE_RECOMMENDATION.value().equals(subType)) {
			return 6;

		} else if (DeepConstants.DeepLinkSubType.CONTENT_SUB_TYPE_PROFILE_TUNES.value().equals(subType)) {
			return 3;

		} else if (DeepConstants.DeepLinkSubType.CONTENT_SUB_TYPE_NAME_TUNES.value().equals(subType)) {
			return 4;

		} else if (DeepConstants.DeepLinkSubType.CONTENT_SUB_TYPE_SHUFFLE.value().equals(subType)) {
			return 5;

		} else if (DeepConstants.DeepLinkSubType.CONTENT_SUB_TYPE_BANNER.value().equals(subType)) {
			return 7;

		} else if (DeepConstants.DeepLinkSubType.CONTENT_SUB_TYPE_AZAAN.value().equals(subType)) {
			return 8;

		} else if (DeepConstants.DeepLinkSubType.CONTENT_SUB_TYPE_FREE_TUNES.value().equals(subType)) {
			return 9;

		}

		return 0;
	}

	/**
	 * Opens a chart in StoreContentActivity by id, naming it only when a label is given. It
	 * returns null for a null caller or id, but an empty id still passes. Flags and the splash
	 * retarget are left to the calling builder.
	 */
	public static Intent ringBackToneContentIntent(Context caller, String contentLabel, String contentId) {

		if (caller != null && contentId != null) {
			RingBackToneDTO ringBackToneDTO = new RingBackToneDTO();
			ringBackToneDTO.setId(contentId);

			if (!TextUtils.isEmpty(contentLabel)) {
				ringBackToneDTO.setName(contentLabel);
			}

			Intent redirectIntent = new Intent(caller, StoreContentActivity.class);
			redirectIntent.putExtra("key:data-item", new ListItem(ringBackToneDTO));

			return redirectIntent;
		}

		return null;
	}

	// endregion static helpers

}
