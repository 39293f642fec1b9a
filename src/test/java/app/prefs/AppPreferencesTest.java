/*
 * Checks that AppPreferences setters and getters agree with the raw keys in the underlying
 * SharedPreferences, so a renamed key or a setter that writes the wrong flag fails here. The tests
 * read keys through three fields, prefs, preferences and sharedPreferences, each holding its own
 * set of keys.
 */
package app.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.StringStore;

/**
 * The setters the jobs call store under the keys other code reads directly, and the
 * other way round.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {

    private AppPreferences prefs;

    @Before
    public void setUp() {
        // Assigning instance directly makes getInstance return this fresh object and not one left
        // over from an earlier test.
        AppPreferences.instance = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs = AppPreferences.getInstance();
        // Clearing the store before each test keeps values from leaking between tests; commit()
        // writes synchronously, so the clear is done before the test begins.
        prefs.prefs.edit().clear().commit();
    }

    @Test
    public void splashReadsOldAppDataOnlyOnce() {
        prefs.setOldAppDataRead(true);
        assertTrue(prefs.preferences.getBoolean("is_old_app_data_read", false));
    }

    @Test
    public void newTokenMakesTheServerSyncRunAgain() {
        // Both flags are set to true first, so the false readings below can only come from the two
        // later calls.
        prefs.setPreLoginSynced(true);
        prefs.setPostLoginSynced(true);
        // AppFirebaseMessagingService.onNewToken, AppUpgradeReceiver
        prefs.setZendaNixSynced(false);
        prefs.setSyncRequired(false);
        // The default of true means a missing key also fails; the calls must actually have written
        // false.
        assertFalse(prefs.prefs.getBoolean("app_ids_pre_login_synced", true));
        assertFalse(prefs.prefs.getBoolean("app_ids_post_login_synced", true));
    }

    @Test
    public void contactSyncAndCallCopyKeys() {
        // The key is written with the same StringStore helper the app uses, to show that
        // isContactSyncActive reads that key.
        StringStore.saveBoolean(prefs.preferences, "app_contact_sync_status", true);
        assertTrue(prefs.isContactSyncActive());
        // setSyncPending stores the inverse under the completion key: pending true writes false,
        // and pending false writes true.
        prefs.setSyncPending(true);
        assertFalse(prefs.preferences.getBoolean("contact_sync_completion_status", true));
        prefs.setSyncPending(false);
        assertTrue(prefs.preferences.getBoolean("contact_sync_completion_status", false));
        prefs.setContactSyncEnabled(false);
        assertFalse(prefs.preferences.getBoolean("is_digital_star_enabled", true));
    }

    @Test
    public void ratingRefusalIsRememberedWithItsDate() {
        // RatingManager's no-thanks, read back by HomeActivity
        prefs.setNoThanks(true);
        prefs.setRatingPromptTime(1234L);
        // Both values sit in the sharedPreferences store, not in prefs or preferences.
        assertTrue(prefs.sharedPreferences.getBoolean("app_rating_is_no_thanks", false));
        assertEquals(1234L, prefs.sharedPreferences.getLong("app_rating_no_thanks_date", 0L));
    }
}
