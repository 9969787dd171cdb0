package com.pridalio.android.gamebase.base.log;

import android.util.Log;

/**
 * Logcat output filtered by a minimum android.util.Log priority.
 */
public final class Logger {
    private static volatile int sLogLevel = Log.WARN;
    private static volatile String sMessagePrefix = "";

    private Logger() {
    }

    /**
     * Sets the prefix put before every message written to the given output ("LogCat").
     */
    public static void setMessagePrefix(String output, String prefix) {
        sMessagePrefix = (prefix == null || prefix.isEmpty()) ? "" : "[" + prefix + "] ";
    }

    /**
     * Messages below this android.util.Log priority (2 verbose .. 6 error) are dropped.
     */
    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void v(String tag, String msg) {
        println(Log.VERBOSE, tag, msg);
    }

    public static void d(String tag, String msg) {
        println(Log.DEBUG, tag, msg);
    }

    public static void i(String tag, String msg) {
        println(Log.INFO, tag, msg);
    }

    public static void w(String tag, String msg) {
        println(Log.WARN, tag, msg);
    }

    public static void e(String tag, String msg) {
        println(Log.ERROR, tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        println(Log.ERROR, tag, msg + '\n' + Log.getStackTraceString(tr));
    }

    private static void println(int priority, String tag, String msg) {
        if (priority < sLogLevel) {
            return;
        }
        Log.println(priority, tag == null ? "Gamebase" : tag, sMessagePrefix + msg);
    }
}
