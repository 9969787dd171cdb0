/*
 * Static lookups of app and device details, each answered on the spot from the given Context or
 * the default Locale. Nothing is cached, so repeated calls reflect any change in between.
 */
package com.pridalio.android.iap.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * Application and device facts for IAP logs; null when a fact is unavailable.
 */
public final class ApplicationHelper {
    private ApplicationHelper() {
    }

    public static String getLabel(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getSimCountryCode(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return manager == null ? null : manager.getSimCountryIso();
    }

    public static String getLanguageCode() {
        // Returns only the language part of the default locale, for example "en" for English
        // (United States), without the country.
        return Locale.getDefault().getLanguage();
    }
}
