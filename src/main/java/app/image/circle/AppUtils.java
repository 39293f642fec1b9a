/*
 * Static helpers and a process-wide cache shared by the app's screens. Server state is kept in
 * public static fields: user info and subscription are read lazily from the session store as JSON,
 * while song and purchase lists are set together with id lists derived from them, and
 * removeFromSongList edits a list and its ids in step. The other methods convert units, parse URLs
 * and HTTP dates, decide when recommendations need refreshing, turn error responses into text,
 * load images with Glide, read contacts, count play rule callers, build tune sheets and start the
 * push and Firebase SDKs.
 */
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
import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.config.ServerConfig;
import app.notification.NotificationOpenedHandler;
import app.tallavel.db.DbHelper;
import app.user.UserInfoTypeToken;
import app.user.UserSessionManager;
import app.user.UserSubscriptionTypeToken;
import app.zendanix.tuneplans.CallerTuneSheet;
import app.zendanix.tuneplans.SetCallerTuneBottomSheet;
import app.zendanix.tuneplans.SetNameTuneSheet;
import app.zendanix.tuneplans.SetProfileTuneSheet;
import app.zendanix.tuneplans.SetShuffleSheet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.FirebaseApp;
import com.google.gson.Gson;
import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.ListOfPurchasedSongsResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.ListOfSongsResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.PlayRuleDTO;
import com.vallevel.baseline.http.api_action.dtos.RingBackToneDTO;
import com.vallevel.baseline.http.api_action.dtos.UserInfoDTO;
import com.vallevel.baseline.http.api_action.dtos.UserSubscriptionDTO;
import com.vallevel.baseline.http.api_action.dtos.familyandfriends.GetChildInfoResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.familyandfriends.GetParentInfoResponseDTO;
import com.vallevel.baseline.http.api_action.dtos.userjourneynotifi.ServerSyncRequestDto;
import com.vallevel.baseline.http.api_action.errormodule.ErrorCode;
import com.vallevel.baseline.http.api_action.errormodule.ErrorResponse;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.EMode;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters.EModeSubType;
import com.vallevel.rbt.baseline.model.ContactModelDTO;
import com.vallevel.rbt.baseline.widget.AppSnackBar;

