package host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.vallevel.rbt.baseline.application.BaselineApplication;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.server.RbtServer;

/**
 * The family plan, from the app's start: a parent with a plan gifts it to a number from the phone's
 * contacts, and that number accepts the gift. Only a parent's plan needs paying, so here billing
 * answers paid for the parents alone; the child's acceptance goes through no billing.
 */
@RunWith(RobolectricTestRunner.class)
public class FamilyJobsTest {

    private static RbtServer server;

    @BeforeClass
    public static void paidServer() throws IOException {
        server = new RbtServer(0) {
            @Override
            protected boolean paid(String msisdn, Object request) {
                return msisdn.startsWith("050210000");
            }
        };
        System.setProperty("rbt.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** The phone book: three mobile contacts; a look-up by number finds none, so the app searches the list. */
    public static final class PhoneBook extends Fixtures.Provider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (!uri.getPath().startsWith("/phone_lookup")) {
                cursor.addRow(new Object[]{"7", "Mona Saleh", "050 999 0001", null});
                cursor.addRow(new Object[]{"8", "Omar Haddad", "050 999 0002", null});
                cursor.addRow(new Object[]{"9", "Sara Khalil", "050 999 0003", null});
            }
            return cursor;
        }
    }

    private final Start start = new Start();

    @Before
    public void freshInstall() throws ReflectiveOperationException {
        Start.freshInstall();
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
    }

    @After
    public void closeTheApp() {
        start.close();
    }

    /** The parent signs in, buys a plan in My Account, opens Gift RBT and adds the contact as a family member. */
    private static String gift(String parent, String contact) {
        return SettingsJobsTest.profile(parent) + "tap:labeled_my_account;tap:tv_recommended_activate;tap:btn_continue_shuffle_upgrade;"
                + "wait:2000;tap:labeled_gift_rbt;wait:1000;tap:tv_add_friends;allow;wait:1000;tap:" + contact + ";tap:add_contact;wait:1000;";
    }

    private static String find(List<String> screens, String text) {
        for (String screen : screens) {
            if (screen.contains(text)) {
                return screen;
            }
        }
        throw new AssertionError("no screen shows \"" + text + "\" among " + screens);
    }

    @Test
    public void aParentAddsAFamilyMemberFromContactsAndRemovesIt() {
        List<String> screens = start.run(gift("0502100001", "Omar Haddad") + "tap:gift_child_delete;tap:Remove;wait:1000");
        String added = find(screens, "1 of 3 friends added");
        assertTrue(added, added.startsWith("== GiftRbtActivity") && added.contains("Omar Haddad\n  0509990002\n  Pending\n  [gift_child_delete]"));
        String removed = find(screens, "Your friend was removed.");
        assertFalse(removed, removed.contains("Omar Haddad"));
        assertTrue(removed, removed.contains("[tv_add_friends] Add family members"));
    }

    @Test
    public void theGiftedNumberAcceptsTheGiftFromTheHomeSheet() {
        // The child's number is then signed in on the phone through Change number.
        List<String> screens = start.run(gift("0502100002", "Mona Saleh") + "back;tap:labeled_change_number;"
                + "type:et_mobile_bottom_sheet_registration=0509990001;wait:1500;otp:et_otp_bottom_sheet_registration;wait:1000;"
                + "tap:tv_language_selection;wait:2000;tap:view;wait:1000;tap:tv_accept_gift;tap:btn_continue_shuffle_upgrade;wait:9000");
        String offered = find(screens, "You have a gift");
        assertTrue(offered, offered.contains("0502100002 gifted you a caller tune plan, valid until") && !offered.contains("until null"));
        // The sheet's success page closes by itself; the parent's plan now covers the child.
        assertTrue(Start.last(screens), Start.last(screens).startsWith("== HomeActivity\n"));
        assertTrue(BaselineApplication.instance.getConnector().isUserActive());
    }

    @Test
    public void theGiftedNumberCanSetAShuffleOnItsOwnPlanInstead() {
        // The child signs in before accepting, closes the gift sheet and sets a shuffle, choosing its own plan.
        String ownPlan = "tap:tv_set_music_shuffle_item_child@Arabic hits shuffle;wait:1500;tap:tv_set_bottom_sheet;tap:Buy my own plan;"
                + "tap:btn_continue_shuffle_upgrade;wait:1000";
        List<String> screens = start.run(gift("0502100003", "Sara Khalil") + "back;tap:labeled_change_number;"
                + "type:et_mobile_bottom_sheet_registration=0509990003;wait:1500;otp:et_otp_bottom_sheet_registration;wait:1000;"
                + "tap:tv_language_selection;wait:2000;tap:view;wait:1000;tap:touch_outside;" + ownPlan);
        String choice = find(screens, "Use the plan gifted by 0502100003");
        assertTrue(choice, choice.startsWith("== HomeActivity + GiftnNormalPlanConfirmDialog") && choice.contains("Buy my own plan"));
        // The purchase to confirm is the shuffle's own price, not the gifted plan; so too when the child cancels and chooses again.
        for (String confirm : new String[]{Start.last(screens), Start.last(start.then("tap:btn_cancel_shuffle_upgrade;" + ownPlan))}) {
            assertTrue(confirm, confirm.startsWith("== HomeActivity + PurchaseConfirmDialog")
                    && confirm.contains("This tune plays to your callers for 30 days for AED 2.") && !confirm.contains("Unlimited caller tunes"));
        }
    }
}
