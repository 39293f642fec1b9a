package com.vallevel.rbt.baseline.reciever;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.prefs.AppPreferences;

/** The system's MY_PACKAGE_REPLACED after an update moves the stored version code on to the installed one. */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeTest {

    @Test
    public void packageReplacedStoresNewVersionCode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        int installed = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        // What the version before this one left in its preferences.
        AppPreferences.getInstance().setStoredVersionCode(installed - 1);

        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(installed, AppPreferences.getInstance().getStoredVersionCode());
    }
}
