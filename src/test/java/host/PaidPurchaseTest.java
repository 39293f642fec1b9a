package host;

import static host.Start.last;
import static org.junit.Assert.assertTrue;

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

/**
 * Billing that answers paid (a server replacement whose paid() is true, in this test only), to show
 * that a paid purchase made from the app's start is carried out: the plan it bought offers the
 * choice of callers, and a tune is then set for a caller picked from the phone's contacts.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidPurchaseTest {

    /** Billing that takes every request it notes as paid. */
    static final class PaidServer extends Fixtures.Billing {
        PaidServer() throws IOException {
        }

        @Override
        protected boolean paid(String msisdn, Object request) {
            super.paid(msisdn, request);
            return true;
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

    private static String login(String number) {
        return "allow;tap:tv_language_selection;tap:view;tap:tv_login;type:et_mobile_bottom_sheet_registration=" + number
                + ";wait:1000;otp:et_otp_bottom_sheet_registration;wait:2000;";
    }

    /** Buys the trending tune on the plan sheet's first plan, for all callers. */
    static final String BUY = "tap:tv_set_trending_stack_discover;wait:1000;tap:tv_set_bottom_sheet;tap:btn_continue_shuffle_upgrade;wait:1500;";

    private static String find(List<String> screens, String text) {
        for (String screen : screens) {
            if (screen.contains(text)) {
                return screen;
            }
        }
        throw new AssertionError("no screen shows \"" + text + "\" among " + screens);
    }

    /** The phone book: one contact with a mobile number, as Android's contacts provider answers the app's query. */
    public static final class PhoneBook extends Fixtures.Provider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"7", "Mona Saleh", "050 999 0001", null});
            return cursor;
        }
    }

    @Test
    public void aPaidPlanMakesTheCallerChoiceAvailableAndATuneIsSetForACallerPickedFromContacts() {
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
        List<String> screens = new Start().run(login("0504440002") + BUY + "wait:9000;tap:tv_set_trending_stack_discover;wait:1500;"
                + "tap:special_callers_labeled_view;wait:500;allow;wait:1000;tap:Mona Saleh;tap:add_contact;wait:1000;"
                + "tap:tv_set_bottom_sheet;wait:500;tap:btn_continue_shuffle_upgrade;wait:1500;tap:action_activity;wait:2000");
        String sheet = find(screens, "[special_callers_labeled_view]");
        assertTrue(sheet, sheet.contains("City Lights"));
        String picker = find(screens, "Mona Saleh");
        assertTrue(picker, picker.startsWith("== ContactViewActivity") && picker.contains("0509990001"));
        String chosen = find(screens, "[chip_add_more_contact_root_set_action]");
        assertTrue(chosen, chosen.contains("[chip_add_more_contact_root_set_action] \n  1\n"));
        // Only the plan was paid for; the tune, set again for the caller under that plan, is listed on the Activity tab.
        assertTrue(server.asked.toString(), server.asked.size() == 1 && server.asked.get(0).contains("\"catalog_subscription_id\":\"cs_week\""));
        String tunes = last(screens);
        assertTrue(tunes, tunes.contains("My Tunes\n  Active") && tunes.contains("City Lights") && tunes.contains("Playing for Mona Saleh"));
    }
}
