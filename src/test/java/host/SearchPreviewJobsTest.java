package host;

import static host.Start.last;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.player.AudioPlayer;

/**
 * Search and preview jobs of a guest, each done from the app's start as a person does it, against the
 * server replacement (host.Start): a text search, a category's paged "see all", previewing a song in the
 * pre-buy pager, setting only a cut of it (up to the unpaid purchase), and opening the app from a link.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchPreviewJobsTest {

    /** From the launcher to Discover as a guest, then the toolbar's search and a typed query. */
    static final String SEARCH = "allow;tap:tv_language_selection;tap:view;tap:action_search;type:et_search=Sam;wait:1000;";

    @BeforeClass
    public static void server() throws IOException {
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
    public void typedQueryShowsTheServersResultsBySection() {
        String results = last(start.run(SEARCH));

        assertTrue(results, results.startsWith("== SearchActivity"));
        assertTrue(results, results.contains("Songs") && results.contains("City Lights") && results.contains("Neon Avenue"));
        assertTrue(results, results.contains("Artists") && results.contains("Sam Carter"));
        assertTrue(results, results.contains("Albums") && results.contains("Night Drive"));
    }

    @Test
    public void seeAllPagesInTheRestOfTheSongs() {
        String firstPage = last(start.run(SEARCH + "tap:See more"));
        String paged = last(start.then("scroll:recycler_simple;wait:1000"));
        assertTrue(firstPage, firstPage.startsWith("== SearchSeeAllActivity") && firstPage.contains("City Lights"));
        // The search reply holds the first eight songs; the last two come from the next page's request.
        assertTrue(paged, paged.contains("Corner Cafe") && paged.contains("Last Ferry"));
    }

    @Test
    public void previewPlaysPausesAndMovesOnToTheNextSong() {
        List<String> screens = start.run(SEARCH + "tap:Neon Avenue;wait:1000");
        assertTrue(last(screens), last(screens).startsWith("== CoachMarkActivity"));
        // The set-button coach mark opens once: one tap leads back to the preview.
        screens = start.then("tap:view");
        assertTrue(last(screens), last(screens).startsWith("== PreBuyActivity") && last(screens).contains("Neon Avenue"));

        start.then("tap:ib_play_control_aud_track");
        assertTrue(AudioPlayer.getInstance().isPlaying());
        start.then("tap:ib_play_control_aud_track");
        assertFalse(AudioPlayer.getInstance().isPlaying());

        // Played to its end, each preview makes way for the next song of the list, in order.
        screens = start.then("tap:ib_play_control_aud_track;wait:1000");
        String later = last(screens).replaceAll("(?s).*\n  ([^\n]*)\n  Sam Carter\n  \\[ib_shuffle_aud_track].*", "$1");
        int index = java.util.Arrays.asList("Midnight Diner", "Rooftop Summer", "Highway Hum", "Blue Signal",
                "Backseat Radio", "Corner Cafe", "Last Ferry").indexOf(later);
        assertTrue(last(screens), index >= 0);
        String id = String.valueOf(1014 + index);
        assertTrue(AudioPlayer.getInstance().sourceUrl, AudioPlayer.getInstance().sourceUrl.endsWith("/media/" + id + ".wav"));
    }

    @Test
    public void linkFromOutsideStartsTheAppAndLeadsToTheCardsItNames() {
        // The app is not running: the link tapped in a message is what starts it (SplashActivity takes VIEW links of the host).
        List<String> screens = start.then("view:https://links.media-store.example/?content_type=card&content_sub_type=profile_tunes"
                + "&source=sms;allow;tap:tv_language_selection;tap:view");
        String discover = last(screens);

        assertTrue(screens.get(0), screens.get(0).startsWith("== SplashActivity"));
        assertTrue(discover, discover.startsWith("== DiscoverActivity") && discover.contains("Profile tunes"));
    }

    @Test
    public void settingACutGoesUpToThePurchaseWhichTheBillingStandInLeavesUnpaid() {
        List<String> screens = start.run(SEARCH + "tap:Neon Avenue;wait:1000;tap:view");
        // Edit opens the cut view on the song's full track; the next 30 seconds, then Set, as a guest: sign in first.
        screens = start.then("tap:tv_edit_prebuy_aud_track;wait:1000;tap:next_button;wait:1000;tap:tv_set_cut;wait:1000;"
                + "type:et_mobile_bottom_sheet_registration=0504440331;wait:1000;otp:et_otp_bottom_sheet_registration;wait:2000;"
                + "tap:tv_set_bottom_sheet;tap:btn_continue_shuffle_upgrade;wait:1500");
        String cut = find(screens, "[tv_set_cut] Set");
        assertTrue(cut, cut.contains("[cut_close_btn]") && cut.contains("[next_button]"));
        assertTrue(AudioPlayer.getInstance().sourceUrl, AudioPlayer.getInstance().sourceUrl.contains("/track/"));
        String plans = find(screens, "Your tune will play for all callers.");
        assertTrue(plans, plans.contains("Neon Avenue") && plans.contains("[tv_set_bottom_sheet] Set"));
        String consent = last(screens);
        assertTrue(consent, consent.startsWith("== CGWebViewActivity") && consent.contains("is not paid and nothing is charged or activated"));
    }

    private static String find(List<String> screens, String text) {
        for (String screen : screens) {
            if (screen.contains(text)) {
                return screen;
            }
        }
        return "(no screen with " + text + " in " + screens + ")";
    }
}
