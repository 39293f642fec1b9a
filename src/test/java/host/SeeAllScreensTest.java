/*
 * Drives the app from its launch through scripted steps (Start.run, then Start.then) against the
 * server replacement and checks the printed screens, most often only the last one. The tests cover
 * the see-all lists, a preview's recommendations, the silent-mode notification, the app language,
 * the sync account and the third-party payment page. The server starts once for the class.
 * Start.freshInstall runs before each test and close after it. Each test also signs in with its
 * own number, so no two tests use the same subscriber.
 */
package host;

import static host.Start.last;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens behind "See more", "more like this" and the auto-profile notification, each reached from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class SeeAllScreensTest {

    /**
     * Builds the step script that passes the language and coach-mark screens, opens the login
     * sheet, types the number and fills the code field with the otp step. The waits give the
     * server's replies time to arrive. The script ends in ';', so callers append further steps
     * directly.
     */
    private static String login(String number) {
        return "allow;tap:tv_language_selection;tap:view;tap:tv_login;type:et_mobile_bottom_sheet_registration=" + number
                + ";wait:1000;otp:et_otp_bottom_sheet_registration;wait:2000;";
    }

    @BeforeClass
    public static void server() throws java.io.IOException {
        Start.server();
    }

    @Before
    public void freshInstall() throws ReflectiveOperationException {
        Start.freshInstall();
    }

    private final Start start = new Start();

    @After
    public void closeTheApp() {
        start.close();
    }

    @Test
    public void nameTuneSearchSeeMoreListsTheNameTunesFound() {
        // The enter step submits the typed name. Tapping the Name tunes section's next button then
        // opens that section's see-all list.
        String screen = last(start.run(login("0504449101") + "type:name_tune_edit_text=Sara;enter:name_tune_edit_text;wait:1000;"
                + "tap:tv_button_next_discover@Name tunes;wait:1000"));
        assertTrue(screen, screen.startsWith("== NameTuneSeeAllActivity\n  Name tunes"));
        assertTrue(screen, screen.contains("Sara, in a studio voice\n    [tv_set_name_tune] Set"));
    }

    @Test
    public void profileTunesSeeMoreListsTheProfileChart() {
        String screen = last(start.run(login("0504449102") + "tap:tv_button_next_discover@Profile tunes;wait:1000"));
        assertTrue(screen, screen.startsWith("== ProfileTuneSeeAllActivity\n  Profile tunes"));
        assertTrue(screen, screen.contains("I am in a meeting\n    [tv_set_profile_tune] Set"));
    }

    @Test
    public void silentModeNotificationOpensTheProfileTunes() throws Exception {
        start.run(login("0504449103") + "broadcast:com.pkg.perform.Ruby?auto_state=silent");
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // Polls for notification id 101 at most 100 times, idling the main looper and sleeping 50
        // ms each round, so for roughly 5 seconds. The loop stops as soon as the notification
        // appears.
        for (int i = 0; i < 100 && shadowOf(manager).getNotification(101) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        Notification posted = shadowOf(manager).getNotification(101);
        assertTrue("silent-mode notification", posted != null);
        // Sending the notification's contentIntent stands for the user's tap on it. The screens it
        // leads to are then collected by the wait step.
        posted.contentIntent.send();
        // The notification asks for the tune to be set at once: the list opens and goes to the operator's consent page.
        List<String> screens = start.then("wait:1500");
        // The see-all list is looked for among all the screens rather than the last one, because
        // the flow moves on from it to the consent page.
        assertTrue(String.join("", screens), String.join("", screens).contains("== ProfileTuneSeeAllActivity"));
        assertTrue(last(screens), last(screens).startsWith("== CGWebViewActivity") && last(screens).contains("is not paid"));
    }

    @Test
    public void shuffleSeeMoreListsTheWholeShuffle() {
        String screen = last(start.run(login("0504449104") + "tap:tv_button_next_discover@Music shuffles;wait:1500;"
                + "tap:btn_item_see_all@English mix shuffle;wait:1000"));
        assertTrue(screen, screen.startsWith("== MusicShuffleSeeAllActivity\n  English mix shuffle"));
        assertTrue(screen, screen.contains("Open Skies\n    [tv_set_music_shuffle_item_child] Set"));
    }

    @Test
    public void aTuneMoreLikeThePreviewedOneOpensItsPreview() {
        List<String> screens = start.run(login("0504449105") + "tap:action_search;type:et_search=Sam;wait:1000;tap:Neon Avenue;wait:500");
        // Taps through coach marks until the last screen is no longer CoachMarkActivity. The
        // 15-round bound makes a stuck coach mark fail the assertions below instead of looping
        // forever.
        for (int i = 0; i < 15 && last(screens).startsWith("== CoachMarkActivity"); i++) {
            screens = start.then("tap:view");
        }
        // The extra wait gives the preview's recommendations time to load before the card is
        // checked.
        String preview = last(start.then("wait:3000"));
        assertTrue(preview, preview.contains("You may also like\n  [card_horizontal_music_item_child] \n    [layout_play_horizontal_music_child_item] \n  City Lights"));
        String screen = last(start.then("tap:card_horizontal_music_item_child;wait:1000"));
        assertTrue(screen, screen.startsWith("== PreBuyRecommendationActivity"));
        assertTrue(screen, screen.contains("City Lights"));
    }

    @Test
    public void appLanguageIsAppliedAndTheAppOpensAgain() {
        // Its Profile row shows only with more than one supported language; the screen lists each in its own name.
        List<String> screens = start.run(login("0504449106") + "tap:action_profile;wait:1000;tap:labeled_change_app_language;wait:1000");
        // The second-to-last screen is Profile, captured before the language screen opened, and
        // its row names the current language.
        assertTrue(String.join("", screens), screens.get(screens.size() - 2).contains("[labeled_change_app_language] \n    App language\n    English"));
        assertTrue(last(screens), last(screens).startsWith("== AppLanguageActivity\n  App language") && last(screens).contains("  English\n  العربية\n  हिन्दी\n"));
        // The server's request lines, as printed, while Arabic is picked.
        int from = Start.printed.length();
        screens = start.then("tap:العربية;tap:tv_language_selection;wait:1500");
        String asked = Start.printed.substring(from);
        assertTrue(asked, asked.contains("app/config?language=ar -> 200"));
        // Besides the config request, the picked locale must be stored as "ar" in the preference
        // store.
        org.junit.Assert.assertEquals("ar", app.prefs.PreferenceStore.getInstance(RuntimeEnvironment.getApplication()).getSelectedLocale());
        // Discover opens afresh, and hands a signed-in user on to Home.
        assertTrue(last(screens), last(screens).startsWith("== HomeActivity"));
    }

    @Test
    public void theAccountScreenAddsTheSyncAccount() {
        start.run(login("0504449107") + "open:com.vallevel.rbt.baseline.contactsync.AuthenticatorActivity");
        android.app.Application app = RuntimeEnvironment.getApplication();
        // Looks up accounts of the app's own package type. Exactly one must exist, with automatic
        // sync on for the contacts authority.
        android.accounts.Account[] accounts = android.accounts.AccountManager.get(app).getAccountsByType(app.getPackageName());
        assertTrue(java.util.Arrays.toString(accounts), accounts.length == 1);
        assertTrue(android.content.ContentResolver.getSyncAutomatically(accounts[0], android.provider.ContactsContract.AUTHORITY));
    }

    @Test
    public void thirdPartyPaymentPageShowsTheOperatorsPageAndReturns() {
        List<String> screens = start.run(login("0504449108") + "tap:tv_set_profile_tune@I am in a meeting;wait:1500;"
                + "tap:tv_set_bottom_sheet;wait:1000;tap:btn_continue_shuffle_upgrade;wait:1500");
        // Captures the request reference from the consent page's "request ... is not paid" text.
        // The third-party URL below is built from it.
        java.util.regex.Matcher ref = java.util.regex.Pattern.compile("request (\\S+) is not paid").matcher(last(screens));
        assertTrue(last(screens), ref.find());
        String server = System.getProperty("rbt.server");
        // The back step leaves the consent page. The payment activity is then opened directly with
        // the consent and return URLs, each URI-encoded because they travel as query parameters.
        // The base read from rbt.server is joined to paths without a slash, so it must end in one.
        screens = start.then("back;open:PayTMGetPaymentWebActivity?third_party_url=" + android.net.Uri.encode(server + "billing/consent?ref=" + ref.group(1))
                + "&return_url=" + android.net.Uri.encode(server + "billing/return"));
        assertTrue(last(screens), last(screens).startsWith("== PayTMGetPaymentWebActivity") && last(screens).contains("Billing is not available"));
        screens = start.then("link:Back to the app");
        // Following the page's return link must leave the payment activity.
        assertTrue(last(screens), !last(screens).startsWith("== PayTMGetPaymentWebActivity"));
    }
}
