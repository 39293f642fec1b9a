package host;

import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.IOException;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import stub.server.RbtServer;

/**
 * The one place where billing answers paid: a server replacement whose paid() is true, to show
 * that a paid purchase made from the app's start is carried out: the plan it bought offers the
 * choice of callers, and a tune is then set for a caller picked from the phone's contacts.
 * The app keeps its server address in static fields, so this class runs in a sandbox of its own
 * (the extra instrumented package, which holds no class, only sets the sandbox apart) and gives the
 * shared server address back afterwards.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "host.paidsandbox")
public class PaidPurchaseTest {

    static final class PaidServer extends RbtServer {
        PaidServer() throws IOException {
            super(0);
        }

        /** Every request this billing took as paid, as JSON. */
        final List<String> paid = new java.util.concurrent.CopyOnWriteArrayList<>();

        @Override
        protected boolean paid(String msisdn, Object request) {
            paid.add(String.valueOf(request));
            return true;
        }
    }

    private static PaidServer server;
    private static String shared;

    @BeforeClass
    public static void server() throws IOException {
        shared = System.getProperty("rbt.server");
        server = new PaidServer();
        System.setProperty("rbt.server", server.url());
    }

    @AfterClass
    public static void giveBack() {
        server.stop();
        if (shared == null) {
            System.clearProperty("rbt.server");
        } else {
            System.setProperty("rbt.server", shared);
        }
    }

    private static String login(String number) {
        return "allow;tap:tv_language_selection;tap:view;tap:tv_login;type:et_mobile_bottom_sheet_registration=" + number
                + ";wait:1000;otp:et_otp_bottom_sheet_registration;wait:2000;";
    }

    /** Buys the trending tune on the plan sheet's first plan, for all callers. */
    static final String BUY = "tap:tv_set_trending_stack_discover;wait:1000;tap:tv_set_bottom_sheet;tap:btn_continue_shuffle_upgrade;wait:1500;";

    private static String last(List<String> screens) {
        return screens.get(screens.size() - 1);
    }

    private static String find(List<String> screens, String text) {
        for (String screen : screens) {
            if (screen.contains(text)) {
                return screen;
            }
        }
        throw new AssertionError("no screen shows \"" + text + "\" among " + screens);
    }

    /** The phone book: one contact with a mobile number, as Android's contacts provider answers the app's query. */
    public static final class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"7", "Mona Saleh", "050 999 0001", null});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPaidPlanMakesTheCallerChoiceAvailableAndATuneIsSetForACallerPickedFromContacts() {
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
        List<String> screens = new Start().run(login("0504440002") + BUY + "wait:9000;tap:tv_set_trending_stack_discover;wait:1500;"
                + "tap:special_callers_labeled_view;wait:500;allow;wait:1000;tap:Mona Saleh;tap:add_contact;wait:1000;"
                + "tap:tv_set_bottom_sheet;wait:500;tap:btn_continue_shuffle_upgrade;wait:1500");
        String sheet = find(screens, "[special_callers_labeled_view]");
        assertTrue(sheet, sheet.contains("City Lights"));
        String picker = find(screens, "Mona Saleh");
        assertTrue(picker, picker.startsWith("== ContactViewActivity") && picker.contains("0509990001"));
        String chosen = find(screens, "[chip_add_more_contact_root_set_action]");
        assertTrue(chosen, chosen.contains("[chip_add_more_contact_root_set_action] \n  1\n"));
        String last = server.paid.get(server.paid.size() - 1);
        assertTrue(last, last.contains("\"callingparty\":{\"id\":\"0509990001\"") && last.contains("\"id\":\"1002\""));
    }
}
