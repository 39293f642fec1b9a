/*
 * Runs a whole store journey in one test, with each step feeding the next: the store id, the OTP
 * read from the server's console output, the chart's first tone, and the consent return URL of the
 * unpaid purchase. SwitchedBilling is started once for the class, and its paying flag is flipped
 * partway through, so the same tone is bought twice with different outcomes. Reply objects carry
 * each asynchronous result back; ok() is used where success is expected, and await() with failure
 * where it is not.
 */
package com.vallevel.baseline.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.client.ApiRequests;
import app.image.circle.AppUtils;
import app.tone.client.core.config.AppFeatureConfig;
import app.tones.sdk.client.helper.ApiRequestHelper;

import com.vallevel.baseline.http.api_action.catalogapis.ChartQueryParameters;
import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.ListOfSongsResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.RUrlResponseDto;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.StoreIdentificationResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.appconfigdtos.AppConfigDataManipulator;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ComboApiBillingInfoDto;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboRequestParameters;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.PurchaseComboResponseDTO;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;
import com.vallevel.rbt.baseline.application.ConnectorServerTest.Reply;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.RbtServer;

/**
 * The first commit's request classes, built by the app's request factory as RbtConnector builds
 * them, against the server replacement in this process: app config, store identification, OTP
 * sign-in, a chart, a purchase the server leaves unpaid, then (the billing switched to paid, here
 * only) the same purchase carried out and listed among the user's play rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerJourneyTest {

    /** The server replacement whose billing takes requests as paid once this test says so. */
    static final class SwitchedBilling extends RbtServer {
        /**
         * Volatile, because the server's request threads read it while the test thread sets it.
         */
        volatile boolean paying;

        SwitchedBilling() throws IOException {
            super(0);
        }

        @Override
        protected boolean paid(String msisdn, Object request) {
            // Ignores both msisdn and request, so every purchase is paid or every purchase is
            // unpaid.
            return paying;
        }
    }

    private static SwitchedBilling server;

    @BeforeClass
    public static void start() throws IOException {
        server = new SwitchedBilling();
        // Points the app's clients at this server for the whole class; stop() clears it again.
        System.setProperty(Configuration.LOCAL_SERVER_PROPERTY, server.url());
    }

    @AfterClass
    public static void stop() {
        server.stop();
        System.clearProperty(Configuration.LOCAL_SERVER_PROPERTY);
    }

    /**
     * Buys the tone with empty billing info and no third argument, and returns what ok() yields
     * from the reply.
     */
    private static PurchaseComboResponseDTO purchase(RingBackToneDTO tone) {
        PurchaseComboRequestParameters parameters = new PurchaseComboRequestParameters();
        parameters.setRingbackDTO(tone);
        // Index 0 is used, so the tone must come with at least one pricing subscription.
        parameters.setPricingSubscriptionDTO(tone.getPricingSubscriptionDTOS().get(0));
        Reply<PurchaseComboResponseDTO> bought = new Reply<>();
        ApiRequestHelper.purchaseComboWithMap(parameters, new ComboApiBillingInfoDto(), null, bought);
        return bought.ok();
    }

    @Test
    public void configStoreOtpChartThenAPurchaseRefusedUnpaidAndAcceptedPaidIsListedInThePlayRules() {
        String msisdn = "971500000001";
        ApiRequests.ensureInitialized();
        Reply<String> config = new Reply<>();
        // App config has to load first; the chart id and language map it sets are checked next.
        ApiRequests.service.createStringRequest(config, "en").finish();
        assertEquals("success", config.ok());
        assertEquals("102", AppConfigDataManipulator.getNewStoreChartId());
        assertEquals("English", AppConfigDataManipulator.getCatalogLanguage().get("en"));

        Reply<StoreIdentificationResponseDTO> store = new Reply<>();
        ApiRequests.service.createStoreIdentification(msisdn, store).finish();
        assertEquals("326", store.ok().getStoreId());

        // The code the server sends by SMS, read off its output.
        PrintStream out = System.out;
        // The server prints the OTP to System.out, so stdout goes into an autoflushing buffer
        // while the send runs, and the finally block restores it even if ok() throws.
        ByteArrayOutputStream sms = new ByteArrayOutputStream();
        System.setOut(new PrintStream(sms, true));
        Reply<String> sent = new Reply<>();
        try {
            ApiRequests.validateAndSendMsisdn(msisdn, true, AppFeatureConfig.isSecureAuthenticationFlowEnabled(), sent);
            sent.ok();
        } finally {
            System.setOut(out);
        }
        // The code is picked out of the buffer by pattern and passed to the login request below.
        Matcher otp = Pattern.compile("OTP for " + msisdn + ": (\\d+)").matcher(sms.toString());
        assertTrue(sms.toString(), otp.find());
        Reply<String> login = new Reply<>();
        ApiRequests.service.createStringBooleanRequest(msisdn, otp.group(1), AppFeatureConfig.isSecureAuthenticationFlowEnabled(), login).finish();
        assertEquals("success", login.ok());
        // After a successful login, AppUtils holds an auth token.
        assertNotNull(AppUtils.getAuthToken());

        ChartQueryParameters.Builder query = new ChartQueryParameters.Builder();
        // Asks for up to 20 ringback items with 540-wide images in English; the first item becomes
        // the tone bought below.
        query.maxCount = 20;
        query.imageWidth = 540;
        query.type = APIRequestParameters.EMode.RINGBACK;
        query.userLanguage = "en";
        Reply<ChartItemDTO> chart = new Reply<>();
        ApiRequests.getChartItems("100", chart, query.build());
        RingBackToneDTO tone = chart.ok().getItems().get(0);
        assertEquals("Trending", chart.data.getChartName());
        assertEquals("1002 City Lights", tone.getId() + " " + tone.getName());

        // With paying false the play rule stays CONSENT_PENDING, and following the consent return
        // URL fails with a message that starts with "Not paid".
        PurchaseComboResponseDTO unpaid = purchase(tone);
        assertEquals("CONSENT_PENDING", unpaid.getPlayrule().getStatus());
        Reply<RUrlResponseDto> consent = new Reply<>();
        ApiRequests.service.createRUrl(consent, unpaid.getThirdpartyconsent().getReturn_url(), APIRequestParameters.CG_REQUEST.NO).finish();
        // await() and not ok(), because failure is the expected outcome here.
        consent.await();
        assertTrue(String.valueOf(consent.data), consent.failure != null && consent.failure.startsWith("Not paid"));

        // From here on the server treats every purchase as paid.
        server.paying = true;
        PurchaseComboResponseDTO paid = purchase(tone);
        // A paid purchase comes back with no third-party consent and an ACTIVE play rule straight
        // away.
        assertNull(paid.getThirdpartyconsent());
        assertEquals("ACTIVE", paid.getPlayrule().getStatus());
        Reply<ListOfSongsResponseDTO> rules = new Reply<>();
        ApiRequests.service.createListOfSongs(true, rules).finish();
        // The listed tone's play rule id must equal the purchase's, which ties the list entry to
        // this purchase.
        RingBackToneDTO listed = rules.ok().getRingBackToneDTOS().get(0);
        assertEquals("1002 City Lights", listed.getId() + " " + listed.getName());
        assertEquals(paid.getPlayrule().getId(), listed.getPlayRuleDTO().getId());
    }
}
