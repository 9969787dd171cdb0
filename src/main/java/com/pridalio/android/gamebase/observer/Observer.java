package com.pridalio.android.gamebase.observer;

/**
 * Implemented by the game to hear Gamebase events ("network", "launching", "heartbeat").
 */
public interface Observer {
    void onUpdate(ObserverMessage message);
}
