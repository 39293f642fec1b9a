/*
 * Runs the meeting-profile tune flow from a broadcast. The "meeting_params" extra chooses among
 * buying the saved meeting tune ("hit"), deleting its play rule ("delete"), or otherwise posting
 * notification 105. The purchase path loads app utility data first and buys the tune only in its
 * success callback, passing the time until the next meeting formatted as a duration. The scheduler
 * and formatter are kept in fields so that callback can reach them. The delete path reads the
 * stored reference id and passes the result handling to MeetingSyncCallback.
 */
package com.vallevel.rbt.baseline.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.autodetect.repo.AutoTuneRepository;
import app.net.callback.ResultCallback;
import app.prefs.AppPreferences;
import app.prefs.MeetingSyncCallback;
import b.h.k.a.receiver.PurchaseComboCallback;
import app.image.circle.DurationFormatter;
import app.meeting.sync.MeetingScheduler;
import app.tones.sdk.client.helper.ApiRequestHelper;
import app.user.UserSessionManager;

import com.vallevel.baseline.http.api_action.dtos.AppUtilityDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.baseline.application.RbtConnector;

public class MeetingAutoNotificationReceiver extends BroadcastReceiver {

    /**
     * Set only in the "hit" branch, and read later by the purchase callback and by
     * getRequestHelper.
     */
    public MeetingScheduler requestHelper;
    public DurationFormatter utilityProvider;
    public String meetingParams;

    /**
     * Carries the receiver and the meeting tune to the purchase callback.
     */
    public abstract static class ProfileCallback implements ResultCallback {
        public final MeetingAutoNotificationReceiver receiver;
        public final RingBackToneDTO profile;

        public ProfileCallback(MeetingAutoNotificationReceiver receiver, RingBackToneDTO profile) {
            this.receiver = receiver;
            this.profile = profile;
        }
    }

    /**
     * Returns the receiver's scheduler, which is null until a "hit" broadcast has been handled.
     */
    public static MeetingScheduler getRequestHelper(MeetingAutoNotificationReceiver receiver) {
        return receiver.requestHelper;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        if (intent != null) {
            // A null intent leaves meetingParams as it was; on a fresh receiver that is null,
            // which leads to the notification branch.
            meetingParams = intent.getStringExtra("meeting_params");
        }

        // Matching is case-insensitive, so "HIT" also starts the purchase.
        if (meetingParams != null && meetingParams.equalsIgnoreCase("hit")) {
            // Meeting auto purchase logic
            utilityProvider = DurationFormatter.getInstance();
            requestHelper = new MeetingScheduler(context);
            requestHelper.getMeetings();
            requestHelper.getTimeUntilNext();
            // The stored "meeting" profile is parsed into the tune DTO before the asynchronous
            // call, and the final local lets the callback capture it.
            final RingBackToneDTO ringBackTone = ApiRequestHelper.parseRingBackTone(new AutoTuneRepository(context).getProfile("meeting"));
            // The registered number is copied into the session before the connector request is
            // made.
            UserSessionManager.getInstance().saveMsisdn(AppPreferences.getInstance().getRegisteredMsisdn());
            BaselineApplication.instance.getConnector().loadAppUtility(new ProfileCallback(this, ringBackTone) {
                @Override
                public void onSuccess(Object response) {
                    AppUtilityDTO appUtilityDTO = (AppUtilityDTO) response;
                    // getTimeUntilNext() is evaluated when the callback runs, not when the
                    // broadcast arrived. PurchaseComboCallback is given this callback object.
                    BaselineApplication.instance.getConnector().purchaseProfileTune(ringBackTone, null, null, null, utilityProvider.formatDuration
                            (requestHelper.getTimeUntilNext()), null, new PurchaseComboCallback(this));
                }

                @Override
                public void onFailure(String error) {

                }
            });


        } else if (meetingParams != null && meetingParams.equalsIgnoreCase("delete")) {

            RbtConnector connector = BaselineApplication.instance.getConnector();
            AutoTuneRepository repository = new AutoTuneRepository(connector.context);
            String songCode = repository.getReferenceId("meeting");
            // The auth token from the connector's context is saved into the session before the
            // delete request.
            UserSessionManager.getInstance().saveAuthToken(ApiRequestHelper.getAuthToken(connector.context));
            BaselineApplication.instance.getConnector().deletePlayRule(songCode, new MeetingSyncCallback(connector, repository));

        } else {
            // Any other value, or a missing extra, posts notification 105.
            BaselineApplication.showZendaNixNotification(context, 105);
        }
    }
}
