package host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.vallevel.rbt.baseline.application.BaselineApplication;

import java.io.IOException;
import java.util.List;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.RbtServer;

/**
 * Jobs that need an active plan. The server replacement takes no payments, so here a server whose
 * billing answers paid for this class's one subscriber stands in for an operator that charged them.
 */
@RunWith(RobolectricTestRunner.class)
public class PaidPlanJobsTest {

    static final String PAYING = "0503000001";

    private static RbtServer server;

    @BeforeClass
    public static void paidServer() throws IOException {
        server = new RbtServer(0) {
            @Override
            protected boolean paid(String msisdn, Object request) {
                return PAYING.equals(msisdn);
            }
        };
        System.setProperty("rbt.server", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    private final Start start = new Start();

    @Before
    public void freshInstall() throws ReflectiveOperationException {
        Start.freshInstall();
    }

    @After
    public void closeTheApp() {
        start.close();
    }

    @Test
    public void unsubscribeEndsTheActivePlan() {
        start.run(SettingsJobsTest.profile(PAYING) + "tap:labeled_my_account;tap:tv_recommended_activate;"
                + "tap:btn_continue_shuffle_upgrade;wait:2000");
        assertTrue(BaselineApplication.instance.getConnector().isUserActive());
        // The Profile tab offers to unsubscribe from the next start on, once it is built for a subscriber.
        List<String> screens = start.run("wait:1000;tap:action_profile;tap:labeled_unsubscribe;"
                + "tap:btn_confirmation_dialog_positive;wait:2000");
        String all = String.join("", screens);
        assertTrue(all, all.contains("Your callers will no longer hear your tunes. Unsubscribe?"));
        String last = screens.get(screens.size() - 1);
        assertTrue(last, last.contains("You are unsubscribed."));
        assertFalse(BaselineApplication.instance.getConnector().isUserActive());
    }
}
