/*
 * Static settings shared by InAppConfigurationManager and InAppFactoryManager. appId and
 * inAppMarket stay null until registered, which makes initialize return false, while server starts
 * at REAL.
 */
package com.milevo.mobill.api.core;

/**
 * Registered settings of the in-app purchase core.
 */
final class InAppConfiguration {
    static Market inAppMarket;
    static Long appId;
    static String userId;
    static InAppServer server = InAppServer.REAL;

    private InAppConfiguration() {
    }

    static final class Market {
        private final String mMarketId;

        Market(String marketId) {
            mMarketId = marketId;
        }

        String getMarketId() {
            return mMarketId;
        }
    }
}
