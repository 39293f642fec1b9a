package host;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.prefs.AppPreferences;

import com.vallevel.rbt.baseline.application.BaselineApplication;

/**
 * The consent (GDPR) prompt on Home, where the operator's app config asks for consent.
 */
@RunWith(RobolectricTestRunner.class)
public class GdprPromptTest {

    @BeforeClass
    public static void server() throws IOException {
        Start.server();
    }

    @Test
    public void theGdprPromptOnHomeRecordsADecline() {
        Start start = new Start();
        start.run(LaunchChainTest.DISCOVER);
        // The operator's app config asks for consent (GDPR).
        BaselineApplication.instance.getConnector().getFeatureConfig().setGRPREnabled(true);
        List<String> screens = start.then(LaunchChainTest.LOGIN + "tap:Not now");
        String prompt = screens.get(screens.size() - 2);
        assertTrue(prompt, prompt.contains("Allow us to send you notifications") && prompt.contains("[btn_confirmation_dialog_positive] Allow"));
        assertTrue(AppPreferences.getInstance().preferences.getBoolean("app_gdpr_notification_shown", false));
        assertFalse(AppPreferences.getInstance().isGdprAccepted());
        assertFalse(AppPreferences.getInstance().isAnalyticsEnabled());
        // "Not now" is remembered: Home made again does not ask again.
        String home = Start.last(start.then("open:HomeActivity;wait:1000"));
        assertTrue(home, home.startsWith("== HomeActivity") && !home.contains("Allow us to send you notifications"));
    }
}
