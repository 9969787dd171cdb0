package com.pridalio.android.iap.logger.internal.log;

import com.pridalio.android.iap.logger.LogObject;

import java.util.Map;

/**
 * Sends a log record with extra data.
 */
public interface Logger {
    void log(LogObject logObject, Map<? extends String, ?> collectionData);
}
