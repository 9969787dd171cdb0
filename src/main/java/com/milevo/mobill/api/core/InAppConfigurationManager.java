package com.milevo.mobill.api.core;

import android.content.Context;

import com.milevo.common.INECallback;
import com.milevo.mobill.api.exception.InAppExceptionType;
import com.milevo.mobill.util.DebugLog;

/**
 * Keeps the registered app id, market, user and server phase.
 */
final class InAppConfigurationManager {
    private static final InAppConfigurationManager INSTANCE = new InAppConfigurationManager();

    private InAppConfigurationManager() {
    }

    static InAppConfigurationManager getInstance() {
        return INSTANCE;
    }

    /**
     * False when no app id or market is registered; then a non-null callback is told.
     */
    boolean initialize(Context context, INECallback callback) {
        boolean registered = InAppConfiguration.appId != null && InAppConfiguration.appId > 0
                && InAppConfiguration.inAppMarket != null;
        if (!registered && callback != null) {
            DebugLog.d("appId or marketId is not registered");
            callback.onCallback(new InAppResult(InAppExceptionType.INAPP_INITIALIZED_ERROR.getErrorCode(),
                    InAppExceptionType.INAPP_INITIALIZED_ERROR.getMessage()), null);
        }
        return registered;
    }

    InAppConfiguration.Market getMarket() {
        return InAppConfiguration.inAppMarket;
    }

    Long getAppId() {
        return InAppConfiguration.appId;
    }

    String getUserId() {
        return InAppConfiguration.userId;
    }

    void registerUserId(String userId) {
        InAppConfiguration.userId = userId;
    }

    void registerAppId(Long appId) {
        InAppConfiguration.appId = appId;
    }

    void registerMarketId(String marketId) {
        InAppConfiguration.inAppMarket = new InAppConfiguration.Market(marketId);
    }

    void setServer(InAppServer server) {
        InAppConfiguration.server = server;
    }
}
