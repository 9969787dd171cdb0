/*
 * Wraps each logging call with app, OS and locale details gathered once at construction, then
 * passes the built LogData to an InternalLogger created with the same project key. The caller's
 * extra data and a map of device fields are both attached to that LogData before it is sent.
 */
package com.pridalio.android.iap.logger.internal.log;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.pridalio.android.iap.logger.LogObject;
import com.pridalio.android.iap.logger.LoggerConfiguration;
import com.pridalio.android.iap.util.ApplicationHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Log client.
 */
public final class DefaultLogger implements Logger {
    private String mProjectVersion;
    private String mApplicationName;
    private String mPackageName;
    private String mCountryCode;
    private String mLanguageCode;

    private final String mOs;
    private final String mOsVersion;

    /** Project key */
    private final String mProjectKey;
    /** Internal service client. */
    private InternalLogger mInternalLogger;

    /**
     * Constructor
     *
     * @param context application context.
     * @param loggerConfiguration logger configuration.
     */
    public DefaultLogger(@NonNull Context context, @NonNull LoggerConfiguration loggerConfiguration) {
        mOs = "ANDROID";
        mOsVersion = Build.VERSION.RELEASE;
        mProjectKey = loggerConfiguration.getProjectKey();
        mProjectVersion = "1.5.3";
        // Values from ApplicationHelper may come back empty, so the checks below replace empty or
        // null values with placeholders and every log carries a value.
        mApplicationName = ApplicationHelper.getLabel(context);
        mPackageName = ApplicationHelper.getPackageName(context);
        mCountryCode = ApplicationHelper.getSimCountryCode(context);
        mLanguageCode = ApplicationHelper.getLanguageCode();
        mInternalLogger = new InternalLogger(context, mProjectKey);

        if (TextUtils.isEmpty(mProjectVersion)) {
            mProjectVersion = "0.0.0";
        }

        if (TextUtils.isEmpty(mApplicationName)) {
            mApplicationName = "unknown";
        }

        if (TextUtils.isEmpty(mPackageName)) {
            mPackageName = "unknown";
        }

        if (TextUtils.isEmpty(mCountryCode)) {
            mCountryCode = "unknown";
        }

        if (TextUtils.isEmpty(mLanguageCode)) {
            mLanguageCode = "unknown";
        }
    }

    /**
     * Log event sender.
     *
     * @param logObject log object.
     * @param collectionData additional logging data. (nullable)
     */
    @Override
    public void log(@NonNull LogObject logObject, @Nullable Map<? extends String, ?> collectionData) {
        // The project key and version go onto the builder, and everything else is attached as
        // collection data.
        LogData logData = new LogData.Builder(logObject)
				.setProjectKey(mProjectKey)
				.setProjectVersion(mProjectVersion)
				.build();

        // A null argument becomes an empty map, so setCollectionData always receives a map.
        if (collectionData == null) {
            collectionData = new HashMap<>();
        }

        Map<String, Object> logExtraData = new HashMap<>();
        logExtraData.put("os", mOs);
        logExtraData.put("osVersion", mOsVersion);
        logExtraData.put("appName", mApplicationName);
        logExtraData.put("appId", mPackageName);
        logExtraData.put("countryCode", mCountryCode);
        logExtraData.put("languageCode", mLanguageCode);
        // Unlike the other fields, the device model is read from Build on every call rather than
        // stored.
        logExtraData.put("deviceModel", Build.MODEL);

        // The caller's map is set first and the device map second on each call, and LogData
        // decides how the two combine.
        logData.setCollectionData(collectionData);
        logData.setCollectionData(logExtraData);
		mInternalLogger.log(logData);
    }
}
