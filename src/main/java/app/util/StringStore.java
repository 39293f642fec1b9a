/*
 * Short static helpers that wrap common calls: string building and concatenation, debug logging,
 * single-value SharedPreferences writes, Retrofit building with Gson, and copying ids or a subtype
 * onto a ComboApiAssetDto. Several methods only forward to another one, so the variants give the
 * same result.
 */
package app.util;

import android.content.SharedPreferences;
import android.util.Log;

import com.vallevel.baseline.http.api_action.dtos.ChartItemDTO;
import com.vallevel.baseline.http.api_action.dtos.Subtype;
import com.vallevel.baseline.http.api_action.dtos.udp.UdpAssetDTO;
import com.vallevel.baseline.http.api_action.storeapis.purchase_combo.ComboApiAssetDto;
import com.vallevel.baseline.http.retrofit_io.APIRequestParameters;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Shared string, preference and request helpers. The log methods build their line and write it
 * only when the "StringStore" tag is loggable at DEBUG.
 */
public final class StringStore {

    public static final String TAG = "StringStore";

    /**
     * startBuilder and builderOf forward here, so all three return a new builder that starts with
     * the given text.
     */
    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder startBuilder(String start) {
        return newBuilder(start);
    }

    public static StringBuilder builderOf(String start) {
        return newBuilder(start);
    }

    /**
     * Appends every part in order through StringBuilder.append(Object), so a null part becomes
     * "null". With no parts, the builder is empty.
     */
    public static StringBuilder concatBuilder(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder;
    }

    /**
     * String concatenation turns a null value into "null", so "count=" and null give "count=null".
     */
    public static String concat(String message, Object value) {
        return message + value;
    }

    public static String concat(Object first, Object second, String third) {
        return String.valueOf(first) + second + third;
    }

    /**
     * The line is returned whether or not it was logged, so callers can reuse the text even when
     * DEBUG logging is off for the tag.
     */
    public static String log(String message, Object value) {
        String line = concat(message, value);
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, line);
        }
        return line;
    }

    /**
     * The int is boxed and passes through log like any other value, so 5 with "n=" gives "n=5".
     */
    public static String logInt(String message, int value) {
        return log(message, value);
    }

    public static String logDebug(String message, Object value) {
        return log(message, value);
    }

    /**
     * Each call opens its own editor and uses apply(). The value is visible in memory at once and
     * written to disk in the background, so several puts are separate edits.
     */
    public static void putString(SharedPreferences preferences, String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static void putLong(SharedPreferences preferences, String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static void putBoolean(SharedPreferences preferences, String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static void saveBoolean(SharedPreferences preferences, String key, boolean value) {
        putBoolean(preferences, key, value);
    }

    /**
     * Responses are JSON, so every client gets the Gson converter.
     */
    public static Retrofit build(Retrofit.Builder builder) {
        return builder.addConverterFactory(GsonConverterFactory.create()).build();
    }

    public static Retrofit create(Retrofit.Builder builder) {
        return build(builder);
    }

    /**
     * The chart id is numeric, so it is turned into its decimal string before it becomes the asset
     * id.
     */
    public static void applyChartItem(ChartItemDTO chartItem, ComboApiAssetDto asset) {
        asset.setId(String.valueOf(chartItem.getId()));
    }

    public static void applyUdpAsset(UdpAssetDTO udpAsset, ComboApiAssetDto asset) {
        asset.setId(udpAsset.getId());
    }

    /**
     * A new Subtype is made for each call, so any subtype already on the asset is replaced and not
     * edited.
     */
    public static void applySubType(APIRequestParameters.EModeSubType eModeSubType, ComboApiAssetDto asset) {
        Subtype subtype = new Subtype();
        subtype.setType(eModeSubType);
        asset.setSubType(subtype);
    }
}
