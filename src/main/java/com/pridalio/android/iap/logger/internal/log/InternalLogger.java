/*
 * Forwards each LogData to IapLogCollector.collect as a fresh map from toMap, under the project
 * key fixed at construction.
 */
package com.pridalio.android.iap.logger.internal.log;

import android.content.Context;

import com.pridalio.android.iap.logger.standin.IapLogCollector;

/**
 * Hands log records to the IAP log collector.
 */
final class InternalLogger {
    private final String mProjectKey;

    InternalLogger(Context context, String projectKey) {
        mProjectKey = projectKey;
    }

    void log(LogData logData) {
        IapLogCollector.collect(mProjectKey, logData.toMap());
    }
}
