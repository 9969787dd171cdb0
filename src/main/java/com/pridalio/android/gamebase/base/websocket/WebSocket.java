/*
 * Contract for a text-message socket. It connects to a URI within a timeout and sends strings. It
 * reports connect, disconnect with code and reason, incoming text and errors to one listener, and
 * each event names its socket.
 */
package com.pridalio.android.gamebase.base.websocket;

/**
 * A text-frame socket transport. Events reach the listener set with {@link #setListener}.
 */
public interface WebSocket {

    void connect(String uri, long timeoutMillis);

    void disconnect();

    boolean isConnected();

    void send(String message);

    void setListener(WebSocketListener listener);

    String getTag();

    interface WebSocketListener {
        void onConnected(WebSocket webSocket);

        void onDisconnected(WebSocket webSocket, int code, String reason);

        void onMessage(WebSocket webSocket, String text);

        void onError(WebSocket webSocket, Exception exception);
    }
}
