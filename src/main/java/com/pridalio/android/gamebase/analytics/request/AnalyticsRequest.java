package com.pridalio.android.gamebase.analytics.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.purchase.request.PurchaseRequest;

/**
 * Base of the user log requests: PurchaseRequest's userId, app, device and level values, plus the
 * game's channel and character ids.
 */
abstract class AnalyticsRequest extends PurchaseRequest {

    AnalyticsRequest(@NonNull String apiId, @NonNull AnalyticsRequestBaseInfo baseInfo,
                     int userLevel, String channelId, String characterId) {
        super(apiId, userLevel, baseInfo);

        putPayload("channelId", channelId);
        putPayload("characterId", characterId);
    }
}
