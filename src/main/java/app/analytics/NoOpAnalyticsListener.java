/*
 * Implements every abstract event of AppEventListener with an empty body. Each call, including
 * those made through the interface's default aliases, therefore returns at once with no effect.
 */
package app.analytics;

import android.content.Intent;

import com.vallevel.baseline.http.api_action.dtos.PricingSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.pricing.availability.PricingIndividualDTO;

import java.util.Map;

/**
 * The listener used while the user has analytics turned off: every event is dropped and no
 * analytics id is known.
 */
public class NoOpAnalyticsListener implements AppEventListener {

    /**
     * The intent is not read, so a tapped notification is not reported while this listener is in
     * use.
     */
    @Override
    public void handleIntent(Intent intent) {
    }

    /**
     * There is nothing to finish or flush here.
     */
    @Override
    public void onDone() {
    }

    /**
     * Starts no background work, so callers get control back immediately.
     */
    @Override
    public void trackUserProfileAsync() {
    }

    @Override
    public void trackTuneSetClick(String source, RingBackToneDTO data) {
    }

    /**
     * Purchase events, including trackPurchaseStart through its default alias, are dropped along
     * with their pricing details and caller info.
     */
    @Override
    public void trackSetConfirm(String source, String mobileNumber, Object data, PricingSubscriptionDTO subscription, PricingIndividualDTO individualDTO, Map<String, String> spCallerInfo) {
    }

    @Override
    public void trackSetConfirmWithPurchaseType(String source, String mobileNumber, String purchaseType, Object data, PricingSubscriptionDTO subscription, PricingIndividualDTO individualDTO, Map<String, String> spCallerInfo) {
    }

    /**
     * Also absorbs logPurchaseStep and trackPageEvent, which forward here.
     */
    @Override
    public void trackSecondConsent(String source, String mobileNumber, Object data, PricingSubscriptionDTO subscription, PricingIndividualDTO individualDTO, Map<String, String> spCallerInfo, String priority, String consent) {
    }

    @Override
    public void trackAutoLogin(String storeId_msisdn, boolean success, String source) {
    }

    @Override
    public void trackLoginEvent(String source) {
    }

    @Override
    public void trackOtpRequest(boolean success, int counter_per_session, int resend_counter, String source) {
    }

    @Override
    public void trackAlreadyRegistered(boolean status) {
    }

    /**
     * Login and OTP outcomes are not recorded, whatever success flag is passed.
     */
    @Override
    public void trackOtpValidation(boolean success, String source) {
    }

    @Override
    public void trackPricingDisplay(String source, Object data, String msg) {
    }

    @Override
    public String getTrackerId() {
        // No analytics id exists while analytics is off, so any caller that sends the id with
        // feedback or server sync must handle null.
        return null;
    }

    @Override
    public void trackSetUpgrade(String source, Object data, PricingSubscriptionDTO subscription, PricingIndividualDTO individualDTO, Map<String, String> spCallerInfo, String upgrade_from_plan_id, String upgrade_to_plan_id, boolean isConfirmed) {
    }

    @Override
    public void trackPersonalizedShuffleState(String source, boolean isPersonalized) {
    }

    @Override
    public void trackContentLanguageSelection(String source, String languages) {
    }

    @Override
    public void trackVideoTutorial(boolean completed) {
    }

    @Override
    public void trackPreview(String source, boolean isAudio, RingBackToneDTO data) {
    }

    /**
     * The keyword and result flags are discarded, so searches leave no trace.
     */
    @Override
    public void trackSearch(String searchKeyword, String searchMode, String tag, String tagType, boolean isTextSearch, boolean isResultExists) {
    }

    @Override
    public void trackNameTuneCreation(String name, String language, String voice) {
    }

    @Override
    public void trackRedirectionPopup(boolean isPopupVisible, boolean isPopupClicked) {
    }

    @Override
    public void trackUserDefinedShuffle(int requestCode, String shuffle_id, String name, String tuneId, String tuneTitle, String language, String failureStory) {
    }

    /**
     * Shuffle changes, like every other event here, are ignored whatever requestCode is passed.
     */
    @Override
    public void trackShuffleOperation(int requestCode, String id, String name, String status) {
    }
}
