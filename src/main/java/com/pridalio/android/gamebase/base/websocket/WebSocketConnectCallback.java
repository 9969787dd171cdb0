package com.pridalio.android.gamebase.base.websocket;

import com.pridalio.android.gamebase.base.GamebaseException;

/**
 * Result of a connect attempt; exception is null on success.
 */
public interface WebSocketConnectCallback {
    void onCompleted(WebSocket webSocket, GamebaseException exception);
}
