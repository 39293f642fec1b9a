package app.image.circle;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import app.analytics.DefaultAnalyticsTracker;
import app.tone.client.core.config.AppFeatureConfig;
import app.prefs.AppPreferences;
import app.prefs.LocaleManager;
import app.prefs.PreferenceStore;
import common.text.StringStore;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.onesignal.OneSignal;
import com.vallevel.baseline.http.api_action.dtos.RecommendationDTO;
import com.vallevel.rbt.baseline.BuildConfig;
import com.vallevel.rbt.baseline.application.BaselineApplication;
import com.vallevel.rbt.du.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import androidx.core.content.ContextCompat;

public class AppUtils {

    public static final String tag = AppUtils.class.getSimpleName();
    public static int screenWidth;

    public static float density;

    public static ConnectivityManager connectivityManager;
    /**
     * These are shared SimpleDateFormat instances, which are not thread-safe. reformatDate must
     * not run on two threads at once.
     */
    public static DateFormat dateFormat = new SimpleDateFormat("dd MMMM, yyyy", Locale.getDefault()),
            isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());


    public static int dpToPx(int dp) {
        // Density is read once and cached, and 0 means not yet read. For example, 10 dp at density
        // 2.75 gives 27.5, which truncates to 27 px.
        if (density <= 0)
            density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    public static int getScreenWidth(Context context) {
        // The first width read is cached. Later calls ignore the context and never re-read, even
        // after a rotation.
        if (screenWidth > 0)
            return screenWidth;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        return screenWidth;
    }

    public static boolean hasNewRecommendations(Context activityContext) {
        RecommendationDTO data = BaselineApplication.instance.getConnector().getRecommendation();
        return isUpdateDue(activityContext, data);
    }

    /**
     * Parse URL query params
     *
     * @param queryParams Format: a=b&c=d
     * @return map containing key-value pairs
     */
    public static Map<String, String> parseQueryParams(String queryParams) {
        Map<String, String> params = new HashMap<>();
        try {
            if (!TextUtils.isEmpty(queryParams)) {
                Uri uriParser = Uri.parse(queryParams);
                if (uriParser != null) {
                    Set<String> keySet = uriParser.getQueryParameterNames();
                    // An input without "?" gives no query names, because "a=b&c=d" parses as a
                    // path. That case goes to the manual split below.
                    if (keySet.size() <= 0) {
                        params = new HashMap<>();
                        try {
                            if (queryParams != null && !queryParams.isEmpty()) {
                                String[] keyValuePairs = queryParams.split("&");
                                for (String pair : keyValuePairs) {
                                    // A pair without "=" makes entry[1] throw. The catch returns
                                    // whatever was parsed before that, so "a=b&c" yields only a=b.
                                    String[] entry = pair.split("=");
                                    params.put(entry[0], entry[1]);
                                }
                            }

                        } catch (Exception ex) {
                            ex.getMessage();
                            AppLog.log();
                        }
                        return params;
                    }

                    for (String key : keySet) {
                        if (key == null) {
                            continue;
                        }
                        // For a repeated key, Uri returns only the first value, and it is decoded.
                        String value = uriParser.getQueryParameter(key);
                        if (value != null) {
                            params.put(key, value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
            AppLog.log();
        }
        // Null or empty input gives an empty map, never null.
        return params;
    }

    /**
     * Format image URL, to control the size of image which needs to downloaded.
     *
     * @param imageURL       image URL containing a width parameter.
     * @param requiredLength width value to put into the URL.
     * @return returns formatted URL.
     */
    public static String resizeImageUrl(String imageURL, int requiredLength) {
        if (TextUtils.isEmpty(imageURL)) {
            return imageURL;
        }
        try {

            if (imageURL.length() > 0) {

                // For example, "img?width=100&h=50" with 300 becomes "img?width=300&h=50". Without
                // "width=", firtHalf[1] throws and the URL comes back unchanged.
                String[] firtHalf = imageURL
                        .split("width=");
                String[] secondHalf = firtHalf[1]
                        .split("&");

                imageURL = firtHalf[0] + "width="
                        + requiredLength;
                for (int i = 1; i < secondHalf.length; i++) {
                    imageURL = imageURL + "&" + secondHalf[i];
                }
            }
        } catch (Exception exc) {

        }
        String message = "getFitableImage URL = " + imageURL;
        AppLog.log();
        return imageURL;
    }

    /**
     * calculates number of milliseconds between the timestamp from headers(in gmt format) to current time.
     *
     * @param headerDate date from an HTTP header
     * @return time in milliseconds.
     */
    public static String millisSince(String headerDate) {
        // Parsing uses GMT and US locale so the English day and month names in the HTTP date form
        // match. A header in the future gives a negative result.
        TimeZone gmtZone = TimeZone.getTimeZone("GMT");
        SimpleDateFormat formatter = new SimpleDateFormat(
                "EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        formatter.setTimeZone(gmtZone);
        Calendar headerTime = Calendar.getInstance();
        try {
            // If parsing fails, headerTime keeps the current time, so the result is about "0"
            // rather than an error.
            headerTime.setTime(formatter.parse(headerDate));
        } catch (Exception ex) {

        }

        Calendar now = Calendar.getInstance(gmtZone);
        now.setTimeInMillis(System.currentTimeMillis());

        return String.valueOf(now.getTimeInMillis() - headerTime.getTimeInMillis());
    }

    /**
     * This method is used to tint a drawable programmatically using the colorAccent color.
     *
     * @param context           an instance of a context
     * @param drawableResource  a drawable resource instance.
     */
    public static Drawable tintDrawable(Context context, Drawable drawableResource) {
        try {
            // A null drawable or a missing colour is logged, and the input is returned untinted.
            drawableResource.setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_IN);
        } catch (Resources.NotFoundException | NullPointerException exc) {
            try {
                exc.printStackTrace();
            } catch (Resources.NotFoundException | NullPointerException ex) {
                ex.printStackTrace();
            }
        }
        return drawableResource;
    }

    public static String reformatDate(String isoDate) {
        try {
            // The input must include a numeric offset such as +0400 to match isoDateFormat. Null
            // or any parse failure returns null.
            Date parsed = isoDateFormat.parse(isoDate);
            return dateFormat.format(parsed);
        } catch (Exception ex) {
            return null;
        }
    }

    public static boolean isNetworkAvailable() {
        if (connectivityManager == null)
            connectivityManager = (ConnectivityManager)
                    BaselineApplication.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connecting network counts as available.
        return (connectivityManager != null)
                && (connectivityManager.getActiveNetworkInfo() != null)
                && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * @param data current daily recommendations.
     * @return true if the daily recommendations should be refreshed.
     */
    public static boolean isDailyUpdateDue(Context activityContext, RecommendationDTO data) {
        // If there are no items or no stored timestamps, a refresh is always due.
        if (data == null || data.getItemCount() <= 0)
            return true;
        List<String> recentTimes = AppPreferences.getInstance().getRecommendationTimestamps();
        if (recentTimes == null || recentTimes.size() <= 0)
            return true;
        else {
            // After the in-place reverse, index 0 holds the last stored timestamp.
            Collections.reverse(recentTimes);
        }
        // earlier call was made, so proceed further.
        long currentTime = System.currentTimeMillis();
        long lastTime = AppPreferences.getInstance().prefs.getLong("daily_recommendation_last_update_timestamp", 0L);

        long difference = currentTime - lastTime;
        // Inside the refresh interval since the last update, the answer is never refresh.
        if (difference < AppFeatureConfig.getRecommendationRefreshMillis())
            return false;
        // Past the interval, refresh only if the last update is not after the newest stored
        // timestamp. For example, lastTime 1000 and entry 1500 gives true. An unset lastTime of 0
        // always passes. Entries must be decimal strings, or parseLong throws.
        long nearestTime = Long.parseLong(recentTimes.get(0));
        boolean flag = (lastTime <= nearestTime);
        return flag;
    }

    /**
     * method checks if update call is due.
     *
     * @param data current recommendations.
     * @return true if the recommendations should be refreshed.
     */
    public static boolean isUpdateDue(Context activityContext, RecommendationDTO data) {
        // These are the same rules as isDailyUpdateDue, but checked against the non-daily
        // last-update key.
        if (data == null || data.getItemCount() <= 0)
            return true;
        List<String> recentTimes = AppPreferences.getInstance().getRecommendationTimestamps();
        if (recentTimes == null || recentTimes.size() <= 0)
            return true;
        else {
            Collections.reverse(recentTimes);
        }
        // earlier call was made, so proceed further.
        long currentTime = System.currentTimeMillis();
        long lastTime = AppPreferences.getInstance().prefs.getLong("recommendation_last_update_timestamp", 0L);

        long difference = currentTime - lastTime;
        if (difference < AppFeatureConfig.getRecommendationRefreshMillis())
            return false;
        long nearestTime = Long.parseLong(recentTimes.get(0));
        boolean flag = (lastTime <= nearestTime);
        return flag;
    }

    public static String resolveStoreName(String title, Object chartItem) {
        if (chartItem == null)
            return title;
        // Only the two known chart types are renamed. Every other item keeps title.
        if (chartItem instanceof RecommendationDTO) {
            if ("chart_type:recommendation"
                    .equals(((RecommendationDTO) chartItem).getChartType())) {
                return "Recommendation store";
            } else if ("chart_type:daily_playlist"
                    .equals(((RecommendationDTO) chartItem).getChartType())) {
                return "TunesOfTheDay store";
            }
        }
        return title;
    }

    public static void enableNotifications(){
        if (AppFeatureConfig.isForceNotificationEnabled()) {
            BaselineApplication app = BaselineApplication.instance;
            AppPreferences preferences = AppPreferences.getInstance();
            // This runs once. After the flag is set, later calls do nothing.
            if (preferences != null && !preferences.isOneSignalEnabled()) {
                preferences.setOneSignalEnabled(true);
                OneSignal.c(true);
                DefaultAnalyticsTracker.getInstance().onDone();
            }
        }
    }

    public static Bitmap createCircularBitmap(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        // This crops the centered square. A 400x300 bitmap gives size 300, x 50, y 0.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int x = (bitmap.getWidth() - size) / 2;
        int y = (bitmap.getHeight() - size) / 2;
        Bitmap squaredBitmap = Bitmap.createBitmap(bitmap, x, y, size, size);
        Bitmap result = pool.a(size, size, Bitmap.Config.ARGB_8888);
        // ARGB_8888 keeps an alpha channel, so the corners outside the circle can stay
        // transparent.
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // The radius is half the side, so the circle touches all four edges.
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    public static void setAppLocale(Context context, String locale) {
        PreferenceStore appPreference = PreferenceStore.getInstance(context);
        SharedPreferences.Editor editor = appPreference.prefs.edit();
        editor.putString("app_selected_locale", locale);
        editor.apply();
    }

    public static String getDesiredApiLocale(Context context) {
        PreferenceStore appPreference = PreferenceStore.getInstance(context);
        String appLocale = appPreference.getSelectedLocale();

        // A saved locale always wins. The system language is used only when nothing is saved and
        // multi-language is enabled. Otherwise the result is null.
        if (appLocale == null && AppFeatureConfig.isMultiAppLanguageSupported()) {
            Locale systemLocale = LocaleManager.getSystemLocale();
            if (systemLocale != null) {
                String systemLang = systemLocale.getLanguage();
                // The loop does not stop at a match, so the last matching entry wins. Besides a
                // case-insensitive equal match, any entry contained in the language code also
                // matches.
                for (int i = 0; i < BuildConfig.supportedLocales.size(); i++) {
                    if (systemLang.equalsIgnoreCase(BuildConfig.supportedLocales.get(i))
                            || systemLang.contains(BuildConfig.supportedLocales.get(i)))
                        appLocale = BuildConfig.supportedLocales.get(i);
                }
            }
        }
        StringStore.logDebug("getDesiredAPILocale ", appLocale);
        return appLocale;
    }

    public static boolean isInRangeFiveToNine(long value) {
        // This accepts 5 through 9, with 10 excluded.
        return (value >= 5) && (value < 10);
    }

    public static boolean isFive(int sourceid) {
        return (sourceid == 5);
    }
}
