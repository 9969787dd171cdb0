/*
 * Like LevelUpRequest but with the login API id and no extra payload; every value comes from
 * GameUserData through AnalyticsRequest.
 */
package com.pridalio.android.gamebase.analytics.request;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.analytics.data.GameUserData;

/**
 * Reports the game user's data after login (presence/login).
 */
public class LoginRequest extends AnalyticsRequest {
    private static final String API_ID = "login";

    public LoginRequest(@NonNull GameUserData gameUserData, @NonNull AnalyticsRequestBaseInfo baseInfo) {
        super(API_ID, baseInfo, gameUserData.userLevel, gameUserData.channelId, gameUserData.characterId);
    }
}
