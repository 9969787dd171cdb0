/*
 * Static helpers for push handling: reading the app label, checking whether this app's process is
 * in the foreground and whether any display is on, measuring text size in UTF-8 bytes, and
 * supplying the default language. All of them are stateless, and the first four log their result
 * at verbose level.
 */
package com.pridalio.android.gamebase.base.push;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.view.Display;

import com.pridalio.android.gamebase.base.LocaleUtil;
import com.pridalio.android.gamebase.base.log.Logger;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class PushUtil {
    private static final String TAG = "PushUtil";

    /**
     * Returns an empty string when the label cannot be read, so PushBuilder still gets a non-null
     * title.
     */
    public static String getAppName(Context context) {
        Logger.v(TAG, "getAppName()");

        String appName = "";
        try {
            final PackageManager packageManager = context.getPackageManager();
            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            appName = packageManager.getApplicationLabel(applicationInfo).toString();
        } catch (Exception e) {
            Logger.e(TAG, e.toString(), e);
        }

        Logger.v(TAG, "getAppName() returns : " + appName);
        return appName;
    }

    /**
     * True when a running process with this app's process name has foreground importance. Other
     * processes of the app, and visible-only importance, count as background.
     */
    public static boolean isForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcessInfo = activityManager.getRunningAppProcesses();

        ApplicationInfo currentAppInfo = context.getApplicationInfo();
        boolean bForeground = false;
        for (ActivityManager.RunningAppProcessInfo item : runningAppProcessInfo) {
            if (item.processName.equals(currentAppInfo.processName) && (item.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)) {
                Logger.v(TAG, "bForeground = true");
                bForeground = true;
            }
        }

        Logger.v(TAG, "isForeground() returns : " + bForeground);
        return bForeground;
    }

    /**
     * On API 20 and later, any display in a state other than STATE_OFF counts as on, so doze
     * states return true. Older versions ask PowerManager.isScreenOn().
     */
    public static boolean isScreenOn(@NonNull final Context context) {
        boolean result = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);

            for (Display display : dm.getDisplays()) {
                if (display.getState() != Display.STATE_OFF) {
                    result = true;
                    break;
                }
            }

            if (result) {
                Logger.v(TAG, "isScreenOn() returns : STATE_ON || STATE_DOZE || STATE_DOZE_SUSPEND");
            } else {
                Logger.v(TAG, "isScreenOn() returns : STATE_OFF");
            }
        } else {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            result = powerManager.isScreenOn();

            Logger.v(TAG, "isScreenOn() returns : " + result);
        }

        return result;
    }

    /**
     * Returns 0 for null; otherwise the UTF-8 byte count, so "abc" gives 3 and a single Hangul
     * syllable also gives 3.
     */
    public static int getByteOfUTF8Text(String text) {
        int result = 0;

        if (text != null) {
            try {
                byte[] utf8Arr = text.getBytes("UTF-8");
                result = utf8Arr.length;
            } catch (UnsupportedEncodingException e) {
                Logger.e(TAG, e.toString(), e);
            }
        }

        Logger.v(TAG, "getByteOfUTF8Text() returns : " + result);
        return result;
    }

    public static String getDefaultPushLanguageCode() {
        return LocaleUtil.getLanguage();
    }
}
