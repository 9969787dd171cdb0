package com.milevo.mobill.api.core;

import android.content.Context;

import com.milevo.common.INECallback;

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
     * False when no app id or market is registered. The callback is not told; NEIAP reports only
     * an unsupported market.
     */
    boolean initialize(Context context, INECallback callback) {
        return InAppConfiguration.appId != null && InAppConfiguration.inAppMarket != null;
    }

    InAppConfiguration.Market getMarket() {
        return InAppConfiguration.inAppMarket;
    }

    Long getAppId() {
        return InAppConfiguration.appId;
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
