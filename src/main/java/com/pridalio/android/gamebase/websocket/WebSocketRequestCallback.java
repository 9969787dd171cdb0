package com.pridalio.android.gamebase.websocket;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.websocket.WebSocket;

/**
 * Result of one request: the reply, or an error when none came.
 */
public interface WebSocketRequestCallback {
    void onCompleted(@NonNull WebSocket webSocket, @Nullable WebSocketResponse response,
                     @Nullable GamebaseException error);
}
