/*
 * Opens web pages in a Custom Tab styled with the app's toolbar colour and slide animations.
 * initialize builds the intent, chooses a browser package that offers the Custom Tabs service, and
 * binds to it so the browser can warm up. The chosen package is kept in AppUtils.cachedToken, so
 * later launchers in the process skip the search. openUrl needs initialize to have run first; it
 * falls back to a plain view intent and then to a toast.
 */
package app.image.circle;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import app.image.circle.AppUtils;

import com.vallevel.rbt.baseline.widget.AppSnackBar;
import com.vallevel.rbt.du.R;

import java.util.ArrayList;
import java.util.List;
import androidx.core.content.ContextCompat;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.browser.customtabs.CustomTabsServiceConnection;
import androidx.browser.customtabs.CustomTabsSession;

public class CustomTabsLauncher {
    /**
     * Resolved from the colour resource once, at construction.
     */
    public int toolbarColor;
    public CustomTabsIntent intentBuilder;
    public Activity activity;
    /**
     * Set when the Custom Tabs service connects and set back to null when it disconnects.
     */
    public CustomTabsClient client;
    public CustomTabsServiceConnection connection;
    /**
     * Created by the connected client.
     */
    public CustomTabsSession session;

    public CustomTabsLauncher(Activity activity, int themeColorId) {
        this.activity = activity;
        this.toolbarColor = ContextCompat.getColor(activity, themeColorId);
    }

    public void initialize() {
        connection = new CustomTabsServiceConnection() {

            @Override
            public void onCustomTabsServiceConnected(ComponentName name, CustomTabsClient aClient) {
                client = aClient;
                // warmup asks the browser to start its process early, and newSession is created
                // without a navigation callback.
                client.warmup(0L);
                session = client.newSession(null);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                client = null;
            }
        };

        // The builder takes session as it is at this point. On the first call the service is not
        // bound yet, because binding happens at the end of this method.
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder(session);
        builder.setShowTitle(true);

        // toolbar colour
        builder.setToolbarColor(toolbarColor);

        // add animations for in and out so that the in animation animates your url loading as soon as the user opens the tab
        builder.setStartAnimations(activity, R.anim.slide_in_up, 0);
        builder.setExitAnimations(activity, 0, R.anim.slide_out_down);

        intentBuilder = builder.build();

        // pick a browser package that supports Custom Tabs and cache it
        Context context = activity;
        // A package chosen earlier in the process is reused without searching again.
        String packageToUse = AppUtils.cachedToken;
        if (packageToUse == null) {
            PackageManager packageManager = context.getPackageManager();
            // A generic web address is used only to ask which apps handle web links; nothing is
            // opened.
            Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"));
            // With no default browser set, this resolves to the system chooser, whose package is
            // not in supportingPackages, so useDefault stays false.
            ResolveInfo defaultInfo = packageManager.resolveActivity(viewIntent, 0);
            String defaultPackage;
            if (defaultInfo != null) {
                defaultPackage = defaultInfo.activityInfo.packageName;
            } else {
                defaultPackage = null;
            }
            List<ResolveInfo> resolvedActivities = packageManager.queryIntentActivities(viewIntent, 0);
            List<String> supportingPackages = new ArrayList<>();
            for (ResolveInfo info : resolvedActivities) {
                Intent serviceIntent = new Intent();
                serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
                serviceIntent.setPackage(info.activityInfo.packageName);
                // A package counts as supporting when it offers a service for the Custom Tabs
                // action.
                if (packageManager.resolveService(serviceIntent, 0) != null) {
                    supportingPackages.add(info.activityInfo.packageName);
                }
            }
            // With no supporting package, no package is set and the tab opens in whichever app
            // handles the link. With one, that package is used. With several, the default browser
            // is used if it qualifies, otherwise the first present of four fixed browser packages.
            // If none of those is present, the cached value stays null.
            if (supportingPackages.isEmpty()) {
                AppUtils.cachedToken = null;
            } else if (supportingPackages.size() == 1) {
                AppUtils.cachedToken = supportingPackages.get(0);
            } else {
                boolean useDefault = false;
                if (!TextUtils.isEmpty(defaultPackage)) {
                    // a handler with specific data authorities and paths means the default is not a plain browser
                    boolean hasSpecializedHandler = false;
                    try {
                        List<ResolveInfo> handlers = context.getPackageManager()
                                .queryIntentActivities(viewIntent, PackageManager.GET_RESOLVED_FILTER);
                        if (handlers != null && handlers.size() != 0) {
                            for (ResolveInfo handler : handlers) {
                                IntentFilter filter = handler.filter;
                                // A handler without a filter, data authorities, data paths or
                                // activity info is skipped; the first that has them all ends the
                                // search.
                                if (filter == null || filter.countDataAuthorities() == 0
                                        || filter.countDataPaths() == 0 || handler.activityInfo == null) {
                                    continue;
                                }
                                hasSpecializedHandler = true;
                                break;
                            }
                        }
                    } catch (RuntimeException e) {
                        AppState.log();
                    }
                    // The default is used only when no handler is specialised and the default
                    // itself offers the service.
                    useDefault = !hasSpecializedHandler && supportingPackages.contains(defaultPackage);
                }
                if (useDefault) {
                    AppUtils.cachedToken = defaultPackage;
                } else if (supportingPackages.contains("com.android.chrome")) {
                    AppUtils.cachedToken = "com.android.chrome";
                } else if (supportingPackages.contains("com.chrome.beta")) {
                    AppUtils.cachedToken = "com.chrome.beta";
                } else if (supportingPackages.contains("com.chrome.dev")) {
                    AppUtils.cachedToken = "com.chrome.dev";
                } else if (supportingPackages.contains("com.google.android.apps.chrome")) {
                    AppUtils.cachedToken = "com.google.android.apps.chrome";
                }
            }
            packageToUse = AppUtils.cachedToken;
        }
        // A null package leaves the choice of app to the system.
        intentBuilder.intent.setPackage(packageToUse);
        if (packageToUse != null) {
            CustomTabsClient.bindCustomTabsService(activity, packageToUse, connection);
        } else {
            connection = null;   // nothing bound: BaseActivity.onDestroy must not unbind
        }
    }

    public void openUrl(String url) {
        try {
            // The same intent is reused, and each call replaces its data with the new URL.
            intentBuilder.intent.setData(Uri.parse(url));
            ContextCompat.startActivity(activity, intentBuilder.intent, intentBuilder.startAnimationBundle);
        } catch (ActivityNotFoundException anf) {
            // If the Custom Tabs intent finds no handler, any app that views the URL is tried,
            // ignoring the package.
            try {
                Uri uri = Uri.parse(url);
                Intent newIntent = new Intent(Intent.ACTION_VIEW, uri);
                activity.startActivity(newIntent);
            } catch (ActivityNotFoundException anfe) {
                if (activity != null) {
                    AppSnackBar.Duration duration = AppSnackBar.Duration.LONG;
                    // When nothing can open the URL at all, a toast reports it.
                    AppUtils.showToast(activity, activity.getString(R.string.open_url_error_msg));
                }
            }
        }
    }
}
