package com.pridalio.android.gamebase.analytics.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * The game user's level and ids, reported once the user is logged in.
 */
public class GameUserData extends ValueObject {
    public int userLevel;
    public String channelId;
    public String characterId;

    public GameUserData(int userLevel) {
        this.userLevel = userLevel;
    }
}
