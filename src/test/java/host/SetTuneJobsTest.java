package host;

import static host.Start.last;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.vallevel.rbt.du.R;

/**
 * The set and buy jobs, each done from the app's start as a person does it, against the server
 * replacement (host.Start), whose billing takes no payments. The app keeps its sign-in in static
 * state, so these signed-in runs keep to a sandbox of their own (the extra instrumented package
 * holds no class) and leave the guest starts of other tests alone; after the first run the login
 * steps find nobody to sign in and the app opens on Home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "host.settunesandbox")
public class SetTuneJobsTest {

    /** From the launcher through music language and coach mark to Home, signed in with the code the server sends. */
    static final String LOGIN = "allow;tap:tv_language_selection;tap:view;tap:tv_login;"
            + "type:et_mobile_bottom_sheet_registration=0504440001;wait:1000;otp:et_otp_bottom_sheet_registration;wait:2000;";

    @BeforeClass
    public static void server() throws IOException {
        Start.server();
    }

    private static String find(List<String> screens, String text) {
        for (String screen : screens) {
            if (screen.contains(text)) {
                return screen;
            }
        }
        throw new AssertionError("no screen shows \"" + text + "\" among " + screens);
    }

    /** Confirms the plan on the sheet on screen, then follows the operator's consent page back to the app. */
    static final String CONFIRM_UNPAID = "tap:tv_set_bottom_sheet;wait:1000;tap:btn_continue_shuffle_upgrade;wait:1500;link:Back to the app;wait:1500";

    private static void unpaid(List<String> screens) {
        String consent = find(screens, "== CGWebViewActivity");
        assertTrue(consent, consent.contains("is not paid and nothing is charged or activated"));
        find(screens, "Not paid: this server takes no payments, so nothing was charged or activated.");
    }

    @Test
    public void aShuffleIsOfferedOnItsPlanSheetAndGoesToTheConsentPage() {
        List<String> screens = new Start().run(LOGIN + "tap:tv_set_music_shuffle_item_child@Arabic hits shuffle;wait:1500;" + CONFIRM_UNPAID);
        String sheet = find(screens, "AED 2 for 30 days");
        assertTrue(sheet, sheet.contains("Desert Morning") && sheet.contains("[tv_set_bottom_sheet] Set"));
        unpaid(screens);
    }

    @Test
    public void aProfileTuneIsOfferedWithItsVoiceAndGoesToTheConsentPage() {
        List<String> screens = new Start().run(LOGIN + "tap:tv_set_profile_tune@I am in a meeting;wait:1500;" + CONFIRM_UNPAID);
        String sheet = find(screens, "Studio voice");
        assertTrue(sheet, sheet.contains("I am in a meeting") && sheet.contains("Unlimited caller tunes for 7 days."));
        unpaid(screens);
    }

    /** Turns the wheel of the picker dialog on screen to an entry, as a flick does. */
    private static void pick(int picker, int index) {
        ((android.widget.NumberPicker) org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(picker)).setValue(index);
    }

    @Test
    public void aNameTuneFoundByNameInThePickedLanguageIsOfferedAndGoesToTheConsentPage() {
        Start start = new Start();
        start.run(LOGIN + "tap:artist_picker_layout");
        pick(R.id.artist_picker_control, 1);
        start.then("tap:ib_done;tap:language_picker_layout");
        // The card's name-tune languages are en, ar, hi; Ahmed is only in Arabic.
        pick(R.id.language_picker_control, 1);
        List<String> screens = start.then("tap:ib_done;type:name_tune_edit_text=Ahmed;enter:name_tune_edit_text;wait:1000;"
                + "tap:tv_set_name_tune;wait:1500;" + CONFIRM_UNPAID);
        String card = find(screens, "Ahmed, in a studio voice");
        assertTrue(card, card.contains("[artist_picker_layout] \n      Female") && card.contains("[language_picker_layout] \n      ar"));
        String sheet = find(screens, "Your tune will play for all callers.");
        assertTrue(sheet, sheet.contains("Ahmed") && sheet.contains("Studio voice"));
        unpaid(screens);
    }

    @Test
    public void aNameTuneThatIsNotInTheCatalogueIsRequested() {
        List<String> screens = new Start().run(LOGIN + "tap:create_name_tune_btn;wait:1000;tap:touch_outside;"
                + "type:name_tune_edit_text=Zed;enter:name_tune_edit_text;wait:1000;"
                + "tap:create_name_tune_btn;wait:1000;tap:create_name_tune_btn;wait:1500");
        // Opened before any search, the sheet has no not-found text to show.
        String first = find(screens, "== HomeActivity + BottomSheetDialog");
        assertTrue(first, first.contains("[create_name_tune_btn] Create a name tune") && !first.contains("null"));
        String sheet = find(screens, "No name tune found for Zed. Request one and we will create it.");
        assertTrue(sheet, sheet.contains("[create_name_tune_btn] Create a name tune"));
        find(screens, "Your name tune request was sent.");
    }

    @Test
    public void aShuffleOfMyOwnIsCreatedByName() {
        List<String> screens = new Start().run(LOGIN + "tap:tv_music_shuffle_create_own;wait:500;type:*=Road mix;tap:OK;wait:2000");
        find(screens, "Give your shuffle a name");
        find(screens, "Shuffle Road mix created");
    }

    @Test
    public void personalizedShuffleIsTurnedOnFromTheProfile() {
        List<String> screens = new Start().run(LOGIN + "tap:action_profile;wait:1000;tap:labeled_personalized_shuffle;wait:1500");
        find(screens, "[labeled_personalized_shuffle]");
        find(screens, "Personalized shuffle is on.");
    }

    @Test
    public void buyingATuneOnThePlanSheetGoesThroughTheOperatorsConsentPageAndSetsNothingUnpaid() throws ReflectiveOperationException {
        // A guest signs in on a Store tune's plan sheet: after the refusal the Store stays, saying "Not paid".
        Start.freshInstall();
        Start guest = new Start();
        List<String> screens = guest.run("allow;tap:tv_language_selection;tap:view;tap:tv_button_next_discover@Go to store;wait:1000;tap:view;"
                + "tap:tv_set_store_item_child;wait:1000;type:et_mobile_bottom_sheet_registration=0504440001;wait:1000;"
                + "otp:et_otp_bottom_sheet_registration;wait:2000;" + CONFIRM_UNPAID);
        String refused = find(screens, "Not paid: this server takes no payments");
        assertTrue(refused, refused.startsWith("== StoreActivity") && last(screens).startsWith("== StoreActivity"));
        guest.close();
        // Signed in now, the app opens on Home.
        screens = new Start().run("wait:1000;tap:tv_set_trending_stack_discover;wait:1000;"
                + "tap:tv_set_bottom_sheet;tap:btn_continue_shuffle_upgrade;wait:1000;"
                + "link:Back to the app;wait:1000;tap:action_activity;wait:2000");
        String plans = find(screens, "Your tune will play for all callers.");
        assertTrue(plans, plans.contains("City Lights") && plans.contains("[tv_set_bottom_sheet] Set"));
        String consent = find(screens, "== CGWebViewActivity");
        assertTrue(consent, consent.contains("is not paid and nothing is charged or activated"));
        find(screens, "Not paid: this server takes no payments, so nothing was charged or activated.");
        assertTrue(last(screens), last(screens).contains("My Tunes") && last(screens).contains("[empty_activity_go_to_store] Go to store"));
    }
}
