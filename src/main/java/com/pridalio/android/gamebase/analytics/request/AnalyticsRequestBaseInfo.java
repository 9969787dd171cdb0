package com.pridalio.android.gamebase.analytics.request;

/**
 * Values shared by every analytics request: the app from the configuration, and the logged-in
 * user set by the auth token listener (null while logged out).
 */
public class AnalyticsRequestBaseInfo {
    private final String appId;
    private final String appVersion;
    private final String serverApiVersion;
    private volatile String userId;
    private volatile String idpCode;

    public AnalyticsRequestBaseInfo(String appId, String appVersion, String serverApiVersion) {
        this.appId = appId;
        this.appVersion = appVersion;
        this.serverApiVersion = serverApiVersion;
    }

    public String getAppId() {
        return appId;
    }

    public String getClientVersion() {
        return appVersion;
    }

    public String getServerApiVersion() {
        return serverApiVersion;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIdpCode() {
        return idpCode;
    }

    public void setIdpCode(String idpCode) {
        this.idpCode = idpCode;
    }
}
