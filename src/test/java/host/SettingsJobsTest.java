/*
 * Runs settings-side user journeys end to end through Start, each as a semicolon-separated step
 * string replayed from the launcher, and checks the printed screens or stored preferences. The
 * stub server starts once per class, every test begins from a reset of the app's static state, and
 * its activities are destroyed afterwards. Signed-in tests reach Profile through profile(), each
 * with its own phone number.
 */
package host;

import static host.Start.last;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.prefs.AppPreferences;

import java.io.IOException;
import java.util.List;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs of the settings side, each done from the app's start as a person does it, against the server
 * replacement (host.Start).
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** From the launcher to Discover as a guest: permission, music language, coach mark. */
    static final String DISCOVER = "allow;tap:tv_language_selection;tap:view;";

    @BeforeClass
    public static void server() throws IOException {
        // Reuses a server named by -Drbt.server; otherwise starts one in this process on a free
        // port.
        Start.server();
    }

    /** Signs in with the number, reading the code off the server's SMS, and opens the Profile tab. */
    static String profile(String number) {
        // The otp step types the code Start captured from the server's printed "OTP for" line, so
        // the 1500 ms wait lets that reply arrive first.
        return DISCOVER + "tap:tv_login;type:et_mobile_bottom_sheet_registration=" + number
                + ";wait:1500;otp:et_otp_bottom_sheet_registration;wait:2000;tap:action_profile;";
    }

    @Before
    public void freshInstall() throws ReflectiveOperationException {
        // Clears the app's static singletons so a sign-in or preference from an earlier test does
        // not carry over.
        Start.freshInstall();
    }

    /**
     * JUnit builds a new instance per test, so each test gets its own Start and its own list of
     * screens.
     */
    private final Start start = new Start();

    @After
    public void closeTheApp() {
        // Destroying every started activity stops timers and receivers that would otherwise run
        // into the next test.
        start.close();
    }

    @Test
    public void termsOpenFromTheLoginSheetWithTheServersText() {
        String screen = last(start.run(DISCOVER + "tap:tv_login;tap:tnc_text_second"));
        assertTrue(screen, screen.startsWith("== WebViewActivity"));
        assertTrue(screen, screen.contains("Terms and conditions"));
        assertTrue(screen, screen.contains("Tunes are charged at the price shown before you confirm."));
    }

    @Test
    public void backOnDiscoverAsksBeforeLeavingAndStayKeepsTheApp() {
        List<String> screens = start.run(DISCOVER + "back;tap:btn_confirmation_dialog_negative");
        // Start drops a screen equal to the one before it, so after the negative tap the list ends
        // with the dialog screen, then the plain Discover screen.
        String asked = screens.get(screens.size() - 2);
        assertTrue(asked, asked.startsWith("== DiscoverActivity + CustomDialog"));
        assertTrue(asked, asked.contains("Do you want to exit the app?"));
        // The newline right after the activity name rules out a " + CustomDialog" suffix, so the
        // dialog has closed.
        assertTrue(last(screens), last(screens).startsWith("== DiscoverActivity\n"));
    }

    @Test
    public void aboutAndPermissionsOpenFromProfile() {
        List<String> screens = start.run(profile("0502000001") + "tap:labeled_about_app;back;tap:labeled_permissions");
        // About is not the last screen, since back leads to Profile before Permissions opens, so
        // the whole run is searched.
        assertTrue(String.join("", screens), String.join("", screens).contains("== AboutUsActivity\n  About the app\n  About the app\n  1.0.0"));
        String permissions = last(screens);
        assertTrue(permissions, permissions.startsWith("== PermissionActivity"));
        assertTrue(permissions, permissions.contains("Contacts\n  Used to choose who hears your tunes."));
    }

    @Test
    public void feedbackIsSentAndThanked() {
        String screen = last(start.run(profile("0502000002") + "tap:labeled_feedback;type:contactName=Sam;"
                + "type:contactEmailId=sam@example.com;type:contactMessage=Great app;tap:submit_btn"));
        assertTrue(screen, screen.startsWith("== FeedbackActivity"));
        assertTrue(screen, screen.contains("[contactNumber] 0502000002"));
        assertTrue(screen, screen.contains("Thank you for your feedback."));
    }

    @Test
    public void notificationSwitchTurnsNotificationsOff() {
        String screen = last(start.run(profile("0502000003") + "tap:labeled_switch_notification"));
        assertTrue(screen, screen.contains("[labeled_switch_notification] \n    Notifications"));
        // Checks the stored preference as well, not only the switch's printed label.
        assertFalse(AppPreferences.getInstance().isNotificationEnabled());
    }

    @Test
    public void planPurchaseFromMyAccountStopsAtTheUnpaidConsent() {
        List<String> screens = start.run(profile("0502000004") + "tap:labeled_my_account;tap:tv_recommended_activate;"
                + "tap:btn_continue_shuffle_upgrade;wait:1500;link:Back to the app");
        String all = String.join("", screens);
        // The billing page shows only mid-run; following its "Back to the app" link returns to My
        // Account.
        assertTrue(all, all.contains("== CGWebViewActivity\n  Billing"));
        String account = last(screens);
        assertTrue(account, account.startsWith("== MyAccountActivity"));
        assertTrue(account, account.contains("Not paid: this server takes no payments"));
        assertFalse(account, account.contains("Your plan is active."));
    }

    @Test
    public void planChangeFromMyAccountStopsAtTheUnpaidConsent() {
        // 0509000003 starts on the weekly plan (catalog.json subscribers); the Change plan row opens My Account,
        // where the monthly one is offered.
        List<String> screens = start.run(profile("0509000003") + "tap:labeled_change_plan;tap:tv_recommended_activate;"
                + "tap:btn_continue_shuffle_upgrade;wait:1500;link:Back to the app");
        String all = String.join("", screens);
        // Dates are matched as digit patterns because they depend on the day the test runs.
        assertTrue(all, Pattern.compile("== MyAccountActivity\n  My Account\n  Weekly\n  7 day\n  \\d\\d/\\d\\d/\\d{4}\n"
                + "  \\d\\d/\\d\\d/\\d{4}\n  AED 3\n  AED 0\n  Choose a plan\n  AED 10 ").matcher(all).find());
        assertTrue(all, all.contains("== CGWebViewActivity\n  Billing"));
        String account = last(screens);
        assertTrue(account, account.startsWith("== MyAccountActivity\n  My Account\n  Weekly"));
        assertTrue(account, account.contains("Not paid: this server takes no payments"));
    }

    @Test
    public void myTunesShowsTheEmptyStateForANewSubscriber() {
        String screen = last(start.run(profile("0502000005") + "tap:action_activity"));
        assertTrue(screen, screen.contains("You have no tunes yet.\n  [empty_activity_go_to_store] Go to store"));
    }

    @Test
    public void changeNumberSignsInTheNewNumberFromSplash() {
        List<String> screens = start.run(profile("0502000006") + "tap:labeled_change_number;"
                + "type:et_mobile_bottom_sheet_registration=0502000007;wait:1500;otp:et_otp_bottom_sheet_registration;wait:2000;"
                + "tap:tv_language_selection;wait:2000;tap:view;tap:action_profile");
        String profile = last(screens);
        assertTrue(profile, profile.contains("Change number\n    0502000007"));
        // The sign-in state must survive the number change and the return through splash.
        assertTrue(AppPreferences.getInstance().isUserLoggedIn());
    }
}
