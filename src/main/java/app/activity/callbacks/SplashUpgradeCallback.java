/*
 * Acts on the version check result for the splash screen. A mandatory upgrade shows a dialog whose
 * buttons either open the store page and exit, or just exit. An optional upgrade advances splash
 * progress and shows a dialog where accepting opens the store page and exits, while declining or
 * dismissing continues with the launch intent. When the app is up to date, progress advances and
 * the launch continues at once. The buttons and the dismiss handler share the activity's
 * launchHandled flag so that the intent is handled only once.
 */
package app.activity.callbacks;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import app.dialog.DialogHelper;
import app.ui.callback.ConfirmationListener;
import app.tones.sdk.client.helper.ActionListener;
import app.image.circle.AppUtils;

import com.vallevel.rbt.baseline.activities.SplashActivity;
import com.vallevel.rbt.du.R;

/**
 * Callback used by {@link SplashActivity} to process different upgrade scenarios.
 */
public class SplashUpgradeCallback implements ActionListener {

    public final SplashActivity activity;
    /**
     * The launch intent is kept here until the app continues, and is then handed to
     * handleNewIntent.
     */
    public final Intent intent;

    /**
     * @param activity reference to the splash activity
     * @param intent launch intent handed on when the app continues
     */
    public SplashUpgradeCallback(SplashActivity activity, Intent intent) {
        this.activity = activity;
        this.intent = intent;
    }

    public boolean onMandatoryUpgrade(boolean showBuildNumber, String upgradeMessage) {
        // The context comes from SplashActivity.getContextOf here, unlike the optional path, which
        // uses activity.getContext.
        Context context = SplashActivity.getContextOf(activity);
        ConfirmationListener confirmationListener = new ConfirmationListener() {

            @Override
            public void onNegativeClick(DialogInterface dialog, int requestCode) {
                // Declining a mandatory upgrade ends the process, so the app does not continue
                // without upgrading.
                System.exit(0);
            }

            @Override
            public void onPositiveClick(DialogInterface dialog, int requestCode) {
                // launchHandled is set before leaving, so no other path treats the launch as
                // unhandled.
                activity.launchHandled = true;
                AppUtils.openPlayStore(activity);
                System.exit(0);
            }
        };

        // With a null context no dialog is shown, and nothing in this method continues the splash
        // flow.
        if (context != null) {
            DialogHelper.showStyledDialog(
                    context,
                    context.getString(R.string.app_upgrade_mandatory_title),
                    false,
                    upgradeMessage,
                    false,
                    context.getString(R.string.app_upgrade_mandatory_btn_ok),
                    context.getString(R.string.app_upgrade_mandatory_btn_cancel),
                    true,
                    true,
                    confirmationListener);
        }

        // All three handlers return false; the caller decides what that value means.
        return false;
    }

    public boolean onOptionalUpgrade(boolean showBuildNumber, String upgradeMessage) {
        // Progress advances before the dialog appears, so the splash progress moves on while the
        // user decides.
        SplashActivity.advanceProgress(activity);
        Context context = activity.getContext();
        ConfirmationListener confirmationListener = new ConfirmationListener() {

            @Override
            public void onNegativeClick(DialogInterface dialog, int requestCode) {
                // launchHandled is set before handleNewIntent, so a later onDismiss does not hand
                // the intent over a second time.
                activity.launchHandled = true;
                activity.handleNewIntent(intent);
            }

            @Override
            public void onPositiveClick(DialogInterface dialog, int requestCode) {
                activity.launchHandled = true;
                AppUtils.openPlayStore(activity);
                System.exit(0);
            }

            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dismissing the dialog without pressing a button still continues the launch.
                // After either button launchHandled is already true, so this does nothing.
                if (!activity.launchHandled) {
                    activity.handleNewIntent(intent);
                }
            }
        };

        if (context != null) {
            DialogHelper.showStyledDialog(
                    context,
                    context.getString(R.string.app_upgrade_optional_title),
                    false,
                    upgradeMessage,
                    false,
                    context.getString(R.string.app_upgrade_optional_btn_ok),
                    context.getString(R.string.app_upgrade_optional_btn_cancel),
                    true,
                    true,
                    confirmationListener);
        }

        return false;
    }

    public boolean onUpToDate() {
        SplashActivity.advanceProgress(activity);
        // No dialog is shown here: the launch intent is handled right after the progress step.
        activity.handleNewIntent(intent);
        return false;
    }
}
