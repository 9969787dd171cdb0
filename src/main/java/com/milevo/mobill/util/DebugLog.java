package com.milevo.mobill.util;

import android.util.Log;

/**
 * Log of the in-app purchase core; silent unless debug mode is on.
 */
public final class DebugLog {
    private static final String TAG = "IAP";

    private static volatile boolean sDebugMode = false;

    private DebugLog() {
    }

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void d(String message) {
        if (sDebugMode) {
            Log.d(TAG, message);
        }
    }

    public static void i(String message) {
        if (sDebugMode) {
            Log.i(TAG, message);
        }
    }
}
