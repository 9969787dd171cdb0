package com.milevo.mobill.api.internal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Opens the local store of the in-app purchase core once per process.
 */
public final class RepositoryMaster {
    private static final String PREFERENCES_NAME = "com.milevo.mobill.iap";

    private static SharedPreferences sPreferences;

    private RepositoryMaster() {
    }

    public static synchronized void open(Context context) {
        if (sPreferences == null) {
            sPreferences = context.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
        }
    }
}
