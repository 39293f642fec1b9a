package host;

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
 * The video tour (VideoActivity), where the operator's app config sends a new user to it first.
 */
@RunWith(RobolectricTestRunner.class)
public class TourVideoTest {

    @BeforeClass
    public static void server() throws IOException {
        Start.server();
    }

    @Test
    public void theTourPlaysFirstWhenTheConfigTurnsItOnAndSkipGoesOnToLanguages() {
        Start start = new Start();
        start.run("");
        // The operator's app config turns the video tour on for new users.
        BaselineApplication.instance.getConnector().getFeatureConfig().setShowVideoTutorial(true);
        List<String> screens = start.then("allow;tap:skip_video");
        assertTrue(LaunchChainTest.first(screens, "VideoActivity").contains("[skip_video] Skip"));
        assertTrue(screens.get(screens.size() - 1).startsWith("== MusicLanguageActivity"));
        assertTrue(AppPreferences.getInstance().preferences.getBoolean("is_tour_shown", false));
    }
}
