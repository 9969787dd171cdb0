/*
 * Runs checks on arguments and permissions that fail with unchecked exceptions or, for the
 * permission check, optionally only log a warning. Each method is stateless and can be called from
 * any layer before real work starts.
 */
package com.pridalio.android.gamebase.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import com.pridalio.android.gamebase.base.log.Logger;

/**
 * Argument and environment checks that throw unchecked exceptions.
 */
public final class Validate {
    private static final String TAG = "Validate";

    private Validate() {
    }

    public static void notNull(Object arg, String name) {
        if (arg == null) {
            // A null argument gives NullPointerException, while notNullOrEmpty gives
            // IllegalArgumentException, so callers see different types for the two checks.
            throw new NullPointerException("Argument '" + name + "' cannot be null");
        }
    }

    public static void notNullOrEmpty(String arg, String name) {
        if (arg == null || arg.length() == 0) {
            throw new IllegalArgumentException("Argument '" + name + "' cannot be null or empty");
        }
    }

    /**
     * Whether the app holds INTERNET; without it, throws when shouldThrow, else logs and returns false.
     */
    public static boolean hasInternetPermissions(Context context, boolean shouldThrow) {
        // A null context throws whether or not shouldThrow is set.
        notNull(context, "context");
        // checkCallingOrSelfPermission also covers the case where the call arrives through IPC
        // from another process.
        if (context.checkCallingOrSelfPermission(Manifest.permission.INTERNET)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        String message = "No internet permissions granted for the app, please add "
                + "<uses-permission android:name=\"android.permission.INTERNET\" /> to your AndroidManifest.xml.";
        if (shouldThrow) {
            throw new IllegalStateException(message);
        }
        Logger.w(TAG, message);
        return false;
    }
}
