/*
 * Declares every analytics event the app can report, split into abstract methods that an
 * implementation must supply and default methods that only forward to them. The defaults give
 * other names for the same events, so a screen calling any of them produces exactly the event of
 * its target method. An implementation that drops the targets therefore drops the defaults too.
 * getTrackerId is the one method that returns a value.
 */
package app.analytics;

import android.content.Intent;

import com.vallevel.baseline.http.api_action.dtos.PricingSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;

import java.util.Map;

/**
 * The app's analytics events. DefaultAnalyticsTracker sends them; NoOpAnalyticsListener stands in
 * while the user has analytics turned off. The default methods are the names some screens use for
 * the same events.
 */
public interface AppEventListener {

    /**
     * Reached directly or through trackIntent.
     */
    void handleIntent(Intent intent);

    void onDone();

    void trackUserProfileAsync();

    /**
     * Also the target of trackShown and trackSetCallerTuneShown, so these three calls yield the
     * same event.
     */
    void trackTuneSetClick(String source, RingBackToneDTO data);

    /**
     * trackPurchaseStart forwards here with its arguments unchanged.
     */
    void trackSetConfirm(String source, String mobileNumber, Object data, PricingSubscriptionDTO subscription,
                         PricingIndividualDTO individualDTO, Map<String, String> spCallerInfo);

    /**
     * Has no default alias, so callers needing a purchase type call it directly.
     */
    void trackSetConfirmWithPurchaseType(String source, String mobileNumber, String purchaseType, Object data,
                                         PricingSubscriptionDTO subscription, PricingIndividualDTO individualDTO,
                                         Map<String, String> spCallerInfo);

    /**
     * The target of logPurchaseStep and of trackPageEvent; the latter fills only source, priority
     * and consent.
     */
    void trackSecondConsent(String source, String mobileNumber, Object data, PricingSubscriptionDTO subscription,
                            PricingIndividualDTO individualDTO, Map<String, String> spCallerInfo, String priority,
                            String consent);

    void trackAutoLogin(String storeId_msisdn, boolean success, String source);

    void trackLoginEvent(String source);

    void trackOtpRequest(boolean success, int counter_per_session, int resend_counter, String source);

    void trackAlreadyRegistered(boolean status);

    void trackOtpValidation(boolean success, String source);

    /**
     * Also reached through logTuneView.
     */
    void trackPricingDisplay(String source, Object data, String msg);

    /**
     * The analytics id of this install, sent with feedback and server sync.
     */
    String getTrackerId();

    /**
     * trackPlanUpgrade forwards here in the same argument order.
     */
    void trackSetUpgrade(String source, Object data, PricingSubscriptionDTO subscription,
                         PricingIndividualDTO individualDTO, Map<String, String> spCallerInfo,
                         String upgrade_from_plan_id, String upgrade_to_plan_id, boolean isConfirmed);

    void trackPersonalizedShuffleState(String source, boolean isPersonalized);

    /**
     * Also reached through trackContentLanguage.
     */
    void trackContentLanguageSelection(String source, String languages);

    /**
     * Also reached through trackVideoTutorialSkip.
     */
    void trackVideoTutorial(boolean completed);

    void trackPreview(String source, boolean isAudio, RingBackToneDTO data);

    void trackSearch(String searchKeyword, String searchMode, String tag, String tagType, boolean isTextSearch,
                     boolean isResultExists);

    void trackNameTuneCreation(String name, String language, String voice);

    /**
     * Also reached through setFlags.
     */
    void trackRedirectionPopup(boolean isPopupVisible, boolean isPopupClicked);

    void trackUserDefinedShuffle(int requestCode, String shuffle_id, String name, String tuneId, String tuneTitle,
                                 String language, String failureStory);

    void trackShuffleOperation(int requestCode, String id, String name, String status);

    default void trackIntent(Intent intent) {
        handleIntent(intent);
    }

    default void trackShown(String source, RingBackToneDTO data) {
        trackTuneSetClick(source, data);
    }

    default void trackSetCallerTuneShown(String source, RingBackToneDTO data) {
        trackTuneSetClick(source, data);
    }

    default void trackPurchaseStart(String source, String mobileNumber, Object data, PricingSubscriptionDTO subscription,
                                    PricingIndividualDTO individualDTO, Map<String, String> spCallerInfo) {
        trackSetConfirm(source, mobileNumber, data, subscription, individualDTO, spCallerInfo);
    }

    default void logPurchaseStep(String source, String mobileNumber, Object data, PricingSubscriptionDTO subscription,
                                 PricingIndividualDTO individualDTO, Map<String, String> spCallerInfo, String priority,
                                 String consent) {
        trackSecondConsent(source, mobileNumber, data, subscription, individualDTO, spCallerInfo, priority, consent);
    }

    default void trackPageEvent(String source, Object selection, String label) {
        // selection becomes the priority text through toString, with null staying null, and label
        // becomes consent. The mobile number, data, plans and caller info are all sent as null.
        trackSecondConsent(source, null, null, null, null, null, selection != null ? selection.toString() : null, label);
    }

    default void logTuneView(String source, Object data, String msg) {
        trackPricingDisplay(source, data, msg);
    }

    default void trackPlanUpgrade(String source, Object data, PricingSubscriptionDTO subscription,
                                  PricingIndividualDTO individualDTO, Map<String, String> spCallerInfo,
                                  String upgrade_from_plan_id, String upgrade_to_plan_id, boolean isConfirmed) {
        trackSetUpgrade(source, data, subscription, individualDTO, spCallerInfo, upgrade_from_plan_id,
                upgrade_to_plan_id, isConfirmed);
    }

    /**
     * Sets no state here; it only reports the redirection popup event.
     */
    default void setFlags(boolean isPopupVisible, boolean isPopupClicked) {
        trackRedirectionPopup(isPopupVisible, isPopupClicked);
    }

    /**
     * Passes completed unchanged, so a skip is told apart only by the value the caller gives.
     */
    default void trackVideoTutorialSkip(boolean completed) {
        trackVideoTutorial(completed);
    }

    default void trackContentLanguage(String source, String languages) {
        trackContentLanguageSelection(source, languages);
    }
}
