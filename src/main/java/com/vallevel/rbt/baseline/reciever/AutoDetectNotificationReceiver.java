/*
 * Turns broadcasts from the auto profile detection module into app actions. The "auto_state" extra
 * is parsed into a PROFILE_TUNES constant, and its ordinal chooses between posting a notification
 * with a given id and fetching a tune with a given id. The branches depend on the enum's
 * declaration order, so reordering its constants changes which branch runs.
 */
package com.vallevel.rbt.baseline.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.image.circle.AppState;

import com.vallevel.autoprofiledetection.AutoDetectConstants$PROFILE_TUNES;
import com.vallevel.rbt.baseline.application.BaselineApplication;

public class AutoDetectNotificationReceiver extends BroadcastReceiver {

    /**
     * The tag takes its name from BaselineApplication, not from this receiver.
     */
    public static String logTag = BaselineApplication.class.getSimpleName();

    public String autoState;
    public AutoDetectConstants$PROFILE_TUNES profileTune;


    @Override
    public void onReceive(Context context, Intent intent) {
        AppState.log();
        if (intent != null) {
            // The parsed values are kept in instance fields, so they stay set after onReceive
            // returns.
            autoState = intent.getStringExtra("auto_state");
        }
        if (intent == null || autoState == null) {
            return;
        }

        // valueOf throws IllegalArgumentException when the upper-cased extra matches no constant,
        // and nothing here catches it.
        profileTune = AutoDetectConstants$PROFILE_TUNES.valueOf(autoState.toUpperCase());
        // Cases follow the declaration order of PROFILE_TUNES
        switch (profileTune.ordinal()) {
            case 0:
                AppState.log();
                BaselineApplication.showZendaNixNotification(context, 101);
                break;
            case 1:
                AppState.log();
                BaselineApplication.showZendaNixNotification(context, 104);
                break;
            case 2:
                AppState.log();
                // Ordinals 2, 4 and 5 fetch tunes with ids 104, 102 and 101, the same ids that
                // ordinals 1, 3 and 0 use for notifications. Ordinals above 5 do nothing.
                BaselineApplication.instance.fetchZendaNixTune(104);
                break;
            case 3:
                AppState.log();
                BaselineApplication.showZendaNixNotification(context, 102);
                break;
            case 4:
                AppState.log();
                BaselineApplication.instance.fetchZendaNixTune(102);
                break;
            case 5:
                AppState.log();
                BaselineApplication.instance.fetchZendaNixTune(101);
                break;
        }


    }
}
