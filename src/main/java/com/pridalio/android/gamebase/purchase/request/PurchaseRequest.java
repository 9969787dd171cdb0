/*
 * Builds a web socket request for the "presence" product. The user id goes in as a parameter, and
 * app, client, login-provider and device details go in as payload. A retry count of five is handed
 * to the base request.
 */
package com.pridalio.android.gamebase.purchase.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.analytics.request.AnalyticsRequestBaseInfo;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;

public class PurchaseRequest extends WebSocketRequest {

    public PurchaseRequest(@NonNull String apiId,
                           Integer userLevel,
                           AnalyticsRequestBaseInfo analyticsRequestBaseInfo) {
        // The server API version and app id both come from the analytics base info, so that
        // argument must be non-null.
        super(PRODUCT_ID, apiId, analyticsRequestBaseInfo.getServerApiVersion()
                , analyticsRequestBaseInfo.getAppId(), RETRY_COUNT);

        putParameter("userId", analyticsRequestBaseInfo.getUserId());

        // Payloads.
        putPayload("appId", analyticsRequestBaseInfo.getAppId());
        putPayload("clientVersion", analyticsRequestBaseInfo.getClientVersion());
        putPayload("idPCode", analyticsRequestBaseInfo.getIdpCode());
        putPayload("deviceModel", GamebaseSystemInfo.getInstance().getDeviceModel());
        putPayload("osCode", GamebaseSystemInfo.getInstance().getOsCode());
        putPayload("usimCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfUSIM());
        putPayload("deviceCountryCode", GamebaseSystemInfo.getInstance().getCountryCodeOfDevice());

        // A null level leaves the "userLevel" key out of the payload rather than sending a value.
        if (userLevel != null) {
            putPayload("userLevel", userLevel.intValue());
        }
    }

    private static final String PRODUCT_ID = "presence";
    private static final int RETRY_COUNT = 5;
}
