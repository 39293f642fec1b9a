/*
 * Loads per-module feature flags from a bundled XML asset into a static map, and answers feature
 * questions from that map or from configuration supplied at run time. Constructing an instance
 * parses the asset and fills moduleConfigs, which maps each module name to its feature names and
 * string values. The map-based getters compare a value to "TRUE", ignoring case. Getters whose
 * names end in 2, and a few others, instead read the feature config held by BaselineApplication's
 * connector or AppConfigDataManipulator's DTOs. Lookups wrap their reads in a try that catches any
 * Exception, so a missing module, key, connector or DTO yields a fixed default per method. Until a
 * constructor has run, every map-based getter returns its default.
 */
package app.tone.client.core.config;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import app.config.ServerConfig;
import app.player.AudioPlayer;

import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.AppConfigDataManipulator;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.configuration.AppConfigConstants$Config;
import com.vallevel.rbt.baseline.configuration.AppConfigConstants$LocalAppConfig;
import com.vallevel.rbt.baseline.configuration.AppConfigConstants$Modules;
import com.vallevel.rbt.baseline.configuration.AppConfigConstants$Registration;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Instances only fill the shared static map; the getters are static and need no instance.
 */
public class AppFeatureConfig {

	public Context context;
	/**
	 * Shared across all instances. A later construction adds modules and replaces any module
	 * already stored under the same name.
	 */
	public static HashMap<String, HashMap<String, String>> moduleConfigs = new HashMap<String, HashMap<String, String>>();

