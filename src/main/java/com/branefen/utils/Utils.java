/*
 * Holds static helpers used by the SDK's other classes. Resources are looked up by name through
 * getIdentifier, and preferences live in one private file. generateParams fills a request with the
 * fields every call carries, then signs it with getSign, so the sign covers everything the server
 * receives.
 */
package com.branefen.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.widget.Toast;

import com.branefen.http.HttpParams;
import com.branefen.lib.GamePlatform;
import com.platform.main.sdk.base.DeviceUuidFactory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import newsdk.base.GameConfigObject;
import newsdk.base.PlatformUtil;

/**
 * Static helpers: resources by name, preferences, signed request params, dates and toasts.
 */
public class Utils {

    private static final String SP_NAME = "gamesdk";

    public static int findResID(Context context, String name, String type) {
        // getIdentifier returns 0 when the package has no resource of that name and type.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int findLayoutID(Context context, String name) {
        return findResID(context, name, "layout");
    }

    public static int findID(Context context, String name) {
        return findResID(context, name, "id");
    }

    public static int findStringID(Context context, String name) {
        return findResID(context, name, "string");
    }

    /**
     * Reads the string through the context that initSDK stored.
     */
    public static String getString(int id) {
        return GamePlatform.getInstance().getContext().getString(id);
    }

    private static SharedPreferences sp(Context context) {
        // All keys share one preferences file, private to the app.
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getSp(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static String getSp(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void saveSp(Context context, String key, boolean value) {
        // apply changes the in-memory values at once and writes them to disk in the background.
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static void saveSp(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    /**
     * Adds the common fields (appid, mediaid, channel, os, uuid, language, time) to params, then
     * the sign over all of them.
     */
    public static HttpParams generateParams(HttpParams params, Context context) {
        GamePlatform platform = GamePlatform.getInstance();
        // The common fields go in first and the sign is computed last, so it covers the caller's
        // params and all of these fields; a sign already in params is skipped, then overwritten.
        params.put("appid", platform.getAppId());
        params.put("mediaid", platform.getMediaId());
        params.put("channel", platform.getChannel());
        params.put("os", "android");
        params.put("uuid", DeviceUuidFactory.getUUID(context).toString());
        params.put("language", getLanguage(context));
        params.put("time", platform.getServerTime());
        params.put("sign", getSign(params, platform.getAppKey()));
        return params;
    }

    /**
     * md5 (32 lowercase hex chars) of key=value for every param but "sign", sorted by key, with
     * appKey appended. A null value counts as "".
     */
    public static String getSign(Map<String, String> params, String appKey) {
        StringBuilder sb = new StringBuilder();
        // The TreeMap sorts by key, so the order the params were put in does not matter. For {b=2,
        // a=1, sign=x} and appKey K the string is a=1b=2K, with nothing between the pairs.
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(e.getKey())) {
                sb.append(e.getKey()).append('=').append(e.getValue() == null ? "" : e.getValue());
            }
        }
        sb.append(appKey);
        return PlatformUtil.getMD5(sb.toString());
    }

    public static String jointUrl(String url, HttpParams params) {
        Uri.Builder builder = Uri.parse(url).buildUpon();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Uri.Builder percent-encodes the values and adds them in the map's order.
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        return builder.build().toString();
    }

    public static String getLanguage(Context context) {
        // Only the locale's language code, such as "en", without the country.
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * "landscape" or "portrait".
     */
    public static String getOrientation(Context context) {
        // A square or undefined orientation also gives "portrait".
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? "landscape" : "portrait";
    }

    /**
     * The game's "gn" from game_config.json; "" when absent.
     */
    public static String getGn(Context context) {
        String gn = GameConfigObject.getInstance().get("gn");
        return gn == null ? "" : gn;
    }

    public static String getDateStr() {
        // SimpleDateFormat is not thread-safe, so each call makes its own. Locale.US keeps the
        // digits Western whatever the device language, and the device's time zone applies.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    public static String getNowTimeForStr() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static boolean isEmptyOrNull(String s) {
        // Whitespace counts as text: " " is not empty.
        return s == null || s.length() == 0;
    }
}
