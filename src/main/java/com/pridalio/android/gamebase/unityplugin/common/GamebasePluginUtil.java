package com.pridalio.android.gamebase.unityplugin.common;

/**
 * Log tag, error domain and log message helpers shared by the Unity plugins.
 */
public final class GamebasePluginUtil {
    public static String tag = "GamebaseUnityPlugin";

    private GamebasePluginUtil() {
    }

    public static String makeDomain(String className) {
        return "com.pridalio.android.gamebase.unityplugin." + className;
    }

    public static String makePrefix(String className) {
        return "[" + className + "] ";
    }

    public static String makeMessage(String prefix, String message) {
        return prefix + message;
    }
}
