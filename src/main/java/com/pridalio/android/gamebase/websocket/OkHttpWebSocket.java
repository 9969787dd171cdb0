/*
 * Adapts an OkHttp WebSocket to the library's WebSocket interface. connect builds a fresh
 * OkHttpClient on every call and opens a socket. An inner OkHttp listener turns open, text, close
 * and failure events into calls on the one registered WebSocketListener. The connected flag is
 * written only by connect and by those events, so isConnected reports the last event seen rather
 * than checking the link. send and disconnect act on the socket made by the latest connect.
 */
package com.pridalio.android.gamebase.websocket;

import android.util.Log;

import com.pridalio.android.gamebase.base.websocket.WebSocket;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.ByteString;

class OkHttpWebSocket implements WebSocket {

    private static final String TAG = "OkHttpWebSocket";

    private static final int NORMAL_CLOSE_STATUS = 1000;

    private okhttp3.WebSocket mWebSocket;

    private WebSocketListener mListener;

    /**
     * Volatile because OkHttp's listener threads write it while isConnected reads it from other
     * threads.
     */
    private volatile boolean mIsConnected;

    /**
     * In OkHttp a timeout of zero means none. Neither this field nor writeTimeout is changed in
     * this class, so an open socket waits indefinitely for frames.
     */
    private long readTimeout = 0;

    private long writeTimeout = 0;

    /**
     * timeout is the connect timeout in milliseconds. The flag is reset before opening, so during
     * a reconnect isConnected reports false until onOpen fires.
     */
    @Override
    public void connect(String uri, long timeout) {
        Log.d(TAG, "connect()");
        final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(timeout, TimeUnit.MILLISECONDS)
                .readTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .build();
        final Request request = new Request.Builder().url(uri)
                                                    .build();
        mIsConnected = false;
        mWebSocket = client.newWebSocket(request, new WebSocketListenerImpl());
        // ExecutorService.shutdown still runs the work already submitted, including the enqueued
        // handshake, but accepts no new tasks, so this per-call client's dispatcher takes no
        // further calls.
        client.dispatcher()
              .executorService()
              .shutdown();
    }

    @Override
    public void disconnect() {
        Log.d(TAG, "disconnect()");

        // 1000 is the normal-closure status code in RFC 6455. A socket never connected has none to close.
        if (mWebSocket != null) {
            mWebSocket.close(NORMAL_CLOSE_STATUS, "Goodbye!");
        }
    }

    @Override
    public boolean isConnected() {
        return mIsConnected;
    }

    /**
     * Must follow connect, because mWebSocket is null until then. OkHttp queues the text frame and
     * writes it on its own thread.
     */
    @Override
    public void send(String message) {
        Log.d(TAG, "send()");

        mWebSocket.send(message);
    }

    @Override
    public void setListener(WebSocketListener listener) {
        mListener = listener;
    }

    @Override
    public String getTag() {
        return TAG;
    }

    /**
     * Runs on OkHttp's threads. Each event reaches mListener only if one is set, so events before
     * setListener change nothing but the flag.
     */
    private class WebSocketListenerImpl extends okhttp3.WebSocketListener {
        @Override
        public void onOpen(okhttp3.WebSocket webSocket, Response response) {
            Log.d(TAG, "onOpen(): " + webSocket);
            mIsConnected = true;
            if (mListener != null) {
                mListener.onConnected(OkHttpWebSocket.this);
            }
        }

        @Override
        public void onMessage(okhttp3.WebSocket webSocket, String text) {
            Log.d(TAG, "onMessage()");
            if (mListener != null) {
                mListener.onMessage(OkHttpWebSocket.this, text);
            }
        }

        /**
         * Binary frames are dropped, and only text reaches the listener.
         */
        @Override
        public void onMessage(okhttp3.WebSocket webSocket, ByteString bytes) {
        }

        /**
         * Only logs here. The flag stays true until onClosed.
         */
        @Override
        public void onClosing(okhttp3.WebSocket webSocket, int code, String reason) {
            Log.d(TAG, "onClosing");
        }

        @Override
        public void onClosed(okhttp3.WebSocket webSocket, int code, String reason) {
            Log.d(TAG, "onClosed()");
            mIsConnected = false;
            if (mListener != null) {
                mListener.onDisconnected(OkHttpWebSocket.this, code, reason);
            }
        }

        /**
         * The listener takes an Exception, so a Throwable that is not one, such as an Error, is
         * rewrapped with only its message and loses its type and stack trace.
         */
        @Override
        public void onFailure(okhttp3.WebSocket webSocket, Throwable t, Response response) {
            Log.d(TAG, "onFailure(" + t.getMessage() + "), response: " + response);
            Log.e(TAG, Log.getStackTraceString(t));
            mIsConnected = false;
            if (mListener != null) {
                mListener.onError(OkHttpWebSocket.this, t instanceof Exception ? (Exception) t : new Exception(t.getMessage()));
            }
        }
    }
}
