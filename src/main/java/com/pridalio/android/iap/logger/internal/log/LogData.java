package com.pridalio.android.iap.logger.internal.log;

import com.pridalio.android.iap.logger.LogObject;

import java.util.HashMap;
import java.util.Map;

/**
 * One log record: the log object's fields, the project key and version, and collection data.
 * Later data replaces earlier data under the same key.
 */
public final class LogData {
    private final Map<String, Object> mData = new HashMap<>();

    private LogData() {
    }

    public void setCollectionData(Map<? extends String, ?> collectionData) {
        mData.putAll(collectionData);
    }

    Map<String, Object> toMap() {
        return new HashMap<>(mData);
    }

    public static final class Builder {
        private final LogData mLogData = new LogData();

        public Builder(LogObject logObject) {
            mLogData.mData.putAll(logObject);
        }

        public Builder setProjectKey(String projectKey) {
            mLogData.mData.put("projectKey", projectKey);
            return this;
        }

        public Builder setProjectVersion(String projectVersion) {
            mLogData.mData.put("projectVersion", projectVersion);
            return this;
        }

        public LogData build() {
            return mLogData;
        }
    }
}
