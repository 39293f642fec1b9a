package host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.prefs.AppPreferences;

/**
 * The launch chain from the launcher icon, as a person goes through it, against the server
 * replacement (host.Start): Splash, music languages, Discover as a guest, login by OTP, Home.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchChainTest {

    /** Permission, the music language the config preselects, the Discover coach mark. */
    static final String DISCOVER = "allow;tap:tv_language_selection;tap:view;";
    /** The login link, a number of the catalogue's store (prefix 05), the code the server sent. */
    static final String LOGIN = "tap:tv_login;type:et_mobile_bottom_sheet_registration=0501234567;"
            + "otp:et_otp_bottom_sheet_registration;";

    @BeforeClass
    public static void server() throws IOException {
        Start.server();
    }

    static String first(List<String> screens, String activity) {
        for (String screen : screens) {
            if (screen.startsWith("== " + activity)) {
                return screen;
            }
        }
        return "(no " + activity + " in " + screens + ")";
    }

    @Test
    public void loginByOtpFromDiscoverReachesHomeWithTheStoresCharts() {
        List<String> screens = new Start().run(DISCOVER + LOGIN + "tap:action_store;tap:view");
        assertTrue(first(screens, "MusicLanguageActivity").contains("Arabic"));
        assertTrue(first(screens, "DiscoverActivity").contains("[tv_login] Login"));
        assertTrue(first(screens, "CoachMarkActivity").contains("Swipe up to see the next card"));
        assertTrue(first(screens, "DiscoverActivity + BottomSheetDialog").contains("[et_mobile_bottom_sheet_registration] (Mobile number)"));
        String home = screens.get(screens.size() - 1);
        assertTrue(home, home.startsWith("== HomeActivity\n  Store"));
        assertTrue(home, home.contains("Trending") && home.contains("City Lights"));
        assertTrue(home, home.contains("My Tunes") && home.contains("Profile"));
        assertEquals("0501234567", AppPreferences.getInstance().getMsisdn());
    }
}