	public AppFeatureConfig(Context context) {
		this.context = context;
		// The asset manager is fetched before the try, so an exception here propagates out of the
		// constructor.
		AssetManager assetManager = this.context.getAssets();
		InputStream inputStream = null;
		try {
			// If the asset cannot be opened or parsed, the catch below prints the error and the
			// map keeps whatever it held before.
			inputStream = assetManager.open("AppFeatures_Config.xml");
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			Document document = documentBuilder.parse(inputStream);
			document.getDocumentElement().normalize();
			// Matches module elements at any depth, in document order, not only children of the
			// root.
			NodeList moduleNodes = document.getElementsByTagName("module");
			for (int i = 0; i < moduleNodes.getLength(); i++) {
				Node moduleNode = moduleNodes.item(i);
				if (moduleNode.getNodeType() == Node.ELEMENT_NODE) {
					Element moduleElement = (Element) moduleNode;
					// Only direct children are read. Text and whitespace nodes are skipped by the
					// type check, and every child element counts as a feature, whatever its tag
					// name.
					NodeList moduleFeatures = moduleElement.getChildNodes();
					HashMap<String, String> featureMap = new HashMap<String, String>();
					for (int j = 0; j < moduleFeatures.getLength(); j++) {
						Node featureNode = moduleFeatures.item(j);
						if (featureNode.getNodeType() == Node.ELEMENT_NODE) {
							Element featureElement = (Element) featureNode;
							String featureName = featureElement.getAttribute("name");
							String featureStatus = featureElement.getAttribute("value");
							// A repeated feature name within one module keeps the last value. For
							// example, a child whose name is the Debug key and whose value is
							// "true" makes isDebugEnabled return true, since equalsIgnoreCase
							// matches "TRUE".
							featureMap.put(featureName, featureStatus);
						}
					}
					// A module is stored only after all its children are read, so an exception
					// midway keeps the earlier modules and drops the current one.
					moduleConfigs.put(moduleElement.getAttribute("name"), featureMap);
				}
			}
		} catch (Exception e) {
			// Parse and read failures are printed and swallowed, and the constructor returns
			// normally.
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					// Closed in finally, whether or not parsing succeeded.
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Constant false; no configuration is consulted.
	 */
	public static boolean isFeatureDisabled() {
		return false;
	}

	public static boolean isCrashReportEnabled() {
		try {
			// Crash reporting defaults to on. If the Config module or key is missing, get returns
			// null, the call throws NullPointerException, and the catch returns true. Any value
			// other than "true", in any letter case, turns it off.
			return moduleConfigs.get(AppConfigConstants$Modules.Config.toString()).get(AppConfigConstants$Config.CrashReportEnabled.toString()).equalsIgnoreCase("TRUE");
		} catch (Exception e) {
			return true;
		}
	}

	/**
	 * Seconds from the recommendation config, returned as milliseconds: 45 gives 45000, and a
	 * failed lookup falls back to 30, giving 30000.
	 */
	public static int getRecommendationRefreshMillis() {
		int recommendationRefreshSeconds = 30;
		try {
			recommendationRefreshSeconds = AppConfigDataManipulator.getRecommendationConfigDTO().getRefreshRateInSeconds();
		} catch (Exception e) {
			recommendationRefreshSeconds = 30;
		}

		return recommendationRefreshSeconds * 1000;
	}

	public static boolean isDebugEnabled() {
		try {
			return moduleConfigs.get(AppConfigConstants$Modules.Config.toString()).get(AppConfigConstants$Config.Debug.toString()).equalsIgnoreCase("TRUE");
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Reads the connector's feature config; if the application instance, connector or config is
	 * null, the resulting exception yields false. Most connector getters below follow this
	 * pattern, each with its own default.
	 */
	public static boolean isAppNewFeatureBadgeSupported2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isAppNewFeatureBadgeSupported();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isCleverTapAnalyticsEnabled() {
		try {
			return moduleConfigs.get(AppConfigConstants$Modules.Config.toString()).get(AppConfigConstants$Config.CleaverTapAnalyticsEnabled.toString()).equalsIgnoreCase("TRUE");
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Like isCleverTapAnalyticsEnabled, this is off unless the Config module holds a value equal
	 * to TRUE, ignoring case.
	 */
	public static boolean isFirebaseAnalyticsEnabled() {
		try {
			return moduleConfigs.get(AppConfigConstants$Modules.Config.toString()).get(AppConfigConstants$Config.FirebaseAnalyticsEnabled.toString()).equalsIgnoreCase("TRUE");
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * The LocalAppConfig module holds this flag and several that follow; each is off unless its
	 * value reads TRUE, ignoring case.
	 */
	public static boolean isSecureAuthenticationFlowEnabled() {
		try {
			return moduleConfigs.get(AppConfigConstants$Modules.LocalAppConfig.toString()).get(AppConfigConstants$LocalAppConfig.SecureAuthenticationFlow.toString())
					.equalsIgnoreCase("TRUE");
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isForceNotificationEnabled() {
		try {
			return moduleConfigs.get(AppConfigConstants$Modules.LocalAppConfig.toString()).get(AppConfigConstants$LocalAppConfig.ForceNotificationEnabled.toString())
					.equalsIgnoreCase("TRUE");
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isMultiAppLanguageSupported() {
		try {
			return moduleConfigs.get(AppConfigConstants$Modules.LocalAppConfig.toString()).get(AppConfigConstants$LocalAppConfig.isMultiAppLanguageSupport.toString())
					.equalsIgnoreCase("TRUE");
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Runs before the pre-buy screen starts. That screen plays its own previews on the shared
	 * player, so a card preview still playing there is stopped first.
	 */
	public static void onPreBuyLaunch() {
		AudioPlayer player = AudioPlayer.getInstance();
		// A paused or idle player is left alone; only a player that reports isPlaying is released.
		if (player.isPlaying()) {
			player.release();
		}
	}

	public static boolean isMultiOperatorEnabled() {
		try {
			return moduleConfigs.get(AppConfigConstants$Modules.LocalAppConfig.toString()).get(AppConfigConstants$LocalAppConfig.MultiOperatorEnabled.toString())
					.equalsIgnoreCase("TRUE");
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isMusicLanguageSkipped() {
		try {
			return moduleConfigs.get(AppConfigConstants$Modules.LocalAppConfig.toString()).get(AppConfigConstants$LocalAppConfig.MusicLanguageSkipped.toString())
					.equalsIgnoreCase("TRUE");
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isEmailMandatory() {
		try {
			return moduleConfigs.get(AppConfigConstants$Modules.LocalAppConfig.toString()).get(AppConfigConstants$LocalAppConfig.EmailMandatory.toString())
					.equalsIgnoreCase("TRUE");
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isTrackerIdMandatory() {
		try {
			return moduleConfigs.get(AppConfigConstants$Modules.LocalAppConfig.toString()).get(AppConfigConstants$LocalAppConfig.TrackerIdMandatory.toString())
					.equalsIgnoreCase("TRUE");
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Unlike most connector flags, this one falls back to true when the lookup fails.
	 */
	public static boolean isUdpSupported2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isUdpSupported();
		} catch (Exception e) {
			return true;
		}
	}

	public static boolean isRtSupported2() {
		try {
			BaselineApplication.instance.getConnector().getFeatureConfig().isRtSupported();
		} catch (Exception e) {
		}
		// the configured value is read but ignored; RT support is always reported as off
		return false;
	}

	public static boolean isPlansUpgradeSupported2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isPlansUpgradeSupported();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Falls back to true on a failed lookup.
	 */
	public static boolean isShowExitPopup2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isShowExitPopup();
		} catch (Exception e) {
			return true;
		}
	}

	public static boolean isRetailedSupported2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isRetailedSupported();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isPreBuyPreviewRecommendationSupported2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isPreBuyPreviewRecommendationSupported();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isPreBuyPaginationSupported2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isPreBuyPaginationSupported();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isShareContentSupported2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isShareContentSupported();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Only an exception triggers the 2000 fallback; a value such as 0 returned by the config is
	 * passed through unchanged.
	 */
	public static int getSnackBarFailureDuration() {
		int duration = 2000;
		try {
			duration = AppConfigDataManipulator.getBaseline2DtoAppConfig().getSnackBarProperties().getFailureMessageDuration();
		} catch (Exception e) {
			duration = 2000;
		}
		return duration;
	}

	public static int getPendingActivityRefreshDuration2() {
		int getPendingActivityRefreshDuration = 30;
		try {
			getPendingActivityRefreshDuration = BaselineApplication.instance.getConnector().getFeatureConfig().getPendingActivityRefreshDuration();
			// Non-positive values are replaced too: 0 or -5 gives 30, 45 stays 45, and any failed
			// lookup also gives 30.
			if (getPendingActivityRefreshDuration <= 0) {
				getPendingActivityRefreshDuration = 30;
			}
		} catch (Exception e) {
			getPendingActivityRefreshDuration = 30;
		}
		return getPendingActivityRefreshDuration;
	}

	public static boolean isShownConfirmationForProfileTune2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isShownConfirmationForProfileTune();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isShowSinglePlanUpgrade2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isShowSinglePlanUpgrade();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isShowPurchaseSuccessPrice2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isShowPurchaseSuccessPrice();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Defaults to true when the connector lookup fails.
	 */
	public static boolean isShowMyAccount2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isShowMyAccount();
		} catch (Exception e) {
			return true;
		}
	}

	public static boolean isShowDownloadCount2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isShowDownloadCount();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isPersonalizedShuffleSupported2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isPersonalizedShuffleSupported();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isLanguageInSearchSupported2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isLanguageInSearchSupported();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isTallaVelToCopySupported2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isTallaVelToCopySupported();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isCreateNameTuneSupported2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isCreateNameTuneSupported();
		} catch (Exception e) {
			// Defaults to true on failure, as isShowMyAccount2 does.
			return true;
		}
	}

	public static boolean isChangeNumberSupported2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isChangeNumberSupported();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isSpecialCallerSupported2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isSpecialCallerSupported();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isFamilyAndFriendsSupported2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isFamilyAndFriendsSupported();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isZendaNixSupportedForNonRegisteredUser2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isZendaNixSupportedForNonRegisteredUser();
		} catch (Exception e) {
			// Defaults to true on failure, while isDisableZendaNix2 defaults to false.
			return true;
		}
	}

	public static boolean isAutoPlaySupported2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isAutoPlaySupported();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isSelectionModel2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isSelectionModel();
		} catch (Exception e) {
			// Defaults to true when the lookup throws.
			return true;
		}
	}

	public static boolean isGRPREnabled2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isGRPREnabled();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isDummyPurchaseSupported2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isDummyPurchaseSupported();
		} catch (Exception e) {
			// Defaults to true on failure, as does isMultiplePlansSupported2 below.
			return true;
		}
	}

	public static boolean isMultiplePlansSupported2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isMultiplePlansSupported();
		} catch (Exception e) {
			return true;
		}
	}

	public static boolean isContactSyncSupported2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isContactSyncSupported();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isMandatoryLogin2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isMandatoryLogin();
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Read from the Registration module of the asset map; off unless that key reads TRUE, ignoring
	 * case.
	 */
	public static boolean isSkipOtpValidation() {
		try {
			return moduleConfigs.get(AppConfigConstants$Modules.Registration.toString()).get(AppConfigConstants$Registration.SkipOtpValidation.toString())
					.equalsIgnoreCase("TRUE");
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isDisableZendaNix2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isDisableZendaNix();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isPayTMSupported2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isPayTMSupported();
		} catch (Exception e) {
			// Defaults to true when the lookup fails.
			return true;
		}
	}

	public static boolean isUserRbtHistorySupported2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isUserRbtHistorySupported();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isShowRatingDialogFeature2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isShowRatingDialogFeature();
		} catch (Exception e) {
			return false;
		}
	}

	public static int getSnackBarSuccessDuration() {
		int duration = 2000;
		try {
			// Same fallback rule as getSnackBarFailureDuration: 2000 only when an exception is
			// thrown.
			duration = AppConfigDataManipulator.getBaseline2DtoAppConfig().getSnackBarProperties().getSuccessMessageDuration();
		} catch (Exception e) {
			duration = 2000;
		}
		return duration;
	}

	public static boolean isStoreIdentificationSupported2() {
		boolean isStroeIdentificationEnabled = false;
		try {
			isStroeIdentificationEnabled = AppConfigDataManipulator.getBaseline2DtoAppConfig().getFeatureConfigDTO().isStoreIdentificationSupported();
		} catch (Exception e) {
			isStroeIdentificationEnabled = false;
		}

		// Both conditions must hold: the remote flag, and a non-empty
		// ServerConfig.storeIdentificationApi. For example, a true flag with a null or empty API
		// value returns false, since TextUtils.isEmpty treats null as empty.
		return isStroeIdentificationEnabled && !TextUtils.isEmpty(ServerConfig.storeIdentificationApi);
	}

	public static boolean isCoachMarkSet() {
		boolean isSet = false;
		try {
			// The coach-mark DTO is fetched twice. A null DTO leaves isSet false, and any
			// exception is swallowed with the same result.
			if (BaselineApplication.instance.getConnector().getFeatureConfig().getCoachMarkConfigDTO() != null)
				isSet = BaselineApplication.instance.getConnector().getFeatureConfig().getCoachMarkConfigDTO().isSet();
		} catch (Exception e) {
		}
		return isSet;
	}

	public static boolean isCoachMarkStore() {
		boolean isStore = false;
		try {
			// Same null check and silent fallback to false as isCoachMarkSet.
			if (BaselineApplication.instance.getConnector().getFeatureConfig().getCoachMarkConfigDTO() != null)
				isStore = BaselineApplication.instance.getConnector().getFeatureConfig().getCoachMarkConfigDTO().isStore();
		} catch (Exception e) {
		}
		return isStore;
	}

	public static boolean isCoachMarkDiscover() {
		boolean isDiscover = false;
		try {
			// Same null check and silent fallback to false as isCoachMarkSet.
			if (BaselineApplication.instance.getConnector().getFeatureConfig().getCoachMarkConfigDTO() != null)
				isDiscover = BaselineApplication.instance.getConnector().getFeatureConfig().getCoachMarkConfigDTO().isDiscover();
		} catch (Exception e) {
		}
		return isDiscover;
	}

	public static boolean isUnsubscribeSupported2() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isUnsubscribeSupported();
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isShowVideoTutorial() {
		try {
			return BaselineApplication.instance.getConnector().getFeatureConfig().isShowVideoTutorial();
		} catch (Exception e) {
			// Falls back to true when the connector lookup fails.
			return true;
		}
	}
}
