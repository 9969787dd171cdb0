/*
 * Single helper that reads the host app's label through the package manager.
 */
package com.pridalio.android.gamebase.base;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Facts about the host application.
 */
public final class ApplicationUtil {
    private ApplicationUtil() {
    }

    /** The application's label. */
    public static String getApplicationName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = context.getPackageManager().getApplicationLabel(info);
        // Falls back to the package name when the label is null, so the result is a non-empty
        // name.
        return label == null ? info.packageName : label.toString();
    }
}
