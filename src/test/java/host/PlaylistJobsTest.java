package host;

import static host.Start.last;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stub.server.RbtServer;

/**
 * Jobs on my playlists and my tunes, each done from the app's start as a person does it: adding a tune to
 * a playlist, deleting a playlist, removing an active tune (then turning the phone while its row's sheet is
 * open), and setting an active tune again. An active tune comes only from a paid purchase, so this class's
 * server replacement takes its billing as paid.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaylistJobsTest {

    /** Billing that answers paid: the only way a tune becomes active. */
    static final class PaidServer extends RbtServer {
        PaidServer() throws IOException {
            super(0);
            data.getAsJsonObject("app_config").getAsJsonObject("app_config").getAsJsonObject("feature_config")
                    .addProperty("app_rating_supported", true);
        }

        /** Set by a test while billing is to refuse. */
        boolean unpaid;

        /** Turns the app config's subscription (selection) model on or off. */
        void selectionModel(boolean on) {
            data.getAsJsonObject("app_config").getAsJsonObject("app_config").getAsJsonObject("feature_config")
                    .addProperty("selection_model_supported", on);
        }

        @Override
        protected boolean paid(String msisdn, Object request) {
            return !unpaid;
        }
    }

    private static PaidServer server;

    @BeforeClass
    public static void server() throws IOException {
        server = new PaidServer();
        System.setProperty("rbt.server", server.url());
    }

    @AfterClass
    public static void giveBack() {
        server.stop();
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

    /** Signs in with the number, reading the code off the server's SMS, to Home. */
    private static String login(String number) {
        return "allow;tap:tv_language_selection;tap:view;tap:tv_login;type:et_mobile_bottom_sheet_registration=" + number
                + ";wait:1500;otp:et_otp_bottom_sheet_registration;wait:2000;";
    }

    /** Buys the trending tune on the plan sheet's first plan, for all callers. */
    private static final String BUY = "tap:tv_set_trending_stack_discover;wait:1000;tap:tv_set_bottom_sheet;tap:btn_continue_shuffle_upgrade;wait:1500;";

    /** The subscriber's state on the server: its play rules or playlists. */
    private static List<?> onServer(String number, String field) {
        Object user = ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getField(server, "users")).get(number);
        Object state = org.robolectric.util.ReflectionHelpers.getField(user, field);
        return state instanceof java.util.Map ? new java.util.ArrayList<>(((java.util.Map<?, ?>) state).values()) : (List<?>) state;
    }

    private static String find(List<String> screens, String text) {
        for (String screen : screens) {
            if (screen.contains(text)) {
                return screen;
            }
        }
        throw new AssertionError("no screen shows \"" + text + "\" among " + screens);
    }

    /** Searches for a song and opens it in the pre-buy pager, past its coach marks. */
    private List<String> preBuy(String number) {
        List<String> screens = start.run(login(number) + "tap:action_search;type:et_search=Sam;wait:1000;tap:Neon Avenue;wait:1000");
        for (int i = 0; i < 15 && last(screens).startsWith("== CoachMarkActivity"); i++) {
            screens = start.then("tap:view");
        }
        return screens;
    }

    @Test
    public void aSongIsAddedToAShuffleCreatedFromItsPreBuyPage() {
        preBuy("0501234001");
        List<String> screens = start.then("tap:ib_shuffle_aud_track;wait:1000;tap:tv_add_to_udp_create;type:*=Road trip;tap:OK;wait:1000;"
                + "tap:ib_shuffle_aud_track;wait:1000;tap:Road trip;wait:1500");
        String sheet = find(screens, "My shuffles");
        assertTrue(sheet, sheet.contains("My shuffles\n  [tv_add_to_udp_create] Create shuffle\n  [layout_music_shuffle_item_child] \n    Road trip"));
        assertTrue(find(screens, "Added to Road trip"), find(screens, "Added to Road trip").startsWith("== PreBuyActivity\n"));
        String playlist = String.valueOf(onServer("0501234001", "playlists"));
        assertTrue(playlist, playlist.contains("\"name\":\"Road trip\"") && playlist.contains("\"songs\":[{\"id\":1013,"));
    }

    @Test
    public void aShuffleIsDeletedFromItsOptionsMenu() {
        List<String> screens = start.run(login("0501234002") + "tap:tv_music_shuffle_create_own;type:*=Road trip;tap:OK;wait:1000;tap:view;"
                + "tap:action_home;tap:tv_button_next_discover@Music shuffles;wait:1000;tap:ib_option_shuffle_item_child@Road trip;menu:Delete");
        String asked = last(screens);
        assertTrue(asked, asked.startsWith("== DynamicShuffleChartActivity + AlertDialog") && asked.contains("Delete this shuffle?"));
        assertTrue(String.valueOf(onServer("0501234002", "playlists")).contains("Road trip"));
        String after = last(start.then("tap:Yes;wait:1000"));
        assertFalse(after, after.contains("My shuffles") || after.contains("Road trip"));
        assertTrue(String.valueOf(onServer("0501234002", "playlists")), onServer("0501234002", "playlists").isEmpty());
    }

    @Test
    public void anActiveTuneIsRemovedWithItsSwitchOnMyTunes() {
        List<String> screens = start.run(login("0501234003") + BUY + "wait:3000;tap:no_thanks_layout;tap:action_activity;wait:1000;allow");
        String active = last(screens);
        assertTrue(active, active.contains("City Lights\n    Sam Carter\n    Playing for all callers"));
        assertTrue(onServer("0501234003", "playRules").size() == 1);
        String after = last(start.then("tap:switch_button@Playing for all callers;wait:1000"));
        assertFalse(after, after.contains("Playing for all callers"));
        assertTrue(after, after.contains("History") && after.contains("City Lights\n    Sam Carter\n    Played for all callers"));
        assertTrue(String.valueOf(onServer("0501234003", "playRules")), onServer("0501234003", "playRules").isEmpty());
        // The phone is turned while the removed tune's sheet is open: the app comes back on its first tab, without the sheet.
        String sheet = last(start.then("tap:parent_layout@Played for all callers"));
        assertTrue(sheet, sheet.startsWith("== HomeActivity + BottomSheetDialog") && sheet.contains("Played for all callers\n  980\n  Set"));
        String turned = last(start.then("recreate"));
        assertTrue(turned, turned.startsWith("== HomeActivity\n  Discover\n"));
        String back = last(start.then("tap:action_activity;wait:1000"));
        assertTrue(back, back.startsWith("== HomeActivity\n  My Tunes\n") && back.contains("City Lights\n    Sam Carter\n    Played for all callers"));
    }

    @Test
    public void anActiveTuneIsRemovedWithItsSwitchOnceConfirmedInTheSelectionModel() {
        server.selectionModel(true);
        try {
            start.run(login("0501234005") + BUY + "wait:3000;tap:no_thanks_layout;tap:action_activity;wait:1000;allow");
            assertTrue(onServer("0501234005", "playRules").size() == 1);
            // Turning the switch off asks first.
            String asked = last(start.then("tap:switch_button@Playing for all callers;wait:1000"));
            assertTrue(asked, asked.startsWith("== HomeActivity + AlertDialog") && asked.contains("Remove tune")
                    && asked.contains("Your callers will no longer hear this tune. Remove it?"));
            // Yes removes it.
            String after = last(start.then("tap:Yes;wait:1000"));
            assertFalse(after, after.contains("Playing for all callers") || after.contains("Remove tune"));
            assertTrue(after, after.contains("History") && after.contains("City Lights\n    Sam Carter\n    Played for all callers"));
            assertTrue(String.valueOf(onServer("0501234005", "playRules")), onServer("0501234005", "playRules").isEmpty());
        } finally {
            server.selectionModel(false);
        }
    }

    @Test
    public void aTuneFromMyTunesHistoryIsSetAgainThenRated() {
        // Bought in one session; the rating asked then is put off till later.
        start.run(login("0501234004") + BUY + "wait:3000;tap:remind_me_later_layout");
        String bought = String.valueOf(onServer("0501234004", "playRules"));
        start.close();
        String again = "wait:1000;tap:action_activity;wait:1000;scroll:activity_rbt_recycler_view;tap:parent_layout@Played for all callers;tap:Set;wait:1000";
        // With plan and purchase lapsed, setting it again is a purchase, refused on the consent page: not done, so no rating prompt.
        Object user = ((java.util.Map<?, ?>) ReflectionHelpers.getField(server, "users")).get("0501234004");
        Object plan = ReflectionHelpers.getField(user, "subscription");
        List<Object> owned = ReflectionHelpers.getField(user, "purchases");
        List<Object> kept = new java.util.ArrayList<>(owned);
        ReflectionHelpers.setField(user, "subscription", null);
        owned.clear();
        server.unpaid = true;
        List<String> screens = start.run(again + ";tap:tv_set_bottom_sheet;wait:1000;tap:btn_continue_shuffle_upgrade;wait:1500;link:Back to the app;wait:9000");
        server.unpaid = false;
        ReflectionHelpers.setField(user, "subscription", plan);
        owned.addAll(kept);
        assertFalse(last(screens), last(screens).contains("RatingDialog"));
        find(screens, "Not paid: this server takes no payments, so nothing was charged or activated.");
        start.close();
        screens = start.run(again);
        String sheet = last(screens);
        assertTrue(sheet, sheet.contains("City Lights") && sheet.contains("[tv_set_bottom_sheet] Update"));
        String rating = last(start.then("tap:tv_set_bottom_sheet;wait:1000;tap:btn_continue_shuffle_upgrade;wait:9000"));
        assertTrue(rating, rating.startsWith("== HomeActivity + RatingDialog") && rating.contains("Rate now"));
        String rule = String.valueOf(onServer("0501234004", "playRules"));
        assertTrue(rule, !rule.equals(bought) && rule.contains("\"id\":\"1002\"") && onServer("0501234004", "playRules").size() == 1);
    }
}
