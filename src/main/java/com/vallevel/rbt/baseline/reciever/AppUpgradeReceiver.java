/*
 * Handles the app being updated in place. On ACTION_MY_PACKAGE_REPLACED it refreshes the stored
 * upgrade timestamps. When the installed version code is higher than the stored one, it also
 * records the new version, reports the registration state to analytics, clears the sync flags and
 * re-enables notifications. A stored version code of zero or less counts as no prior record, so
 * that second step is skipped.
 */
package com.vallevel.rbt.baseline.reciever;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import app.analytics.DefaultAnalyticsTracker;
import app.prefs.AppPreferences;
import app.image.circle.AppState;
import app.image.circle.AppUtils;

import com.vallevel.rbt.baseline.application.BaselineApplication;

import java.util.Arrays;
import java.util.List;

public class AppUpgradeReceiver extends BroadcastReceiver
{
    public final String className = AppUpgradeReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // The action is compared case-insensitively, and any other broadcast is ignored.
        if (intent != null && !TextUtils.isEmpty(intent.getAction()) && intent.getAction().equalsIgnoreCase(Intent.ACTION_MY_PACKAGE_REPLACED))
        {
            BaselineApplication.instance.getApplicationContext();
            AppPreferences prefs = AppPreferences.getInstance();
            AppState.log();
            registerUpgrade(context, prefs);
        }
    }

    /**
     * Updates the stored upgrade data after the app was replaced.
     */
    private void registerUpgrade(Context context, AppPreferences prefs)
    {
        if (context == null || prefs == null)
        {
            return;
        }

        try
        {
            // If the upgrade timestamp is not available
            if (prefs.getUpgradeTimestamp() == null)
            {
                // Set every stored timestamp to the current time
                List<String> epoch = prefs.getUpgradeTimestamps();

                // Only a non-empty list is rewritten. For example, three stored entries become
                // three copies of the same current millisecond value. Arrays.asList returns a
                // fixed-size list backed by the array.
                if (epoch != null && epoch.size() > 0)
                {
                    String[] stringArray = new String[epoch.size()];
                    Arrays.fill(stringArray, String.valueOf(System.currentTimeMillis()));
                    List<String> updatedEpoch = Arrays.asList(stringArray);
                    prefs.setUpgradeTimestamps(updatedEpoch);
                }
            }

            int storedVersionCode = prefs.getStoredVersionCode();
            // This package lookup is the source of the NameNotFoundException, the only exception
            // caught below.
            int currentVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;

            // Worked cases: stored 5 and current 6 updates to 6; stored 0 is left unchanged; equal
            // codes, as in a reinstall of the same build, skip the block.
            if (storedVersionCode > 0 && storedVersionCode < currentVersionCode)
            {
                prefs.setStoredVersionCode(currentVersionCode);

                // Track analytics
                String msisdn = prefs.getRegisteredMsisdn();
                // The flag is true only when a registered number exists and is not blank after
                // trimming.
                DefaultAnalyticsTracker.getInstance().trackAlreadyRegistered(!TextUtils.isEmpty(msisdn) && msisdn.trim().length() > 0);

                prefs.setZendaNixSynced(false);
                prefs.setSyncRequired(false);
                AppUtils.enableNotifications();
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.getMessage();
            AppState.log();
        }
    }
}
