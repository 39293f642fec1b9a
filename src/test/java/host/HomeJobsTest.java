/*
 * Runs jobs of the signed-in home screen and the Discover stack against a server replacement whose
 * app config turns the rating prompt on. The class setup starts that server and puts its address
 * in the rbt.server property; the teardown stops it and clears the property. Each test begins from
 * a fresh install, drives the app through a Start script and closes the app afterwards. Links the
 * app opens outside itself are read from start.outside.
 */
package host;

import static host.Start.last;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.RbtServer;

/**
 * Jobs of the signed-in home screen and the Discover stack, from the app's start (host.Start), against a
 * server replacement whose app config turns the rating prompt on (the shared catalogue leaves it off).
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    static final class RatingOn extends RbtServer {
        RatingOn() throws IOException {
            super(0);
            // The flag is set in the constructor, before any test starts the app, so every config
            // this server answers already carries it.
            data.getAsJsonObject("app_config").getAsJsonObject("app_config").getAsJsonObject("feature_config")
                    .addProperty("app_rating_supported", true);
        }
    }

    private static RatingOn server;

    @BeforeClass
    public static void server() throws IOException {
        server = new RatingOn();
        System.setProperty("rbt.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        System.clearProperty("rbt.server");
    }

    @Before
    public void freshInstall() throws ReflectiveOperationException {
        // A fresh install before each test keeps preferences from one test out of the next, so the
        // rating dates written below start from a clean slate.
        Start.freshInstall();
    }

    private final Start start = new Start();

    @After
    public void closeTheApp() {
        start.close();
    }

    private static String login(String number) {
        // Discover as a guest, then login by the given number and the OTP the server sent, waiting
        // until Home is shown.
        return SettingsJobsTest.DISCOVER + "tap:tv_login;type:et_mobile_bottom_sheet_registration=" + number
                + ";wait:1500;otp:et_otp_bottom_sheet_registration;wait:2000;";
    }

    /**
     * The most recent intent sent outside the app; with none recorded, List.get(-1) throws.
     */
    private Intent lastOutside() {
        return start.outside.get(start.outside.size() - 1);
    }

    @Test
    public void aSuspendedNumberSeesTheRechargeBarOnTheStoreTabWhichOpensTheRechargePage() {
        String store = last(start.run(login("0509000001") + "tap:action_store;tap:view"));
        start.then("tap:snackbar_action");
        assertTrue(store, store.startsWith("== HomeActivity\n  Store") && store.contains("Your account is suspended. Recharge to keep your tunes.\n  [snackbar_action] Recharge"));
        assertEquals(server.url() + "recharge", lastOutside().getDataString());
    }

    @Test
    public void theStoreTabAsksForARatingAMonthAfterNoThanksAndRateNowOpensTheStorePage() {
        // A "No thanks" stamped 40 days ago is more than a month old, so the Store tab asks for a
        // rating again.
        RuntimeEnvironment.getApplication().getSharedPreferences("app_preferences", 0).edit()
                .putBoolean("app_rating_is_no_thanks", true)
                .putLong("app_rating_no_thanks_date", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(40)).commit();
        List<String> screens = start.run(login("0508000057") + "tap:action_store;tap:view");
        assertTrue(last(screens), last(screens).startsWith("== HomeActivity + RatingDialog"));
        start.then("tap:rate_now_layout");
        assertEquals("market://details?id=com.vallevel.rbt.du", lastOutside().getDataString());
    }

    @Test
    public void aCardLinkBringsItsCardToTheFrontOfTheDiscoverStack() {
        List<String> screens = start.then("view:https://links.media-store.example/?content_type=card&content_sub_type=name_tunes"
                + "&source=sms;allow;tap:tv_language_selection;tap:view");
        String discover = last(screens);
        assertTrue(discover, discover.startsWith("== DiscoverActivity"));
        // Only the text after the last card_stack_discover marker is checked, which is the card at
        // the front.
        String front = discover.substring(discover.lastIndexOf("[card_stack_discover]"));
        assertTrue(discover, front.contains("Name tunes"));
    }
}
