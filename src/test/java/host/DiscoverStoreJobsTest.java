/*
 * Scripts user journeys through host.Start against the server replacement. Start.server() is
 * called once for the class, and each test begins from a fresh install so the user starts signed
 * out. A script is a chain of "verb:argument;" steps built from the constants above, and run()
 * returns one text dump per screen, headed "== <Activity>" and indented by nesting. Tests check
 * the last dump, or the first dump of a given activity. then() continues the same session, and the
 * app is closed after every test.
 */
package host;

import static host.Start.last;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.onesignal.OSNotificationPayload;
import com.onesignal.OSNotificationReceivedResult;
import com.vallevel.rbt.baseline.notification.OneSignalNotificationExtenderService;

import app.player.AudioPlayer;

/**
 * Discover and store jobs of a guest, each done from the app's start as a person does it, against the
 * server replacement (host.Start): the Discover card stack, its preview playback, the store and its category tiles,
 * a chart's "see all", an artist page, a banner and the daily playlist; signed in, a link and a push to My Account.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverStoreJobsTest {

    /** From the launcher to Discover as a guest: permission, music language, coach mark. */
    static final String DISCOVER = "allow;tap:tv_language_selection;tap:view;";
    /** One card of the Discover stack further down. */
    static final String NEXT_CARD = "scroll:recycler_view_discover;";
    /** The login link, a number of the catalogue's store, the code the server sent. */
    static final String LOGIN = "tap:tv_login;type:et_mobile_bottom_sheet_registration=0501234567;"
            + "otp:et_otp_bottom_sheet_registration;";
    /** The trending card's "Go to store", then the store's coach mark. */
    static final String STORE = "tap:Go to store;tap:view;";

    /**
     * Starts the server replacement once for all tests in the class.
     */
    @BeforeClass
    public static void server() throws IOException {
        Start.server();
    }

    /**
     * Wipes the app's state before each test, so LOGIN runs only where a test adds it.
     */
    @Before
    public void signedOut() throws ReflectiveOperationException {
        Start.freshInstall();
    }

    /**
     * JUnit makes a new instance for each test, so every test drives its own Start, which
     * closeTheApp then closes.
     */
    private final Start start = new Start();

    @After
    public void closeTheApp() {
        start.close();
    }

    /**
     * Returns the first dump whose header is "== <activity>". When there is none it returns a text
     * listing all the screens instead of null, so a startsWith check fails with that list as its
     * message.
     */
    private static String first(List<String> screens, String activity) {
        for (String screen : screens) {
            if (screen.startsWith("== " + activity)) {
                return screen;
            }
        }
        return "(no " + activity + " in " + screens + ")";
    }

    @Test
    public void discoverStackShowsEveryCardWithTheServersData() {
        List<String> screens = start.run(DISCOVER + NEXT_CARD + NEXT_CARD + NEXT_CARD + NEXT_CARD + NEXT_CARD);
        // Joins every dump from the first Discover screen to the end, so cards reached on
        // different scrolls can be searched as one text.
        String all = String.join("\n", screens.subList(screens.indexOf(first(screens, "DiscoverActivity")), screens.size()));
        // The deeper indentation ties the tune and its artist to the Trending card's heading.
        assertTrue(all, all.contains("Trending\n    City Lights\n    Sam Carter"));
        assertTrue(all, all.contains("Profile tunes") && all.contains("I am in a meeting"));
        assertTrue(all, all.contains("Name tunes") && all.contains("Create a name tune"));
        assertTrue(all, all.contains("Music shuffles") && all.contains("English mix shuffle"));
        assertTrue(all, all.contains("Recommended for you\n    [layout_store_item_child] \n      [card_store_item_child] \n      Summer Road"));
        assertTrue(all, all.contains("[banner_imageview]"));
        assertTrue(all, all.contains("Azaan\n    Dawn Call\n    Yusuf Karim"));
        // The empty-list text must not appear on any card.
        assertFalse(all, all.contains("Nothing to show here yet."));
    }

    @Test
    public void trendingPreviewPlaysThenTheCardMovesOnAndPlaysTheNextTune() {
        // The 8 seconds of waiting give the first preview time to end and the stack time to move
        // on to the next card.
        start.run(DISCOVER + "tap:ib_play_trending_stack_discover;wait:8000");
        // Trending is City Lights (1002), then Harbour Wind (1005): the second page's preview is playing.
        assertTrue(AudioPlayer.getInstance().sourceUrl, AudioPlayer.getInstance().sourceUrl.endsWith("/media/1005.wav"));
    }

    @Test
    public void guestOpensTheStoreFromTheTrendingCard() {
        // last() is the screen the script ended on.
        String store = last(start.run(DISCOVER + STORE));
        assertTrue(store, store.startsWith("== StoreActivity\n  Store"));
        assertTrue(store, store.contains("[banner_imageview]"));
        assertTrue(store, store.contains("Trending\n  [btn_item_see_all_store_main] See more\n  [layout_store_item_child] \n    [card_store_item_child] \n    City Lights"));
        assertTrue(store, store.contains("New this week\n  [layout_store_item_child] \n    [card_store_item_child] \n    Summer Road"));
    }

    @Test
    public void seeAllOpensTheWholeChart() {
        String chart = last(start.run(DISCOVER + STORE + "tap:btn_item_see_all_store_main"));
        assertTrue(chart, chart.startsWith("== StoreContentActivity\n  Trending"));
        assertTrue(chart, chart.contains("City Lights") && chart.contains("Summer Road"));
    }

    @Test
    public void bannerOfTheDiscoverStackOpensItsChart() {
        // The banner sits below five card scrolls of the Discover stack.
        List<String> screens = start.run(DISCOVER + NEXT_CARD + NEXT_CARD + NEXT_CARD + NEXT_CARD + NEXT_CARD + "tap:banner_imageview");
        String chart = first(screens, "StoreContentActivity");
        assertTrue(chart, chart.startsWith("== StoreContentActivity\n  Trending now"));
        assertTrue(chart, chart.contains("City Lights") && chart.contains("Harbour Wind"));
    }

    @Test
    public void dailyPlaylistLinkOpensTheTunesRecommendedForTheUser() {
        // A "view:" step opens the link as an incoming intent, after login because the daily
        // playlist is for a signed-in user.
        List<String> screens = start.run(DISCOVER + LOGIN
                + "view:https://links.media-store.example/open?content_type=chart&content_sub_type=daily_playlist");
        String playlist = first(screens, "StoreContentActivity");
        assertTrue(playlist, playlist.startsWith("== StoreContentActivity\n  Daily playlist"));
        // The first tune the server recommends after the three the Home trending card seeded.
        assertTrue(playlist, playlist.contains("Summer Road\n    Emma Stone Band"));
    }

    @Test
    public void myAccountLinkAndPushOpenMyAccountWhenSignedIn() throws Exception {
        // The 2-second wait comes before the link is opened.
        List<String> screens = start.run(DISCOVER + LOGIN + "wait:2000;view:https://links.media-store.example/?content_type=my_account");
        String account = first(screens, "MyAccountActivity");
        assertTrue(account, account.startsWith("== MyAccountActivity"));

        OSNotificationReceivedResult push = new OSNotificationReceivedResult();
        push.payload = new OSNotificationPayload();
        push.payload.additionalData = new JSONObject().put("Extra", new JSONObject()
                .put("title", "Your plan").put("description", "See what is yours").put("action", "go_to_myaccount").toString());
        Robolectric.buildService(OneSignalNotificationExtenderService.class).create().get().onNotificationProcessing(push);
        // Reads the intent the push notification would start when tapped, taken from the first
        // active notification.
        Intent tap = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)
                .getActiveNotifications()[0].getNotification().contentIntent).getSavedIntent();
        // Back on Home, its tap starts the activity it names with its extras, the screen to lead to among them.
        StringBuilder open = new StringBuilder("back;open:" + tap.getComponent().getClassName() + "?");
        // Each extra becomes an encoded "key=value&" pair; for example, extras {a=b c} give
        // "open:<Class>?a=b%20c&", trailing ampersand included.
        for (String key : tap.getExtras().keySet()) {
            open.append(Uri.encode(key)).append('=').append(Uri.encode(String.valueOf(tap.getExtras().get(key)))).append('&');
        }
        // Keeps the count of screens so far, so that only screens produced by the push's tap are
        // searched.
        int before = screens.size();
        screens = start.then(open.toString());
        account = first(screens.subList(before, screens.size()), "MyAccountActivity");
        assertTrue(account, account.startsWith("== MyAccountActivity"));
    }

    @Test
    public void categoryTilesOfTheStoreOpenTheirLists() {
        String scroll = "scroll:recycler_view_frag_store_main;";
        // After two scrolls of the store list, the step names the tile's view id and, after "@",
        // its label.
        String meeting = last(start.run(DISCOVER + STORE + scroll + scroll + "tap:card_store_item_child@Meeting profile"));
        assertTrue(meeting, meeting.startsWith("== StoreContentActivity\n  Meeting profile") && meeting.contains("I am in a meeting\n    Studio voice"));
        // "back" returns to the store, and seven more scrolls reach the Top shuffles tile.
        String shuffles = last(start.then("back;" + scroll.repeat(7) + "tap:card_store_item_child@Top shuffles"));
        assertTrue(shuffles, shuffles.startsWith("== StoreContentActivity\n  Top shuffles"));
        assertTrue(shuffles, shuffles.contains("Arabic hits shuffle\n  [layout_store_item_child] \n    [card_store_item_child] \n    Desert Morning"));
        assertTrue(shuffles, shuffles.contains("English mix shuffle\n  [layout_store_item_child] \n    [card_store_item_child] \n    City Lights"));
    }

    @Test
    public void artistOfTheStoreOpensTheArtistsTunes() {
        // The Artists tile sits one scroll down the store list; the test checks the first
        // ArtistActivity screen opened after it is tapped.
        String artist = first(start.run(DISCOVER + STORE + "scroll:recycler_view_frag_store_main;tap:card_store_item_child@Artists"),
                "ArtistActivity");
        assertTrue(artist, artist.contains("Sam Carter"));
        assertTrue(artist, artist.contains("City Lights") && artist.contains("Neon Avenue"));
    }
}
