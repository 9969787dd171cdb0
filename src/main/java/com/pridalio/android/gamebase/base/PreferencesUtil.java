/*
 * Wraps one SharedPreferences file kept in a static field that initialize sets. Every getter and
 * setter goes through prefs(), which fails fast if initialize has not run. Writes use apply(), so
 * they return immediately and persist asynchronously. Maps are stored as JSON strings through
 * JsonUtil.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;

import java.util.Map;

/**
 * The SDK's SharedPreferences file; initialize must run first.
 */
public final class PreferencesUtil {
    private static SharedPreferences sPreferences;

    private PreferencesUtil() {
    }

    public static void initialize(Context context, String name) {
        // A later call replaces the file used by all methods. The application context keeps the
        // preferences from holding an Activity.
        sPreferences = context.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static SharedPreferences prefs() {
        if (sPreferences == null) {
            throw new IllegalStateException("PreferencesUtil is not initialized.");
        }
        return sPreferences;
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    public static void putString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    public static long getLong(String key, long defValue) {
        return prefs().getLong(key, defValue);
    }

    public static void putLong(String key, long value) {
        prefs().edit().putLong(key, value).apply();
    }

    /**
     * The map stored under key as JSON, or null when none is stored.
     */
    public static Map<String, Object> getMap(String key) throws JSONException {
        String json = prefs().getString(key, null);
        // A stored string that is not a JSON object throws JSONException. Stored ValueObjects come
        // back as plain Maps, not as their class.
        return json == null ? null : JsonUtil.toMap(json);
    }

    /**
     * Stores the map as JSON; null removes the key.
     */
    public static void putMap(String key, Map<String, Object> map) throws JSONException {
        if (map == null) {
            prefs().edit().remove(key).apply();
        } else {
            // If JSON conversion throws, nothing is written and the old value stays.
            prefs().edit().putString(key, JsonUtil.toJSONString(map)).apply();
        }
    }
}
