package com.milevo.mobill.api.core;

import com.milevo.mobill.api.core.market.StandInMarket;

import java.util.Arrays;
import java.util.List;

/**
 * Hands out the market for the registered market id.
 */
final class InAppFactoryManager {
    private static final List<String> MARKET_IDS = Arrays.asList("GG", "ONESTORE", "ONGATE");

    private InAppFactoryManager() {
    }

    /**
     * A market bound to the registered app id, or null when no market serves the market id.
     */
    static InternalInAppPurchase getInstance() {
        InAppConfigurationManager configuration = InAppConfigurationManager.getInstance();
        String marketId = configuration.getMarket().getMarketId();
        if (!MARKET_IDS.contains(marketId)) {
            return null;
        }
        return new StandInMarket(configuration.getAppId(), marketId);
    }
}
