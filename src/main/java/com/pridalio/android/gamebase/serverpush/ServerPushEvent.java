package com.pridalio.android.gamebase.serverpush;

/**
 * Implemented by the game to receive server push messages (e.g. kickouts).
 */
public interface ServerPushEvent {
    void onReceive(ServerPushEventMessage message);
}
