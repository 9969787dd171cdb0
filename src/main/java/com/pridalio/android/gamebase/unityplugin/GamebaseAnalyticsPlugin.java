/*
 * Connects two Unity calls to Gamebase analytics. The constructor registers async delegates for
 * the "setGameUserData" and "traceLevelUp" URIs with DelegateManager. Each delegate parses the
 * message's JSON, copies the values into GameUserData or LevelUpData, and calls
 * Gamebase.Analytics. Malformed JSON is logged as a warning and the call is dropped.
 */
package com.pridalio.android.gamebase.unityplugin;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.unityplugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.unityplugin.communicator.DelegateManager;
import com.pridalio.android.gamebase.unityplugin.communicator.message.UnityMessage;

import org.json.JSONObject;

public class GamebaseAnalyticsPlugin {
    private String domain = GamebasePluginUtil.makeDomain(GamebaseAnalyticsPlugin.class.getSimpleName());
    private String prefix = GamebasePluginUtil.makePrefix(GamebaseAnalyticsPlugin.class.getSimpleName());

    /**
     * Registration happens in the constructor, so neither delegate exists until an instance has
     * been created.
     */
    public GamebaseAnalyticsPlugin() {
        DelegateManager.getInstance().addAsyncDelegate(
                GamebaseAnalytics.ANALYTICS_API_SET_GAME_USER_DATA, new DelegateManager.AsyncListener() {
                    @Override
                    public void onAsyncDelegate(UnityMessage message) {
                        setGameUserData(message);
                    }
                });

        DelegateManager.getInstance().addAsyncDelegate(
                GamebaseAnalytics.ANALYTICS_API_TRACE_LEVEL_UP, new DelegateManager.AsyncListener() {
                    @Override
                    public void onAsyncDelegate(UnityMessage message) {
                        traceLevelUp(message);
                    }
                });
    }

    /**
     * The URI strings under which the two delegates are registered in DelegateManager.
     */
    private class GamebaseAnalytics {
        public static final String ANALYTICS_API_SET_GAME_USER_DATA = "gamebase://setGameUserData";
        public static final String ANALYTICS_API_TRACE_LEVEL_UP = "gamebase://traceLevelUp";
    }

    private void setGameUserData(UnityMessage unityMessage) {
        int userLevel;
        String channelId;
        String characterId;

        // Only the JSONObject constructor can throw here, because the opt getters return defaults
        // for missing keys. For example, {"userLevel":7} yields level 7, with channelId and
        // characterId set to empty strings.
        try {
            JSONObject jsonObject = new JSONObject(unityMessage.jsonData);
            userLevel = jsonObject.optInt(USER_LEVEL);
            channelId = jsonObject.optString(CHANNEL_ID);
            characterId = jsonObject.optString(CHARACTER_ID);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        GameUserData gameUserData = new GameUserData(userLevel);
        gameUserData.channelId = channelId;
        gameUserData.characterId = characterId;
        Gamebase.Analytics.setGameUserData(gameUserData);
    }


    private void traceLevelUp(UnityMessage unityMessage) {
        int userLevel;
        long levelUpTime;
        String channelId;
        String characterId;

        try {
            JSONObject jsonObject = new JSONObject(unityMessage.jsonData);
            userLevel = jsonObject.optInt(USER_LEVEL);
            // A missing levelUpTime reads as 0, like a missing userLevel, and both are passed on
            // unchanged.
            levelUpTime = jsonObject.optLong(LEVEL_UP_TIME);
            channelId = jsonObject.optString(CHANNEL_ID);
            characterId = jsonObject.optString(CHARACTER_ID);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(prefix, e.toString()));
            return;
        }

        LevelUpData levelUpData = new LevelUpData(userLevel);
        levelUpData.levelUpTime = levelUpTime;
        levelUpData.channelId = channelId;
        levelUpData.characterId = characterId;
        Gamebase.Analytics.traceLevelUp(levelUpData);
    }

    /**
     * JSON keys read from the Unity message by both calls.
     */
    private static final String CHANNEL_ID = "channelId";
    private static final String CHARACTER_ID = "characterId";
    private static final String LEVEL_UP_TIME = "levelUpTime";
    private static final String USER_LEVEL = "userLevel";
}
