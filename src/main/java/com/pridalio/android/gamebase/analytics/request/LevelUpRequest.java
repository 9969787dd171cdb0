/*
 * Builds the levelUp request. AnalyticsRequest fills the user, app, level, channel and character,
 * and this class adds only the level-up time.
 */
package com.pridalio.android.gamebase.analytics.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.analytics.data.LevelUpData;

/**
 * Reports a level-up of the game user (presence/levelUp).
 */
public class LevelUpRequest extends AnalyticsRequest {
    private static final String API_ID = "levelUp";

    public LevelUpRequest(@NonNull LevelUpData levelUpData, @NonNull AnalyticsRequestBaseInfo baseInfo) {
        super(API_ID, baseInfo, levelUpData.userLevel, levelUpData.channelId, levelUpData.characterId);

        // Sent as given; a LevelUpData whose time was never set sends 0.
        putPayload("levelUpTime", levelUpData.levelUpTime);
    }
}
