/*
 * Drives the app's RbtConnector against an RbtServer started once for the whole class, whose url()
 * is published in the "rbt.server" system property and cleared again afterwards. Each connector
 * call gets a Reply, and the test blocks on it by running the main looper until either callback
 * fires. The purchase test has to run its steps in order: it captures the OTP the server prints to
 * standard output, logs in with it, takes the first trending tune, loads the utility config, buys
 * the tune, and then expects the consent follow-up to fail as not paid.
 */
package com.vallevel.rbt.baseline.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import app.callback.Callback2;
import app.net.callback.ResultCallback;

import com.vallevel.baseline.http.api_action.dtos.AppUtilityDTO;
import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.RUrlResponseDto;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboResponseDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.RbtServer;

/**
 * RbtConnector's methods, one of each kind, as the app's screens call them, against the server
 * replacement in this process: a config getter, a fetch, and a purchase that the server's billing
 * leaves unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectorServerTest {

    /** What a connector or request callback receives, once the main looper has delivered it. */
    public static final class Reply<T> implements ResultCallback<T>, Callback2<T> {
        /**
         * Holds the success payload. It stays null after a failure, and it can also be null after
         * a success that carried null.
         */
        public T data;
        public String failure;
        /**
         * Set by either callback, so await() stops at the first reply of either kind.
         */
        boolean done;

        @Override
        public void onSuccess(T data) {
            this.data = data;
            done = true;
        }

        @Override
        public void onFailure(String message) {
            failure = message;
            done = true;
        }

        /**
         * Request callbacks report errors as an ErrorResponse. Passing its description on means
         * both callback interfaces end in the same failure field.
         */
        @Override
        public void onError(ErrorResponse error) {
            onFailure(error.getDescription());
        }

        /**
         * The 15-second deadline is measured in wall-clock time. Each turn advances the main
         * looper's clock by 20 ms and runs whatever falls due, so delayed posts are reached
         * without real waiting. The assertion fails with "no reply" if neither callback fired
         * before the deadline.
         */
        public Reply<T> await() {
            long end = System.currentTimeMillis() + 15000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            }
            assertTrue("no reply", done);
            return this;
        }

        public T ok() {
            await();
            // The failure text is used as the assertion message, so a failed call shows the
            // server's own message in the report.
            assertNull(failure, failure);
            return data;
        }
    }

    /**
     * Shared by every test in the class. It is stopped, and the property is cleared, only after
     * all of them have run.
     */
    private static RbtServer server;

    @BeforeClass
    public static void start() throws IOException {
        server = RbtServer.start(0);
        System.setProperty("rbt.server", server.url());
    }

    @AfterClass
    public static void stop() {
        server.stop();
        System.clearProperty("rbt.server");
    }

    /**
     * Goes through the application singleton, so the connector is the one the app's screens use.
     */
    private static RbtConnector connector() {
        return BaselineApplication.instance.getConnector();
    }

    /**
     * Uses the same arguments as aChartIsFetched, whose assertions show that the first item is
     * City Lights.
     */
    private static RingBackToneDTO trending() {
        Reply<ChartItemDTO> chart = new Reply<>();
        connector().loadChartByRange(0, "100", 5, chart);
        return chart.ok().getItems().get(0);
    }

    @Test
    public void theAppConfigIsLoadedAndReadBack() {
        Reply<String> config = new Reply<>();
        connector().initializeAppConfig(config, "en");
        assertEquals("success", config.ok());
        // This message comes from the config loaded just above, so it must be read after
        // initializeAppConfig succeeds.
        assertEquals("This tune is already yours.", connector().getTuneAlreadyPurchasedMessage());
    }

    @Test
    public void aChartIsFetched() {
        Reply<ChartItemDTO> chart = new Reply<>();
        connector().loadChartByRange(0, "100", 5, chart);
        assertEquals("Trending", chart.ok().getChartName());
        assertEquals(5, chart.data.getItems().size());
        assertEquals("City Lights", chart.data.getItems().get(0).getName());
    }

    @Test
    public void aPurchaseIsLeftUnpaid() {
        String msisdn = "971500000002";
        // System.out is swapped for a buffer because the server prints the OTP there. The finally
        // block puts the original stream back even when the send fails.
        PrintStream out = System.out;
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sms, true));
        Reply<String> sent = new Reply<>();
        try {
            connector().validateMsisdn(msisdn, sent);
            sent.ok();
        } finally {
            System.setOut(out);
        }
        // Picks out the digits after "OTP for <msisdn>: ". If there is no match, the assertion
        // message is the whole captured output.
        Matcher otp = Pattern.compile("OTP for " + msisdn + ": (\\d+)").matcher(sms.toString());
        assertTrue(sms.toString(), otp.find());
        Reply<String> login = new Reply<>();
        // Logs in with the number and the captured code; the purchase below needs this signed-in
        // state.
        connector().fetchStringPairWithSign(msisdn, otp.group(1), login);
        login.ok();
        RingBackToneDTO tone = trending();
        // The plan sheet loads the network utility before it buys.
        Reply<AppUtilityDTO> utility = new Reply<>();
        connector().loadAppUtility(utility);
        utility.ok();

        Reply<PurchaseComboResponseDTO> bought = new Reply<>();
        // Buys with the tune's first pricing entry, passing null for the three optional arguments.
        connector().purchaseRingback(tone, tone.getPricingSubscriptionDTOS().get(0), null, null, null, bought);
        assertEquals("CONSENT_PENDING", bought.ok().getPlayrule().getStatus());
        assertNotNull(bought.data.getThirdpartyconsent().getThird_party_url());
        Reply<RUrlResponseDto> back = new Reply<>();
        connector().fetchConsentUrl(back, bought.data.getThirdpartyconsent().getReturn_url(), APIRequestParameters.CG_REQUEST.NO);
        // Calls await() rather than ok(), because a failure is the expected result here.
        back.await();
        // String.valueOf keeps the assertion message readable when failure is null.
        assertTrue(String.valueOf(back.failure), back.failure != null && back.failure.startsWith("Not paid"));
    }
}
