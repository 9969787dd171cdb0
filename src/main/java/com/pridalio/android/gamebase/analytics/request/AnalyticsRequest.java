package com.pridalio.android.gamebase.analytics.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;

/**
 * Base of the user log requests sent to product "presence": userId as parameter, the app, device
 * and user values as payload.
 */
abstract class AnalyticsRequest extends WebSocketRequest {
    private static final String PRODUCT_ID = "presence";
    private static final int RETRY_COUNT = 5;

    AnalyticsRequest(@NonNull String apiId, @NonNull AnalyticsRequestBaseInfo baseInfo,
                     int userLevel, String channelId, String characterId) {
        super(PRODUCT_ID, apiId, baseInfo.getServerApiVersion(), baseInfo.getAppId(), RETRY_COUNT);

        putParameter("userId", baseInfo.getUserId());

        GamebaseSystemInfo systemInfo = GamebaseSystemInfo.getInstance();
        putPayload("appId", baseInfo.getAppId());
        putPayload("clientVersion", baseInfo.getClientVersion());
        putPayload("idPCode", baseInfo.getIdpCode());
        putPayload("deviceModel", systemInfo.getDeviceModel());
        putPayload("osCode", systemInfo.getOsCode());
        putPayload("usimCountryCode", systemInfo.getCountryCodeOfUSIM());
        putPayload("deviceCountryCode", systemInfo.getCountryCodeOfDevice());
        putPayload("userLevel", userLevel);
        putPayload("channelId", channelId);
        putPayload("characterId", characterId);
    }
}
