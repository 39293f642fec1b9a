package com.vallevel.calldetectionmodule.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.rbt.baseline.activities.TallaVelToCopyWidgetActivity;

import java.util.Calendar;
import java.util.TimeZone;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Start;
import stub.server.RbtServer;

/**
 * J60: a signed-in user reopens the app, which starts call detection; after a call to a subscriber
 * whose callers hear a tune, the app fetches that tune and offers to copy it.
 */
@RunWith(RobolectricTestRunner.class)
public class CallCopyTest {

    @BeforeClass
    public static void server() throws java.io.IOException {
        if (System.getProperty("rbt.server") == null) {
            System.setProperty("rbt.server", RbtServer.start(0).url());
        }
    }

    @Test
    public void callToSubscriberOffersToCopyTheirTune() throws Exception {
        // The phone's clock reads midday, inside the copy time slot of the app config.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - hour)));
        new Start().run("allow;tap:tv_language_selection;tap:view;tap:tv_login;"
                + "type:et_mobile_bottom_sheet_registration=0501234567;otp:et_otp_bottom_sheet_registration;wait:3000;"
                + "open:SplashActivity;wait:3000");
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(VelbeViaJobScheduler.class).create().get().onStartJob(null);

        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "0507654321"));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "0507654321");
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));

        Intent offer = null;
        for (int i = 0; i < 300 && offer == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            offer = shadowOf(app).getNextStartedActivity();
            if (offer != null && !TallaVelToCopyWidgetActivity.class.getName().equals(offer.getComponent().getClassName())) {
                offer = null;
            }
            Thread.sleep(50);
        }
        assertNotNull("copy offer opened", offer);
        RingBackToneDTO tune = (RingBackToneDTO) offer.getSerializableExtra("ringbackDTO");
        assertEquals("1008", tune.getId());
    }
}
