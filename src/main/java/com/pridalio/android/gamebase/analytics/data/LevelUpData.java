package com.pridalio.android.gamebase.analytics.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * A level-up of the game user; levelUpTime is in epoch milliseconds.
 */
public class LevelUpData extends ValueObject {
    public int userLevel;
    public long levelUpTime;
    public String channelId;
    public String characterId;

    public LevelUpData(int userLevel) {
        this.userLevel = userLevel;
    }
}
