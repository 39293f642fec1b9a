package com.vallevel.calldetectionmodule.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import app.call.state.CallStateInfo;

import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.calldetectionmodule.GlobalConfigConstants$CALL_STATE;
import com.vallevel.rbt.baseline.activities.TallaVelToCopyWidgetActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.Start;
import stub.server.RbtServer;

/**
 * A signed-in user reopens the app, which starts call detection; after a call to a subscriber
 * whose callers hear a tune, the app fetches that tune once and offers to copy it in one widget, whose
 * Copy leads to the tune's pre-buy screen; a second call to that number in the same slot offers nothing.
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
        // The phone's clock reads midday, inside the copy time slot of the app config, and today's date
        // (Robolectric's clock starts in 1970).
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - hour)));
        SystemClock.setCurrentTimeMillis(new java.util.Date().getTime());
        Start start = new Start();
        start.run("allow;tap:tv_language_selection;tap:view;tap:tv_login;"
                + "type:et_mobile_bottom_sheet_registration=0501234567;otp:et_otp_bottom_sheet_registration;wait:3000;"
                + "open:SplashActivity;wait:3000");
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(VelbeViaJobScheduler.class).create().get().onStartJob(null);

        // The request lines the server replacement prints from here on.
        int from = Start.printed.length();
        OutgoingStarts starts = new OutgoingStarts();
        EventBus.getDefault().register(starts);
        call(app, "0507654321");
        List<Intent> offers = offers(app);
        EventBus.getDefault().unregister(starts);
        assertEquals("the call's start reported once", 1, starts.count);
        assertEquals("one copy request per call", 1, Start.printed.substring(from).split("GET /store/v3/ringback/copy", -1).length - 1);
        assertEquals("one widget per call", 1, offers.size());
        RingBackToneDTO tune = (RingBackToneDTO) offers.get(0).getSerializableExtra("ringbackDTO");
        assertEquals("1008", tune.getId());

        TallaVelToCopyWidgetActivity widget = Robolectric.buildActivity(TallaVelToCopyWidgetActivity.class, offers.get(0)).setup().get();
        assertEquals("Morning Coffee", widget.trackInfo.getText().toString());
        assertEquals("Copy this tune", widget.copySongButton.getText().toString());
        assertNotNull("close icon", widget.dismissButton.getDrawable());
        widget.copySongButton.performClick();
        // The host follows what Copy started (the splash, then where it leads), past the set-button coach marks.
        List<String> screens = start.then("wait:8000");
        for (int i = 0; i < 15 && Start.last(screens).startsWith("== CoachMarkActivity"); i++) {
            screens = start.then("tap:view");
        }
        assertTrue(Start.last(screens), Start.last(screens).startsWith("== PreBuyActivity") && Start.last(screens).contains("Morning Coffee"));

        // A second call in the same slot, to the same number or another subscriber, offers nothing.
        call(app, "0507654321");
        assertEquals(0, offers(app).size());
        call(app, "0509000002");
        assertEquals(0, offers(app).size());
        assertEquals(1, Start.printed.substring(from).split("GET /store/v3/ringback/copy", -1).length - 1);
    }

    /** Counts the outgoing-call starts the call detection reports to the app. */
    public static class OutgoingStarts {
        int count;

        @Subscribe
        public void onEvent(CallStateInfo event) {
            if (event.state == GlobalConfigConstants$CALL_STATE.ON_OUTGOING_START) {
                count++;
            }
        }
    }

    /** An outgoing call to number, from dialling to hanging up. */
    private static void call(Application app, String number) {
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);
        app.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, number);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_OFFHOOK));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE));
    }

    /** The copy widgets the app opens within 8 s of a call. */
    private static List<Intent> offers(Application app) throws InterruptedException {
        List<Intent> offers = new ArrayList<>();
        for (int i = 0; i < 160; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            if (started != null && TallaVelToCopyWidgetActivity.class.getName().equals(started.getComponent().getClassName())) {
                offers.add(started);
            }
            Thread.sleep(50);
        }
        return offers;
    }
}
