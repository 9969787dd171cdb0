package com.pridalio.android.gamebase.base;

import java.util.Locale;

/**
 * The device's default locale.
 */
public final class LocaleUtil {
    private LocaleUtil() {
    }

    /** ISO 639 language code, e.g. "en". */
    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /** ISO 3166 country code, e.g. "US". */
    public static String getCountry() {
        return Locale.getDefault().getCountry();
    }
}