import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import app.analytics.DefaultAnalyticsTracker;
import app.tone.client.core.config.AppFeatureConfig;
import app.prefs.AppPreferences;
import app.prefs.LocaleManager;
import app.prefs.PreferenceStore;
import app.util.StringStore;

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

    /**
     * Log tag used by logMessage; it is the class's simple name.
     */
    public static final String tag = AppUtils.class.getSimpleName();
    /**
     * Cached by getScreenWidth in pixels; 0 means not read yet. Once set it is returned as is, so
     * a later change of width, such as after rotation, is not picked up.
     */
    public static int screenWidth;

    /**
     * Display density cached by dpToPx(int); a value of 0 or less makes the next call read it from
     * the system display metrics.
     */
    public static float density;

    /**
     * Looked up once by isNetworkAvailable from the application instance and then reused.
     */
    public static ConnectivityManager connectivityManager;
    /**
     * Used together by reformatDate: isoDateFormat reads timestamps with milliseconds and a
     * numeric zone offset, and dateFormat writes day, full month name and year. Both use the
     * device's default locale as it was when the class loaded.
     */
    public static DateFormat dateFormat = new SimpleDateFormat("dd MMMM, yyyy", Locale.getDefault()),
            isoDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());


    /**
     * Converts with the system display density and truncates toward zero: at density 2.75, 16 dp
     * gives 44 px and 10 dp gives 27 px (27.5 cut). Unlike dpToPx(int, Context), it needs no
     * context.
     */
    public static int dpToPx(int dp) {
        if (density <= 0)
            density = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * The first call reads the default display's metrics through WindowManager. Later calls return
     * the cached value and ignore context.
     */
    public static int getScreenWidth(Context context) {
        if (screenWidth > 0)
            return screenWidth;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        screenWidth = metrics.widthPixels;
        return screenWidth;
    }

    /**
     * Checks the connector's cached recommendation against the regular refresh timestamp, not the
     * daily one.
     */
    public static boolean hasNewRecommendations(Context activityContext) {
        RecommendationDTO data = BaselineApplication.instance.getConnector().getCachedRecommendation();
        return isUpdateDue(activityContext, data);
    }

    /**
     * Parse URL query params
     *
     * @param queryParams Format: a=b&c=d
     * @return map containing key-value pairs
     */
    public static Map<String, String> parseQueryParams(String queryParams) {
        // There are two paths. If Uri finds query parameter names, as when the string holds a '?'
        // like a full URL, the values come decoded from Uri. If it finds none, as for a bare
        // "a=b&c=d", the string is split by hand. Empty or null input and any exception give an
        // empty or partly filled map.
        Map<String, String> params = new HashMap<>();
        try {
            if (!TextUtils.isEmpty(queryParams)) {
                Uri uriParser = Uri.parse(queryParams);
                if (uriParser != null) {
                    Set<String> keySet = uriParser.getQueryParameterNames();
                    if (keySet.size() <= 0) {
                        params = new HashMap<>();
                        try {
                            if (queryParams != null && !queryParams.isEmpty()) {
                                // Hand split: "a=b&c=d" gives {a=b, c=d}. Values are not
                                // URL-decoded, and "a=b=c" keeps only b. A pair without '=', such
                                // as "c" in "a=b&c&d=e", throws on entry[1], so the map returned
                                // holds just the pairs before it.
                                String[] keyValuePairs = queryParams.split("&");
                                for (String pair : keyValuePairs) {
                                    String[] entry = pair.split("=");
                                    params.put(entry[0], entry[1]);
                                }
                            }

                        } catch (Exception ex) {
                            ex.getMessage();
                            AppState.log();
                        }
                        return params;
                    }

                    // For a key repeated in the query, getQueryParameter gives its first value.
                    for (String key : keySet) {
                        if (key == null) {
                            continue;
                        }
                        String value = uriParser.getQueryParameter(key);
                        if (value != null) {
                            params.put(key, value);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
            AppState.log();
        }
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
        // Null or empty URLs come back as given.
        if (TextUtils.isEmpty(imageURL)) {
            return imageURL;
        }
        try {

            if (imageURL.length() > 0) {

                // For example, "img?width=100&h=50" with 300 becomes "img?width=300&h=50". Without
                // "width=", firstHalf[1] throws and the URL comes back unchanged.
                String[] firstHalf = imageURL
                        .split("width=");
                String[] secondHalf = firstHalf[1]
                        .split("&");

                // The old width value is secondHalf[0] and is dropped; the parameters after it are
                // joined back with "&". The match is on the text "width=", so a parameter such as
                // "maxwidth=" is rewritten too.
                imageURL = firstHalf[0] + "width="
                        + requiredLength;
                for (int i = 1; i < secondHalf.length; i++) {
                    imageURL = imageURL + "&" + secondHalf[i];
                }
            }
        } catch (Exception exc) {

        }
        String message = "getFitableImage URL = " + imageURL;
        AppState.log();
        return imageURL;
    }

    /**
     * calculates number of milliseconds between the timestamp from headers(in gmt format) to current time.
     *
     * @param headerDate date from an HTTP header
     * @return time in milliseconds.
     */
    public static String millisSince(String headerDate) {
        // Expects the RFC 1123 header form (day name, day, month name, year, time, zone), parsed
        // in GMT with US names. If parsing fails, headerTime stays at the moment it was created,
        // so the result is about "0".
        TimeZone gmtZone = TimeZone.getTimeZone("GMT");
        SimpleDateFormat formatter = new SimpleDateFormat(
                "EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
        formatter.setTimeZone(gmtZone);
        Calendar headerTime = Calendar.getInstance();
        try {
            headerTime.setTime(formatter.parse(headerDate));
        } catch (Exception ex) {

        }

        Calendar now = Calendar.getInstance(gmtZone);
        now.setTimeInMillis(System.currentTimeMillis());

        // Both calendars count milliseconds from the epoch, so their zones do not affect the
        // subtraction. A header time in the future gives a negative number.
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
            // SRC_IN keeps the drawable's shape and alpha and paints it in the accent colour. A
            // null drawable raises NullPointerException here, which is caught, and null is
            // returned.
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
            // A null or unparseable date, or any other exception, returns null rather than
            // throwing.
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
        // Returns true when a manager exists and the active network reports connected or
        // connecting.
        return (connectivityManager != null)
                && (connectivityManager.getActiveNetworkInfo() != null)
                && connectivityManager.getActiveNetworkInfo().isConnectedOrConnecting();
    }

    /**
     * @param data current daily recommendations.
     * @return true if the daily recommendations should be refreshed.
     */
    public static boolean isDailyUpdateDue(Context activityContext, RecommendationDTO data) {
        // An update is due when there is nothing to show or no schedule timestamps are stored.
        if (data == null || data.getItemCount() <= 0)
            return true;
        List<String> recentTimes = AppPreferences.getInstance().getRecommendationTimestamps();
        if (recentTimes == null || recentTimes.size() <= 0)
            return true;
        else {
            // After reversing, recentTimes.get(0) is the last entry of the stored list, and the
            // code below uses it as the nearest scheduled time.
            Collections.reverse(recentTimes);
        }
        // earlier call was made, so proceed further.
        long currentTime = System.currentTimeMillis();
        // The daily value is kept under its own key, so daily and regular recommendations are
        // timed apart. A missing key reads as 0, which passes the interval check below.
        long lastTime = AppPreferences.getInstance().prefs.getLong("daily_recommendation_last_update_timestamp", 0L);

        long difference = currentTime - lastTime;
        // Within the refresh interval nothing is due. Example: with an interval of 3 600 000 ms
        // and the last update 1 000 ms ago, the result is false.
        if (difference < AppFeatureConfig.getRecommendationRefreshMillis())
            return false;
        long nearestTime = Long.parseLong(recentTimes.get(0));
        // Past the interval, an update is due only when the last update is not later than the
        // nearest scheduled time. Example: lastTime 5 000 and entries ["2000", "8000"] are
        // reversed so 8 000 comes first; 5 000 <= 8 000 gives true. With entries ["8000", "2000"]
        // the result is false. A non-numeric entry throws NumberFormatException to the caller.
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
        // Takes the same steps as isDailyUpdateDue but is timed by the regular recommendation
        // timestamp key.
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

    /**
     * Chart types other than recommendation and daily playlist, and objects that are not
     * RecommendationDTO, keep the given title.
     */
    public static String resolveStoreName(String title, Object chartItem) {
        if (chartItem == null)
            return title;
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
        // Acts only when the feature config forces notifications on and the stored flag is still
        // off. Repeated calls therefore subscribe and report to analytics once, until the flag is
        // turned off again.
        if (AppFeatureConfig.isForceNotificationEnabled()) {
            BaselineApplication app = BaselineApplication.instance;
            AppPreferences preferences = AppPreferences.getInstance();
            if (preferences != null && !preferences.isOneSignalEnabled()) {
                preferences.setOneSignalEnabled(true);
                OneSignal.setSubscription(true);
                DefaultAnalyticsTracker.getInstance().onDone();
            }
        }
    }

    /**
     * Crops the centre square and paints it as a circle onto the result. Example: a 300×200 bitmap
     * gives size 200, x 50 and y 0, and a circle of radius 100 centred at (100, 100).
     */
    public static Bitmap createCircularBitmap(BitmapPool pool, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }

        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        int x = (bitmap.getWidth() - size) / 2;
        int y = (bitmap.getHeight() - size) / 2;
        Bitmap squaredBitmap = Bitmap.createBitmap(bitmap, x, y, size, size);
        // Reuses a pooled bitmap of the right size when the pool returns one; otherwise a new one
        // is made.
        Bitmap result = pool.get(size, size, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(squaredBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        float r = size / 2f;
        canvas.drawCircle(r, r, r, paint);
        return result;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background.
     */
    public static void setAppLocale(Context context, String locale) {
        PreferenceStore appPreference = PreferenceStore.getInstance(context);
        SharedPreferences.Editor editor = appPreference.prefs.edit();
        editor.putString("app_selected_locale", locale);
        editor.apply();
    }

    /**
     * A stored choice wins. Without one, and when several app languages are supported, the system
     * language is matched against each supported code by equality or containment. The loop does
     * not stop at a match, so the last match in the list is kept. Example: system "en" with
     * supported ["ar", "en"] gives "en". The result is null when nothing is stored and nothing
     * matches.
     */
    public static String getDesiredApiLocale(Context context) {
        PreferenceStore appPreference = PreferenceStore.getInstance(context);
        String appLocale = appPreference.getSelectedLocale();

        if (appLocale == null && AppFeatureConfig.isMultiAppLanguageSupported()) {
            Locale systemLocale = LocaleManager.getSystemLocale();
            if (systemLocale != null) {
                String systemLang = systemLocale.getLanguage();
                for (int i = 0; i < BuildConfig.SUPPORTED_LANGUAGES.size(); i++) {
                    if (systemLang.equalsIgnoreCase(BuildConfig.SUPPORTED_LANGUAGES.get(i))
                            || systemLang.contains(BuildConfig.SUPPORTED_LANGUAGES.get(i)))
                        appLocale = BuildConfig.SUPPORTED_LANGUAGES.get(i);
                }
            }
        }
        StringStore.logDebug("getDesiredAPILocale ", appLocale);
        return appLocale;
    }

    /**
     * Example: 5 and 9 are in range; 4 and 10 are not.
     */
    public static boolean isInRangeFiveToNine(long value) {
        return (value >= 5) && (value < 10);
    }

    public static boolean isFive(int sourceid) {
        return (sourceid == 5);
    }

    // Cached server state. The fetchers fill these; a new login clears them.

    public static String cachedToken;

    /**
     * Read from the session store on first use by getUserInfo.
     */
    public static UserInfoDTO userInfo;

    /**
     * Filled by getUserSubscription from the session store, or by setUserSubscription.
     */
    public static UserSubscriptionDTO userSubscription;

    public static String userLanguageSetting;

    /**
     * Set by setSongList and edited in place by removeFromSongList.
     */
    public static ListOfSongsResponseDTO songs;

    /**
     * Ids of the tunes and charts in songs, kept in step with songs.
     */
    public static List<String> songIds;

    public static List<String> pendingSongIds;

    public static ListOfPurchasedSongsResponseDTO purchasedSongList;

    /**
     * Ids derived from purchasedSongList by setPurchasedSongs.
     */
    public static List<String> purchasedSongIds;

    /**
     * Set through setChildInfo, as parentInfo is set through setParentInfo.
     */
    public static GetChildInfoResponseDTO childInfo;

    public static GetParentInfoResponseDTO parentInfo;

    public static RecommendationDTO recommendation;

    public static RecommendationDTO dailyRecommendation;

    /**
     * Copy of the last full contacts query, served by getContacts when useCache is true.
     */
    public static List<ContactModelDTO> cachedContacts;

    /**
     * The Date header of the last app config response.
     */
    public static String serverDate;

    /**
     * Font cache keyed by file name and guarded by synchronizing on the map. A font that failed to
     * load is stored as null so it is not read again.
     */
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    /**
     * @return the stored auth token, or null when none is stored (a cleared token is kept as " ").
     */
    public static String getAuthToken() {
        UserSessionManager session = UserSessionManager.getInstance();
        if (session == null || session.settingsStore == null) {
            return null;
        }
        String token = session.settingsStore.getSetting("user_auth_token_id").value;
        return TextUtils.isEmpty(token) || token.trim().isEmpty() ? null : token;
    }

    public static UserInfoDTO getUserInfo() {
        // A missing or unparseable entry leaves userInfo null, so the store is read again on the
        // next call.
        if (userInfo == null) {
            userInfo = readSession("user_info", new UserInfoTypeToken(UserSessionManager.getInstance()).getType());
        }
        return userInfo;
    }

    public static UserSubscriptionDTO getUserSubscription() {
        if (userSubscription == null) {
            userSubscription = readSession("user_subscription_info",
                    new UserSubscriptionTypeToken(UserSessionManager.getInstance()).getType());
        }
        return userSubscription;
    }

    /**
     * Updates the in-memory copy and also persists it, so a later getUserSubscription after the
     * cache is cleared reads the same value.
     */
    public static void setUserSubscription(UserSubscriptionDTO subscription) {
        userSubscription = subscription;
        UserSessionManager.getInstance().saveSubscriptionInfo(subscription);
    }

    /**
     * Returns null when there is no session or store, when the stored text is empty, or when Gson
     * cannot parse it into type.
     */
    private static <T> T readSession(String key, Type type) {
        UserSessionManager session = UserSessionManager.getInstance();
        if (session == null || session.settingsStore == null) {
            return null;
        }
        String json = session.settingsStore.getSetting(key).value;
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    public static void setChildInfo(GetChildInfoResponseDTO info) {
        childInfo = info;
    }

    public static void setParentInfo(GetParentInfoResponseDTO info) {
        parentInfo = info;
    }

    /**
     * Caches the user's active tunes and the ids of their songs and charts.
     */
    public static void setSongList(ListOfSongsResponseDTO list) {
        // A null list clears both the list and its ids.
        songs = list;
        songIds = list != null ? collectIds(list) : null;
    }

    public static void setPurchasedSongs(ListOfPurchasedSongsResponseDTO list) {
        purchasedSongList = list;
        purchasedSongIds = list != null ? collectIds(list) : null;
    }

    /**
     * Tune ids come first, then chart ids as strings, and duplicates are kept. Example: tunes with
     * ids "a" and "b" and a chart with id 7 give ["a", "b", "7"].
     */
    private static List<String> collectIds(ListOfSongsResponseDTO list) {
        List<String> ids = new ArrayList<>();
        if (list.getRingBackToneDTOS() != null) {
            for (RingBackToneDTO tune : list.getRingBackToneDTOS()) {
                ids.add(tune.getId());
            }
        }
        if (list.getChartItemDTO() != null) {
            for (ChartItemDTO chart : list.getChartItemDTO()) {
                ids.add(String.valueOf(chart.getId()));
            }
        }
        return ids;
    }

    /**
     * Drops the cached tunes set by the play rule playRuleId, with their ids.
     */
    public static void removeFromSongList(String playRuleId) {
        // Tunes and charts whose play rule id equals playRuleId are removed through their
        // iterators, which allows removal during the loop, and their ids leave songIds too. A null
        // cache or a null id does nothing.
        if (songs == null || playRuleId == null) {
            return;
        }
        if (songs.getRingBackToneDTOS() != null) {
            Iterator<RingBackToneDTO> tunes = songs.getRingBackToneDTOS().iterator();
            while (tunes.hasNext()) {
                RingBackToneDTO tune = tunes.next();
                if (tune.getPlayRuleDTO() != null && playRuleId.equals(tune.getPlayRuleDTO().getId())) {
                    tunes.remove();
                    if (songIds != null) {
                        // List.remove(Object) drops only the first equal id, so an id listed twice
                        // keeps one copy.
                        songIds.remove(tune.getId());
                    }
                }
            }
        }
        if (songs.getChartItemDTO() != null) {
            Iterator<ChartItemDTO> charts = songs.getChartItemDTO().iterator();
            while (charts.hasNext()) {
                ChartItemDTO chart = charts.next();
                if (chart.getPlayRuleDTO() != null && playRuleId.equals(chart.getPlayRuleDTO().getId())) {
                    charts.remove();
                    if (songIds != null) {
                        songIds.remove(String.valueOf(chart.getId()));
                    }
                }
            }
        }
    }

    // Error texts

    public static String getGeneralErrorText(Context context) {
        return context.getString(R.string.error_handler_general_error);
    }

    /**
     * The text shown for a failed request: a known code gets its own text, otherwise the server's
     * description or summary, otherwise the general error.
     */
    public static String getErrorText(Context context, ErrorResponse errorResponse) {
        return resolveErrorText(context, errorResponse, R.string.error_handler_general_network_error);
    }

    /**
     * As getErrorText, but a missing connection is reported as the need for mobile data (the
     * login and number checks go through the operator network).
     */
    public static String getErrorMessage(Context context, ErrorResponse errorResponse) {
        return resolveErrorText(context, errorResponse, R.string.error_handler_mobile_network);
    }

    public static String getMobileErrorMessage(Context context, ErrorResponse errorResponse) {
        return resolveErrorText(context, errorResponse, R.string.error_handler_mobile_network);
    }

    /**
     * The checks run in this order. A null response gives the general text. The four known codes
     * map to their own texts, with noConnectionText chosen by the caller. After that come the
     * server's description, then its summary, then the general text. Example: RESOURCE_FORBIDDEN
     * with a description still gives the forbidden text.
     */
    private static String resolveErrorText(Context context, ErrorResponse errorResponse, int noConnectionText) {
        if (errorResponse == null) {
            return getGeneralErrorText(context);
        }
        ErrorCode code = errorResponse.getCode();
        if (code == ErrorCode.NO_CONNECTION_ERROR) {
            return context.getString(noConnectionText);
        } else if (code == ErrorCode.RESOURCE_FORBIDDEN) {
            return context.getString(R.string.error_handler_resource_forbidden);
        } else if (code == ErrorCode.CIRCLE_NOT_SUPPORTED) {
            return context.getString(R.string.error_handler_circle_not_supported);
        } else if (code == ErrorCode.OPERATOR_NOT_SUPPORTED || code == ErrorCode.operator_not_supported) {
            return context.getString(R.string.error_operator_not_supported);
        }
        if (!TextUtils.isEmpty(errorResponse.getDescription())) {
            return errorResponse.getDescription();
        }
        if (!TextUtils.isEmpty(errorResponse.getSummary())) {
            return errorResponse.getSummary();
        }
        return getGeneralErrorText(context);
    }

    // Snack bars, toasts, keyboard and fonts

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // A null view or a missing service does nothing. Otherwise the keyboard is hidden for the
        // window the view is attached to.
        if (imm != null && view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows message on snackBar, creating it in layout when there is none. A message of the same
     * type as the one shown is added on a new line unless it is already there; a message of
     * another type replaces it.
     */
    public static AppSnackBar updateSnackBar(Activity activity, AppSnackBar snackBar, View layout,
                                             AppSnackBar.Type type, String message) {
        if (snackBar == null) {
            snackBar = new AppSnackBar(activity, layout, type, message);
        } else {
            // Reads the text now on the bar, which may already hold several joined messages.
            String current = snackBar.getText().toString();
            if (snackBar.getType() == type && snackBar.isShown() && !TextUtils.isEmpty(current)
                    && message != null) {
                // Example: a shown error bar with "A" and a new error "B" becomes "A\nB", while
                // "A" again leaves it unchanged. A null message goes to the else branch and
                // replaces the text.
                snackBar.message = current.contains(message) ? current : current + "\n" + message;
            } else {
                snackBar.message = message;
            }
            snackBar.type = type;
            // The old action is cleared so a reused bar does not keep a button for an earlier
            // message.
            snackBar.actionText = null;
            snackBar.actionListener = null;
            snackBar.refresh();
        }
        // show is skipped for a bar that is already up.
        if (!snackBar.isShown()) {
            snackBar.show();
        }
        return snackBar;
    }

    public static AppSnackBar showSnackBar(Activity activity, View layout, AppSnackBar.Type type, String text,
                                           String actionText, AppSnackBar.SnackBarAction action) {
        return new AppSnackBar(activity, layout, type, text, actionText, action);
    }

    /**
     * The bar shown to a user whose status blocks setting tunes. It stays until dismissed and,
     * with an action, offers the recharge link.
     */
    public static AppSnackBar showRechargeSnackBar(Activity activity, View layout, AppSnackBar.SnackBarAction action) {
        // Texts are looked up by resource name, and a name missing from the build gives null. No
        // action text is set when action is null.
        AppSnackBar snackBar = new AppSnackBar(activity, layout, AppSnackBar.Type.CUSTOM,
                getStringByName(activity, "recharge_snack_bar_message"),
                action != null ? getStringByName(activity, "recharge_snack_bar_action") : null, action);
        snackBar.duration = null;
        return snackBar;
    }

    private static String getStringByName(Context context, String name) {
        // getIdentifier returns 0 for an unknown name, which is turned into null.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : null;
    }

    /**
     * Sets a font from assets/fonts. A font that cannot be read leaves the view as it is.
     */
    public static void applyFont(Context context, TextView view, String fontName) {
        Typeface typeface = getTypeface(context, fontName);
        if (typeface != null && view != null) {
            view.setTypeface(typeface);
        }
    }

    public static void applyFont(Context context, TextInputLayout view, String fontName) {
        Typeface typeface = getTypeface(context, fontName);
        if (typeface != null && view != null) {
            view.setTypeface(typeface);
        }
    }

    public static void applyBoldFont(Context context, TextView view) {
        applyFont(context, view, "Roboto-Bold.ttf");
    }

    private static Typeface getTypeface(Context context, String fontName) {
        // The whole lookup and load run under the lock, so two threads asking for the same font
        // load it once.
        synchronized (typefaces) {
            if (!typefaces.containsKey(fontName)) {
                Typeface typeface = null;
                try {
                    // Reads assets/fonts/<fontName>. A missing asset throws RuntimeException,
                    // which is caught, and null is cached.
                    typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + fontName);
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
                typefaces.put(fontName, typeface);
            }
            return typefaces.get(fontName);
        }
    }

    /**
     * Caps the field at maxLength characters and drops the given characters (by code).
     */
    public static void applyInputFilters(EditText editText, int maxLength, final int[] blockedChars) {
        // Returning null keeps the typed text as is. A builder is made only at the first blocked
        // character, copying what came before it. Example: blocked {'#'} and input "ab#c" give
        // "ab" at the '#', then "c" is appended, for "abc". The rebuilt text is a plain string, so
        // spans from the source are not kept.
        InputFilter blocked = (source, start, end, dest, dstart, dend) -> {
            StringBuilder kept = null;
            for (int i = start; i < end; i++) {
                char c = source.charAt(i);
                boolean drop = false;
                for (int b : blockedChars) {
                    if (c == b) {
                        drop = true;
                        break;
                    }
                }
                if (drop && kept == null) {
                    kept = new StringBuilder(source.subSequence(start, i));
                } else if (!drop && kept != null) {
                    kept.append(c);
                }
            }
            return kept;
        };
        // setFilters replaces any filters set before, including a maximum length from the layout.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength), blocked});
    }

    public static int dpToPx(int dp, Context context) {
        // Uses the context's density and truncates; no value is cached.
        return (int) (dp * context.getResources().getDisplayMetrics().density);
    }

    public static Drawable getDrawableCompat(int resId, Context context) {
        return ContextCompat.getDrawable(context, resId);
    }

    /**
     * Puts drawable resId on the left (1), right (2), top (3) or bottom (4) of textView, tinted
     * with color unless color is 0.
     */
    public static void setCompoundDrawable(Context context, TextView textView, int resId, int color, int position) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        if (drawable != null && color != 0) {
            // mutate gives this drawable its own state, so the tint does not spread to other users
            // of the same resource.
            drawable = drawable.mutate();
            drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        }
        // Placement is relative: position 1 is the start side, which is left in left-to-right
        // layouts and right in right-to-left ones. Any position other than 1 to 4 clears all four
        // drawables.
        textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                position == 1 ? drawable : null,
                position == 3 ? drawable : null,
                position == 2 ? drawable : null,
                position == 4 ? drawable : null);
    }

    /**
     * Grid columns for the screen width: one per 120 dp, at least two.
     */
    public static int getColumnCount(Activity activity) {
        // Example: 1080 px at density 2.625 is 411 dp, giving 3 columns. A 200 dp width gives 1,
        // which is raised to 2.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int widthDp = (int) (metrics.widthPixels / metrics.density);
        return Math.max(2, widthDp / 120);
    }

    public static void sendVisibilityBroadcast(Context context, String action, boolean visible) {
        Intent intent = new Intent(action);
        intent.putExtra("key:data-visibility-change", visible);
        // LocalBroadcastManager delivers only inside this process, to receivers registered for
        // action.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public static void logMessage(String message) {
        Log.d(tag, message);
    }

    public static <T> List<T> takeFirst(List<T> list, int count) {
        List<T> result = new ArrayList<>();
        if (list != null) {
            // count is capped at the list size, so a larger count copies the whole list; a
            // negative count makes subList throw. The result is a new list, so changing it leaves
            // list alone.
            result.addAll(list.subList(0, Math.min(count, list.size())));
        }
        return result;
    }

    // Images

    public static void loadAlbumArt(ImageView imageView, String url, int size) {
        // size is in dp and becomes pixels before it goes into the URL's width parameter.
        Glide.with(imageView)
                .load(resizeImageUrl(url, dpToPx(size)))
                .placeholder(R.drawable.default_album_art)
                .error(R.drawable.default_album_art)
                .centerCrop()
                .into(imageView);
    }

    /**
     * Shows the whole image, scaled to fit; circle crops it to a circle.
     */
    public static void loadImageNoCrop(ImageView imageView, String url, int placeholder, int error, int size, boolean circle) {
        RequestBuilder<Drawable> request = Glide.with(imageView)
                .load(resizeImageUrl(url, dpToPx(size)))
                .placeholder(placeholder)
                .error(error)
                .fitCenter();
        if (circle) {
            request = request.transform(new CircleCrop());
        }
        request.into(imageView);
    }

    /**
     * Fills the view, cropping the image; circle crops it to a circle.
     */
    public static void loadImageWithFlags(ImageView imageView, String url, int placeholder, int error, int size, boolean circle) {
        // Unlike loadImageNoCrop, this passes size into the URL as given, so callers pass pixels
        // here.
        RequestBuilder<Drawable> request = Glide.with(imageView)
                .load(resizeImageUrl(url, size))
                .placeholder(placeholder)
                .error(error);
        // CenterCrop runs before CircleCrop, so the circle is cut from a square that fills the
        // view.
        request = circle ? request.transform(new CenterCrop(), new CircleCrop()) : request.centerCrop();
        request.into(imageView);
    }

    /**
     * For local images such as contact photos: no size in the URL.
     */
    public static void loadImageSimple(ImageView imageView, String uri, int placeholder, int error, boolean circle) {
        RequestBuilder<Drawable> request = Glide.with(imageView)
                .load(uri)
                .placeholder(placeholder)
                .error(error);
        if (circle) {
            request = request.transform(new CircleCrop());
        }
        request.into(imageView);
    }

    public static void loadImageWithCrop(ImageView imageView, String url, int width, boolean circle) {
        // width is put into the URL as given, and no placeholder or error image is set.
        RequestBuilder<Drawable> request = Glide.with(imageView).load(resizeImageUrl(url, width));
        request = circle ? request.transform(new CenterCrop(), new CircleCrop()) : request.centerCrop();
        request.into(imageView);
    }

    public static void loadImageWithListener(ImageView imageView, String url, int size, final BitmapListener listener) {
        // The listener is called only on success; a failed load calls nothing.
        Glide.with(imageView)
                .asBitmap()
                .load(resizeImageUrl(url, dpToPx(size)))
                .into(new CustomTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        listener.onBitmapLoaded(resource);
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }

    public static void loadDrawableInto(ImageView imageView, int resId) {
        Glide.with(imageView).load(resId).into(imageView);
    }

    /**
     * Loads the image on the calling thread, which must not be the main thread.
     *
     * @return the image, or null when it cannot be loaded.
     */
    public static Bitmap loadBitmap(Context context, String url) {
        try {
            // submit().get() blocks until Glide finishes, which is why the main thread must not
            // call this. Any failure, including interruption, returns null.
            return Glide.with(context).asBitmap().load(url).submit().get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows bitmap in imageView and, blurred by radius (0 for none), in blurredView.
     */
    public static void setBlurredImage(ImageView imageView, ImageView blurredView, Bitmap bitmap, float radius) {
        // A null bitmap leaves both views unchanged.
        if (bitmap == null) {
            return;
        }
        imageView.setImageBitmap(bitmap);
        if (blurredView != null) {
            blurredView.setImageBitmap(radius > 0 ? blur(bitmap, radius) : bitmap);
        }
    }

    /**
     * Blurs by scaling down by radius and back up with filtering.
     */
    private static Bitmap blur(Bitmap bitmap, float radius) {
        // Example: 400×300 with radius 9 scales down to 40×30 and back up to 400×300, and the
        // filtering smears the detail. Each side of the small bitmap is at least 1 px.
        int width = Math.max(1, (int) (bitmap.getWidth() / (radius + 1)));
        int height = Math.max(1, (int) (bitmap.getHeight() / (radius + 1)));
        Bitmap small = Bitmap.createScaledBitmap(bitmap, width, height, true);
        return Bitmap.createScaledBitmap(small, bitmap.getWidth(), bitmap.getHeight(), true);
    }

    /**
     * Shows text in textView, or hides layout when there is no text.
     */
    public static void showBannerText(ViewGroup layout, TextView textView, String text) {
        if (TextUtils.isEmpty(text)) {
            layout.setVisibility(View.GONE);
        } else {
            textView.setText(text);
            layout.setVisibility(View.VISIBLE);
        }
    }

    // Permissions and contacts

    public static boolean hasPermissions(Context context, String[] permissions) {
        // A null context or permissions array gives false. An empty array gives true, as no
        // permission is missing.
        if (context == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return true when every result is PERMISSION_GRANTED (0); an empty result, from a cancelled
     * request, is not a grant.
     */
    public static boolean allZero(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Keeps the digits and drops leading zeros, so "+971 50-123 4567" and "0501234567" both end in
     * "501234567".
     */
    public static String trimPhoneNumber(String number) {
        if (number == null) {
            return null;
        }
        // Keeps only the digits, then skips leading zeros but stops before the last character, so
        // "000" gives "0" and "" gives "".
        String digits = number.replaceAll("[^0-9]", "");
        int start = 0;
        while (start < digits.length() - 1 && digits.charAt(start) == '0') {
            start++;
        }
        return digits.substring(start);
    }

    /**
     * Returns the cached list when there is one.
     */
    public static ArrayList getContactList(Context context) {
        return getContacts(context, true);
    }

    /**
     * Phone book entries with a number, one per contact and number, sorted by name. The list is
     * cached; useCache returns the cached list when there is one.
     */
    public static ArrayList<ContactModelDTO> getContacts(Context context, boolean useCache) {
        if (useCache && cachedContacts != null) {
            return new ArrayList<>(cachedContacts);
        }
        // Without contacts permission the result is null, while a failed query gives an empty
        // list, so callers can tell the two cases apart.
        if (!hasPermissions(context, new String[]{Manifest.permission.READ_CONTACTS})) {
            return null;
        }
        ArrayList<ContactModelDTO> contacts = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                        ContactsContract.CommonDataKinds.Phone.NUMBER,
                        ContactsContract.CommonDataKinds.Phone.PHOTO_URI},
                null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
        if (cursor == null) {
            return contacts;
        }
        try {
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                String number = cursor.getString(2);
                if (TextUtils.isEmpty(number)) {
                    continue;
                }
                // Spaces, parentheses and hyphens are removed, and '+' is kept. Because the seen
                // key uses the cleaned number, a contact that lists one number twice, such as "050
                // 123" and "050-123", appears once.
                number = number.replaceAll("[\\s()-]", "");
                if (!seen.add(id + "|" + number)) {
                    continue;
                }
                ContactModelDTO contact = new ContactModelDTO();
                contact.setId(id);
                contact.setName(cursor.getString(1));
                contact.setMobileNumber(number);
                contact.setPhotoURI(cursor.getString(3));
                contacts.add(contact);
            }
        } finally {
            cursor.close();
        }
        // The cache is replaced only after a full read, and the caller gets its own list.
        cachedContacts = new ArrayList<>(contacts);
        return contacts;
    }

    /**
     * Records that the copy widget was shown today for a call with number, so it is not offered
     * again today for that number, nor again in the time slot that holds now.
     */
    public static void recordCallContact(Context context, String number) {
        if (TextUtils.isEmpty(number)) {
            return;
        }
        // Only the last ten characters are kept: "+12345678901" becomes "2345678901".
        if (number.length() > 10) {
            number = number.substring(number.length() - 10);
        }
        SQLiteDatabase database = DbHelper.getInstance(context).getWritableDatabase();
        // Deleting before the insert keeps one row per number, holding the latest time.
        database.delete("DIGITAL_STAR_COPY_CALL_CONTACTS", "contact_number = ?", new String[]{number});
        ContentValues values = new ContentValues();
        values.put("contact_number", number);
        values.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        values.put("_shown", 1);
        database.insert("DIGITAL_STAR_COPY_CALL_CONTACTS", null, values);
        // Slots are stored as RbtConnector.syncTallaVelSlots writes them (slot_lower_time holds the end).
        Calendar now = Calendar.getInstance();
        // The time as an HHMM number: 14:35 gives 1435.
        long time = now.get(Calendar.HOUR_OF_DAY) * 100 + now.get(Calendar.MINUTE);
        // Both counters go up for every slot that holds now. Example: a slot stored with
        // slot_lower_time 1500 and slot_upper_time 1400 matches 1435, since 1500 >= 1435 and 1400
        // <= 1435.
        database.execSQL("UPDATE DIGITAL_STAR_COPY_TIME_SLOT SET in_call_count = in_call_count + 1, out_call_count = out_call_count + 1"
                + " WHERE slot_lower_time >= ? AND slot_upper_time <= ?", new Object[]{time, time});
    }

    // Play rules. A rule with no calling party, or party id "0", plays for all callers.

    private static String callingPartyId(PlayRuleDTO rule) {
        if (rule == null || rule.getCallingparty() == null) {
            return null;
        }
        String id = rule.getCallingparty().getId();
        return TextUtils.isEmpty(id) || id.equals("0") ? null : id;
    }

    /**
     * Rules that play for all callers are skipped and duplicate ids are kept, so the counts built
     * on this are of specific caller entries.
     */
    public static List<String> getCallingPartyIds(List<PlayRuleDTO> rules) {
        List<String> ids = new ArrayList<>();
        if (rules != null) {
            for (PlayRuleDTO rule : rules) {
                String id = callingPartyId(rule);
                if (id != null) {
                    ids.add(id);
                }
            }
        }
        return ids;
    }

    public static boolean hasCallingParty(List<PlayRuleDTO> rules) {
        return countCallingParties(rules) > 0;
    }

    public static int countCallingParties(List<PlayRuleDTO> rules) {
        return getCallingPartyIds(rules).size();
    }

    /**
     * True when a rule already plays for number. Numbers are compared after trimPhoneNumber and
     * match when one ends with the other, so a local and an international form of one number
     * match.
     */
    public static boolean containsCallingParty(List<PlayRuleDTO> rules, String number) {
        // Example: "0501234567" trims to "501234567" and a rule id "+971501234567" trims to
        // "971501234567", which ends with it, so the result is true. The shorter number decides,
        // so a short target matches any id that ends in its digits.
        String target = trimPhoneNumber(number);
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        for (String id : getCallingPartyIds(rules)) {
            String party = trimPhoneNumber(id);
            if (!TextUtils.isEmpty(party) && (party.endsWith(target) || target.endsWith(party))) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasCallingPartyNumber(List<PlayRuleDTO> rules, String number) {
        return containsCallingParty(rules, number);
    }

    /**
     * Entries of the already-set callers that were switched off (false).
     */
    public static Map<String, Boolean> getDisabledEntries(Map<String, Boolean> alreadySet) {
        // A null value is not TRUE, so it counts as switched off.
        Map<String, Boolean> disabled = new HashMap<>();
        if (alreadySet != null) {
            for (Map.Entry<String, Boolean> entry : alreadySet.entrySet()) {
                if (!Boolean.TRUE.equals(entry.getValue())) {
                    disabled.put(entry.getKey(), entry.getValue());
                }
            }
        }
        return disabled;
    }

    public static boolean hasDisabledEntry(Map<String, Boolean> alreadySet) {
        return getDisabledEntries(alreadySet).size() > 0;
    }

    /**
     * Callers the tune will play for: the already-set callers still switched on (every calling
     * party of rules when they were not listed yet) plus the newly picked contacts.
     */
    public static int countRecords(List<PlayRuleDTO> rules, Map<String, ContactModelDTO> picked,
                                   Map<String, Boolean> alreadySet) {
        // Example: alreadySet {a: true, b: false} with two picked contacts gives 3. With
        // alreadySet null, rules naming three callers and one picked contact, the result is 4.
        // Picked contacts are added without checking whether they are already set.
        int count;
        if (alreadySet == null) {
            count = countCallingParties(rules);
        } else {
            count = 0;
            for (Boolean enabled : alreadySet.values()) {
                if (Boolean.TRUE.equals(enabled)) {
                    count++;
                }
            }
        }
        return count + (picked != null ? picked.size() : 0);
    }

    // Sheets and fragments for setting a tune

    public static CallerTuneSheet newPlayRuleFragment(String callerSource, RingBackToneDTO tone) {
        // Opens the caller sheet without a service id or referrer.
        return CallerTuneSheet.newInstance(callerSource, tone, null, null);
    }

    public static CallerTuneSheet createCallerTuneSheet(String callerSource, RingBackToneDTO tone) {
        return newPlayRuleFragment(callerSource, tone);
    }

    public static CallerTuneSheet newPlayRuleFragmentWithReferrer(String callerSource, RingBackToneDTO tone, String serviceId,
                                                                  ServerSyncRequestDto.UTMReferrerDTO referrer) {
        return CallerTuneSheet.newInstance(callerSource, tone, serviceId, referrer);
    }

    /**
     * Builds the arguments shared by the sheets below: the caller source string and the tune,
     * stored as Serializable.
     */
    private static Bundle sheetArguments(String callerSource, RingBackToneDTO tone) {
        Bundle arguments = new Bundle();
        arguments.putString("key:intent-caller-source", callerSource);
        arguments.putSerializable("key:data-item", tone);
        return arguments;
    }

    public static SetNameTuneSheet newRingbackFragment(String callerSource, RingBackToneDTO tone) {
        SetNameTuneSheet sheet = new SetNameTuneSheet();
        sheet.setArguments(sheetArguments(callerSource, tone));
        return sheet;
    }

    public static SetNameTuneSheet createNameTuneSheet(String callerSource, RingBackToneDTO tone) {
        return newRingbackFragment(callerSource, tone);
    }

    /**
     * Adds the auto-set flag to the shared arguments.
     */
    public static SetProfileTuneSheet newSetFragment(String callerSource, RingBackToneDTO tone, boolean autoSet) {
        SetProfileTuneSheet sheet = new SetProfileTuneSheet();
        Bundle arguments = sheetArguments(callerSource, tone);
        arguments.putBoolean("key:auto-set", autoSet);
        sheet.setArguments(arguments);
        return sheet;
    }

    public static SetProfileTuneSheet newManualSetFragment(String callerSource, RingBackToneDTO tone) {
        return newSetFragment(callerSource, tone, false);
    }

    public static SetProfileTuneSheet createProfileTuneSheet(String callerSource, RingBackToneDTO tone) {
        return newSetFragment(callerSource, tone, false);
    }

    public static SetCallerTuneBottomSheet newCallerFragment(String callerSource, RingBackToneDTO tone) {
        SetCallerTuneBottomSheet sheet = new SetCallerTuneBottomSheet();
        sheet.setArguments(sheetArguments(callerSource, tone));
        return sheet;
    }

    public static SetCallerTuneBottomSheet createSetCallerTuneSheet(String callerSource, RingBackToneDTO tone) {
        return newCallerFragment(callerSource, tone);
    }

    /**
     * A sheet for a system shuffle (a RingBackToneDTO or ChartItemDTO), which cannot be edited.
     */
    public static SetShuffleSheet newAlertDialog(String callerSource, Object shuffle) {
        return SetShuffleSheet.newInstance(callerSource, shuffle, true, false);
    }

    public static SetShuffleSheet createShuffleSheet(String callerSource, ChartItemDTO shuffle) {
        return newAlertDialog(callerSource, shuffle);
    }

    // Languages, analytics names and durations

    /**
     * The language's name in that language, for example "हिन्दी" for "hi".
     */
    public static String getLanguageName(Context context, String languageCode) {
        if (TextUtils.isEmpty(languageCode)) {
            return languageCode;
        }
        // Gives the locale's own name for the language, with its first character upper-cased in
        // that locale: "fr" gives "français", then "Français". An empty name falls back to the
        // code.
        Locale locale = new Locale(languageCode);
        String name = locale.getDisplayLanguage(locale);
        return TextUtils.isEmpty(name) ? languageCode : name.substring(0, 1).toUpperCase(locale) + name.substring(1);
    }

    /**
     * The "continue in %s" button text in the language itself (string app_language_button_<code>,
     * or the English one).
     */
    public static String getLanguageButtonText(Context context, String languageCode) {
        String text = getStringByName(context, "app_language_button_" + languageCode);
        if (text == null) {
            text = getStringByName(context, "app_language_button_en");
        }
        // "%s" is the last fallback, so formatting it with the language name still produces that
        // name.
        return text != null ? text : "%s";
    }

    /**
     * Resource ids of the card titles that translateCardTitle can map; their texts in the app
     * language are compared with the title.
     */
    private static final int[] cardTitles = {R.string.card_title_daily_playlist, R.string.card_title_free_tunes,
            R.string.card_title_music_shuffles, R.string.card_title_name_tunes, R.string.card_title_preview_recommendation,
            R.string.card_title_profile_tunes, R.string.card_title_recommendations};

    /**
     * The English title for a card title shown in the app language, so analytics get one name per
     * card. Other titles are returned as they are.
     */
    public static String translateCardTitle(String title) {
        // Returns title unchanged when it is null or there is no application instance.
        Context context = BaselineApplication.instance;
        if (title == null || context == null) {
            return title;
        }
        // The configuration is copied before being set to English, so the app's own resources keep
        // their locale. The English context is built again on every call.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(Locale.ENGLISH);
        Context english = context.createConfigurationContext(configuration);
        for (int id : cardTitles) {
            // Case is ignored, and the first matching card wins.
            if (title.equalsIgnoreCase(context.getString(id))) {
                return english.getString(id);
            }
        }
        return title;
    }

    /**
     * The analytics name of a content type: stations are "rbtstation", others their type in lower
     * case.
     */
    public static String toSourceName(String type) {
        if (type == null) {
            return null;
        }
        // Example: a type equal to the ringback station value, in any case, gives the rbtstation
        // value, and "Album" gives "album".
        if (EMode.RINGBACK_STATION.value().equalsIgnoreCase(type)) {
            return EMode.RBTSTATION.value();
        }
        return type.toLowerCase(Locale.ENGLISH);
    }

    /**
     * The analytics sub type: the sub type's value, or the content type's name when there is none.
     */
    public static String getEModeSource(String type, EModeSubType subType) {
        return subType != null ? subType.value() : toSourceName(type);
    }

    /**
     * A period unit for display: "D", "W", "M" and "Y" become day, week, month and year; other units
     * are lower-cased.
     */
    public static String normalizeDuration(String unit) {
        if (unit == null) {
            return "";
        }
        // Example: " d " gives "day", "Half_Year" gives "half year", and an empty string gives "".
        switch (unit.trim().toUpperCase(Locale.ENGLISH)) {
            case "D":
                return "day";
            case "W":
                return "week";
            case "M":
                return "month";
            case "Y":
                return "year";
            default:
                return unit.trim().toLowerCase(Locale.ENGLISH).replace('_', ' ');
        }
    }

    // App, account and SDK set up

    public static void openPlayStore(Activity activity) {
        String packageName = activity.getPackageName();
        try {
            // The market scheme opens the store app; without one, the web page is opened instead.
            // If nothing handles the web page either, its ActivityNotFoundException reaches the
            // caller.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
    }

    /**
     * The contacts sync account is named after the app.
     */
    public static String getAccountName(Context context) {
        // Uses the app's label from its manifest, in the current language.
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    /**
     * The key that signs track URLs: the app's local secret from the build configuration.
     */
    public static byte[] getSigningKey(Context context) {
        String secret = ServerConfig.appLocalEncryptionSecret;
        return secret != null ? secret.getBytes(StandardCharsets.UTF_8) : new byte[0];
    }

    /**
     * Starts Firebase; its automatic data collection follows analyticsEnabled. Without Firebase
     * options in the build there is nothing to start.
     */
    public static void initFirebase(Application application, boolean analyticsEnabled) {
        FirebaseApp firebaseApp = FirebaseApp.initializeApp(application);
        if (firebaseApp != null) {
            firebaseApp.setDataCollectionDefaultEnabled(analyticsEnabled);
        }
    }

    /**
     * Starts push; the device is subscribed only when the user opted in and kept notifications on.
     */
    public static void initOneSignal(Application application, boolean optedIn) {
        OneSignal.startInit(application)
                .setNotificationOpenedHandler(new NotificationOpenedHandler())
                .init();
        // The device is subscribed only when both the caller's opt-in and the stored notification
        // setting are true.
        OneSignal.setSubscription(optedIn && AppPreferences.getInstance().isNotificationEnabled());
    }

    /**
     * Starts the analytics and push services for an opted-in user.
     */
    public static void initServices(Context context) {
        // The application context is the Application object, which both SDK starters take.
        Application application = (Application) context.getApplicationContext();
        initFirebase(application, AppFeatureConfig.isFirebaseAnalyticsEnabled());
        initOneSignal(application, true);
    }

    /**
     * Applies the push choice to OneSignal and sends the updated profile to analytics, off the
     * main thread.
     */
    public static void refreshAsync(Context context, final boolean pushEnabled) {
        // Each call starts its own thread, so two quick calls may reach OneSignal in either order.
        new Thread(() -> {
            OneSignal.setSubscription(pushEnabled);
            DefaultAnalyticsTracker.getInstance().onDone();
        }).start();
    }
}
