package com.pridalio.android.iap.logger;

import android.content.Context;

/**
 * Log manager of the IAP service; keeps the application context the IAP logs are made with.
 */
public final class IapServiceLogger {
    private static Context sContext;

    private IapServiceLogger() {
    }

    public static synchronized void initialize(Context context) {
        sContext = context.getApplicationContext();
    }
}
