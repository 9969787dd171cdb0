package com.pridalio.android.iap.logger;

/**
 * Settings of a logger: the project key its records are filed under.
 */
public class LoggerConfiguration {
    private final String mProjectKey;

    public LoggerConfiguration(String projectKey) {
        mProjectKey = projectKey;
    }

    public String getProjectKey() {
        return mProjectKey;
    }
}
