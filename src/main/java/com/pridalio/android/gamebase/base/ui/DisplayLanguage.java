/*
 * Holds the app's language codes and the UI texts for each language as a process-wide singleton.
 * initialize loads language.json once from assets into a map keyed by lower-cased code, filling
 * each language with the English texts first. getLanguageSet resolves the current display code
 * against that map through findLanguageSet, falling back step by step. The display code starts as
 * the device language and is replaced by the configured code or by setDisplayLanguageCode. Before
 * any successful load, lookups return an empty LanguageSet whose fields are all null.
 */
package com.pridalio.android.gamebase.base.ui;

import android.app.Activity;
import android.content.Context;

import com.google.gson.Gson;
import com.pridalio.android.gamebase.base.LocaleUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * The language codes in use and the UI texts of the display language, read from
 * assets/gamebase/language.json ({"en": {...}, "ko": {...}}; English fills what a language lacks).
 */
public final class DisplayLanguage {
    private static final String TAG = "DisplayLanguage";
    private static final String LANGUAGE_FILE = "gamebase/language.json";
    private static final String DEFAULT_LANGUAGE = "en";

    /** UI texts of one language. */
    public static class LanguageSet {
        /**
         * Field names must match the keys in language.json because Gson fills them by name. Keys
         * in the file without a field are ignored.
         */
        public String common_ok_button;
        public String common_close_button;
        public String common_show_detail_button;
        public String common_error_label;
        public String launching_update_recommended_title;
        public String launching_update_required_title;
        public String launching_update_now_label;
        public String launching_update_later_label;
        public String launching_blocked_user_title;
        public String launching_service_closed_title;
        public String launching_maintenance_title;
        public String ban_title;
        public String ban_user_message;
        public String ban_detailpage_title;
        public String ban_description_label;
        public String ban_user_id_label;
        public String ban_reason_label;
        public String ban_date_label;
        public String ban_permanent_label;
        public String ban_detailpage_cs_guide_message;
        public String ban_cs_label;
        public String android_launching_market_app_not_exist_message;
    }

    private static final DisplayLanguage INSTANCE = new DisplayLanguage();

    /**
     * Written only by loadLanguageSets and read only by findLanguageSet, both synchronized on the
     * instance.
     */
    private final Map<String, LanguageSet> mLanguageSets = new HashMap<>();
    private volatile String mConfigurationLanguageCode;
    private volatile String mDisplayLanguageCode;
    private volatile String mConsoleLanguageCode;
    private volatile String mDeviceLanguageCode;

    private DisplayLanguage() {
        // The device code is taken from the default locale when the class is first loaded, so
        // later locale changes appear only through setDeviceLanguageCode.
        mDeviceLanguageCode = LocaleUtil.getLanguage();
        mDisplayLanguageCode = mDeviceLanguageCode;
    }

    public static DisplayLanguage getInstance() {
        return INSTANCE;
    }

    /**
     * Loads the texts and sets the configured code, which is also the display code until changed.
     */
    public static void initialize(Activity activity, String languageCode) {
        INSTANCE.loadLanguageSets(activity);
        // The configured code is stored even when null or empty, but the display code is replaced
        // only by a non-empty value. Otherwise it keeps the device code or an earlier setting.
        INSTANCE.mConfigurationLanguageCode = languageCode;
        if (languageCode != null && !languageCode.isEmpty()) {
            INSTANCE.mDisplayLanguageCode = languageCode;
        }
    }

    /**
     * Texts of the display language, or English when the language has none.
     */
    public static LanguageSet getLanguageSet() {
        return INSTANCE.findLanguageSet(INSTANCE.mDisplayLanguageCode);
    }

    public String getConfigurationLanguageCode() {
        return mConfigurationLanguageCode;
    }

    public String getDisplayLanguageCode() {
        return mDisplayLanguageCode;
    }

    public void setDisplayLanguageCode(String languageCode) {
        mDisplayLanguageCode = languageCode;
    }

    public String getConsoleLanguageCode() {
        return mConsoleLanguageCode;
    }

    public void setConsoleLanguageCode(String languageCode) {
        mConsoleLanguageCode = languageCode;
    }

    public String getDeviceLanguageCode() {
        return mDeviceLanguageCode;
    }

    public void setDeviceLanguageCode(String languageCode) {
        mDeviceLanguageCode = languageCode;
    }

    private synchronized LanguageSet findLanguageSet(String code) {
        if (code != null) {
            // Codes are lower-cased and '_' becomes '-', so "pt_BR" is looked up as "pt-br" and,
            // if absent, as "pt".
            String key = code.toLowerCase(Locale.ROOT).replace('_', '-');
            LanguageSet set = mLanguageSets.get(key);
            // The index must be above 0 so a code starting with '-' does not look up an empty key.
            if (set == null && key.indexOf('-') > 0) {
                set = mLanguageSets.get(key.substring(0, key.indexOf('-')));
            }
            if (set != null) {
                return set;
            }
        }
        LanguageSet fallback = mLanguageSets.get(DEFAULT_LANGUAGE);
        // A fresh empty set is returned when even English is missing, so callers get null texts
        // instead of a NullPointerException.
        return fallback != null ? fallback : new LanguageSet();
    }

    private synchronized void loadLanguageSets(Context context) {
        // Loading happens once. If the file could not be read, the map stays empty and the next
        // initialize tries again.
        if (!mLanguageSets.isEmpty()) {
            return;
        }
        try {
            JSONObject all = new JSONObject(readAsset(context, LANGUAGE_FILE));
            JSONObject base = all.optJSONObject(DEFAULT_LANGUAGE);
            Gson gson = new Gson();
            Iterator<String> codes = all.keys();
            while (codes.hasNext()) {
                String code = codes.next();
                // Each language starts from a separate copy of the English object, made by
                // reparsing its text, so overriding keys for one language never changes another.
                JSONObject texts = new JSONObject(base != null ? base.toString() : "{}");
                // A top-level value that is not an object throws JSONException, which ends the
                // loop. Languages loaded before it are kept, and the error is logged.
                JSONObject own = all.getJSONObject(code);
                Iterator<String> keys = own.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    texts.put(key, own.get(key));
                }
                // Keys are stored lower-cased to match the lower-casing in findLanguageSet.
                mLanguageSets.put(code.toLowerCase(Locale.ROOT),
                        gson.fromJson(texts.toString(), LanguageSet.class));
            }
        } catch (IOException | JSONException e) {
            Logger.e(TAG, "Cannot read " + LANGUAGE_FILE, e);
        }
    }

    private static String readAsset(Context context, String path) throws IOException {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // Bytes are decoded only after the whole file is read, so a multi-byte UTF-8 character
            // split across two 4096-byte reads still decodes correctly.
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
