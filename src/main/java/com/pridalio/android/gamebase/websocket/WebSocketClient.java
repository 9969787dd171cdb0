/*
 * Sends requests over a WebSocket and pairs each server reply with its caller's callback by
 * transaction id. A request send builds a JSON envelope, files the callback under the transaction
 * id, and queues a task on a single-thread executor that connects if needed and then writes the
 * text. A one-permit semaphore, taken on the executor thread and released when the socket reports
 * connected or failed, keeps connection attempts one at a time. Incoming text either goes to
 * GamebaseWebSocket as a server push or completes the matching pending callback. A disconnect or
 * error fails every callback still waiting.
 */
package com.pridalio.android.gamebase.websocket;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseWebSocket;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.base.websocket.WebSocketConnectCallback;

import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketClient {
    private static final String TAG = "WebSocketClient";
    private static final String DOMAIN = WebSocketClient.class.getCanonicalName();
    /**
     * Connect timeout in milliseconds, passed to the socket on every attempt.
     */
    private static final long CONNECTION_TIMEOUT_MILLIS = 5000;

    private final WebSocket.WebSocketListener mWebSocketListener = new WebSocketListenerImpl();
    /**
     * A single worker thread runs connect and send tasks in the order they were submitted. While a
     * connect task blocks on the semaphore, every task queued behind it waits.
     */
    private final ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
    /**
     * Pending reply callbacks keyed by transaction id. The map is concurrent because callers, the
     * executor thread and the socket's callback threads all add or remove entries.
     */
    private final Map<String, WebSocketRequestCallback> mRequestCallbacks = new ConcurrentHashMap<>();

    private final String mUri;
    private final WebSocket mWebSocket;
    /**
     * Holds one permit, taken at the start of a real connect attempt and released by onConnected
     * or onError.
     */
    private final Semaphore mConnectionSemaphore = new Semaphore(1);
    /**
     * Guards mConnectCallback and the calls on mWebSocket, so connect, send and disconnect do not
     * interleave with the listener's connect handling.
     */
    private final Object mLock = new Object();
    /**
     * Callback of the connect attempt in progress. connect sets it, and whichever of onConnected
     * or onError runs first completes it once and clears it.
     */
    private WebSocketConnectCallback mConnectCallback;

    private WebSocketClient(@NonNull final String uri, @NonNull final WebSocket webSocket) {
        mUri = uri;
        mWebSocket = webSocket;
        mWebSocket.setListener(mWebSocketListener);
    }

    /**
     * 소켓 연결을 시도한다.
     * 이미 접속중인 경우에도 onCompleted() 이벤트가 동일하게 실행된다. 단, 이미 접속되어 있는 경우에는 exception 은 null 이다.
     */
    public void connect(@Nullable final WebSocketConnectCallback callback) {
        Logger.d(TAG, "connect(" + mUri + ")");

        // The work runs on the executor, so connect returns at once. The callback fires later,
        // either on the executor thread or on a socket callback thread.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks while another attempt is outstanding. A second connect queued behind
                    // a first waits here, then finds the socket connected and takes the early
                    // return below.
                    mConnectionSemaphore.acquire();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (isConnected()) {
                      Logger.d(TAG, "[" + mWebSocket.getTag() + "] The socket is already connected.");
                    if (callback != null) {
                        callback.onCompleted(mWebSocket, null);
                    }
                    // This path never reaches onConnected or onError, so it must give the permit
                    // back itself.
                    mConnectionSemaphore.release();
                    return;
                }

                // The callback is stored before the socket starts connecting. Holding mLock keeps
                // onConnected or onError from reading mConnectCallback before it is set. The
                // permit stays taken until the listener releases it.
                synchronized (mLock) {
                    mConnectCallback = callback;
                    mWebSocket.connect(mUri, CONNECTION_TIMEOUT_MILLIS);
                }
            }
        });
    }

    /**
     * 접속 중인 소켓을 끊는다.
     */
    public void disconnect() {
        Logger.d(TAG, "disconnect()");
        synchronized (mLock) {
            mWebSocket.disconnect();
            // 콜백 호출은 이후, onDisconnected() 에서 수신한다.
        }
    }

    /**
     * @return 접속 중이면 true 반환
     */
    public boolean isConnected() {
        synchronized (mLock) {
           return mWebSocket.isConnected();
        }
    }

    /**
     * WebSocketRequest 객체를 이용해서 전송한다.
     */
    public void send(@NonNull final WebSocketRequest webSocketRequest, @Nullable final WebSocketRequestCallback callback) {
        // The callback is registered before anything is sent, so even a fast reply finds it.
        Logger.d(TAG, "send()");

        // A request without a callback is fire-and-forget, and a reply carrying its id is logged
        // as unmatched in onReceiveClientEvent.
        if (callback != null) {
            mRequestCallbacks.put(webSocketRequest.getTransactionId(), callback);
        }

        final Map<String, Object> parameters = webSocketRequest.getParameters();
        Map<String, Object> headers = webSocketRequest.getHeaders();
        final Map<String, Object> payload = webSocketRequest.getPayload();
        if (headers == null) {
            headers = new HashMap<>();
        }
        // The same transaction id is the key in mRequestCallbacks, so a reply that carries it back
        // completes this request's callback.
        headers.put("X-TCGB-Transaction-Id", webSocketRequest.getTransactionId());

        // putOpt skips null values, so absent fields are left out of the envelope rather than sent
        // as null. parameters and headers go through JsonUtil.toJSONObject, while payload goes
        // through JsonUtil.toJSONString.
        final JSONObject requestJson = new JSONObject();
        try {
            requestJson.putOpt("productId", webSocketRequest.getProductId());
            requestJson.putOpt("apiId", webSocketRequest.getApiId());
            requestJson.putOpt("version", webSocketRequest.getApiVersion());
            requestJson.putOpt("appId", webSocketRequest.getAppId());
            requestJson.putOpt("parameters", JsonUtil.toJSONObject(parameters));
            requestJson.putOpt("headers", JsonUtil.toJSONObject(headers));
            requestJson.putOpt("payload", JsonUtil.toJSONString(payload));

            send(requestJson.toString(), callback); // calling the send method to send data
        } catch (JSONException e) {
            e.printStackTrace(); // log the exception
            // Nothing is sent, so no reply will come: the waiting callback gets the error.
            if (callback != null && mRequestCallbacks.remove(webSocketRequest.getTransactionId()) != null) {
                callback.onCompleted(mWebSocket, null, GamebaseError.newError(DOMAIN, 4, e));
            }
        }
    }

    /**
     * JSON String 을 이용하여 전송한다. 전송에 실패, 또는 전송을 하지 못한 경우 호출된다.
     */
    public void send(final String text, @Nullable final WebSocketRequestCallback callback) {
        // This overload uses callback only when the connection fails, and only if the callback is
        // still among the pending ones. A caller who passes a callback that was never registered
        // gets no call from here.
        Logger.d(TAG, "send(" + text + ")");

        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // connect queues its own task behind this one on the same single thread, so the
                // connection starts only after this task returns. The text is then written under
                // mLock from the connect callback, either on the executor thread when already
                // connected or on the socket's thread after onConnected.
                connect(new WebSocketConnectCallback() {
                    @Override
                    public void onCompleted(WebSocket webSocket, GamebaseException exception) {
                        if (exception == null) {
                            synchronized (mLock) {
                                mWebSocket.send(text);
                            }
                        } else if (callback != null && mRequestCallbacks.values().remove(callback)) {
                            // On connect failure the callback gets a null response, once: it is
                            // taken from the waiting requests, which onError also fails. On
                            // success, the reply comes later through onMessage, matched by
                            // transaction id.
                            callback.onCompleted(webSocket, null, exception);
                        }
                    }
                });
            }
        });
    }

    /**
     * Turns a socket failure into an error code. For example, new SocketTimeoutException() gives
     * 101, while new IOException() or null gives 110.
     */
    private static GamebaseException newErrorBySocketException(final String domain, Exception exception) {
        if (exception != null && exception instanceof SocketTimeoutException) {
            return GamebaseError.newError(domain, 101, exception);
        } else {
            return GamebaseError.newError(domain, 110, exception);
        }
    }

    /**
     * Receives the socket's events, which may arrive on the socket's own threads.
     */
    private class WebSocketListenerImpl implements WebSocket.WebSocketListener {

        @Override
        public void onConnected(WebSocket webSocket) {
            Logger.d(TAG, "[" + webSocket.getTag() + "] onConnected");
            // Only the pending attempt's callback is completed. A connect event with no pending
            // callback leaves the semaphore alone, so it never holds more than one permit.
            synchronized (mLock) {
                if (mConnectCallback != null) {
                    mConnectCallback.onCompleted(webSocket, null);
                    mConnectCallback = null;
                    mConnectionSemaphore.release();
                }
            }
        }

        @Override
        public void onDisconnected(WebSocket webSocket, int code, String reason) {
            Logger.d(TAG, "[" + webSocket.getTag() + "] onDisconnected(" + code + ") reason: " + reason);
            // Fails only the pending request callbacks. The semaphore and any connect callback are
            // left alone.
            notifyDisconnectedAllRequests(new Exception("code: " + code + ", reason: " + reason));
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            Logger.d(TAG, "[" + webSocket.getTag() + "] onMessage(" + text + ")");
            // A frame that does not parse as a WebSocketResponse is logged and dropped, and its
            // callback stays pending until a disconnect or error fails it.
            try {
                final WebSocketResponse webSocketResponse = new WebSocketResponse(text);
                if (webSocketResponse.isServerPush()) {
                    onReceiveServerPush(webSocket, webSocketResponse);
                } else {
                    onReceiveClientEvent(webSocket, webSocketResponse);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        private void onReceiveServerPush(final WebSocket webSocket, final WebSocketResponse webSocketResponse) {
            GamebaseWebSocket.getInstance().receiveServerPush(webSocketResponse);
        }

        private void onReceiveClientEvent(final WebSocket webSocket, final WebSocketResponse webSocketResponse) {
            final String transactionId = webSocketResponse.getTransactionId();
            if (transactionId == null) {
                Logger.e(TAG, "The TransactionId is null, but it is not server push.");
                return;
            }

            if (!mRequestCallbacks.containsKey(transactionId)) {
                Logger.e(TAG, "The TransactionId is " + transactionId + ", but there is no callback method corresponding this transactionId");
                return;
            }

            // remove can still return null, because another thread such as
            // notifyDisconnectedAllRequests may take the entry after containsKey. That check keeps
            // each callback to a single call.
            final WebSocketRequestCallback webSocketRequestCallback = mRequestCallbacks.remove(transactionId);
            if (webSocketRequestCallback != null) {
                webSocketRequestCallback.onCompleted(webSocket, webSocketResponse, null);
            }
        }

        @Override
        public void onError(WebSocket webSocket, Exception exception) {
            if (exception != null) {
                Logger.e(TAG, "WebSocket Error is occured.(message: " + exception.getMessage() + ")");
            }

            // A failure during connecting completes the connect callback with the mapped error and
            // frees the permit, so the next queued task can try again. A failure after connecting
            // finds no connect callback and only fails the pending requests.
            synchronized (mLock) {
                if (mConnectCallback != null) {
                    mConnectCallback.onCompleted(webSocket, newErrorBySocketException(DOMAIN, exception));
                    mConnectCallback = null;
                    mConnectionSemaphore.release();
                }
            }
            notifyDisconnectedAllRequests(exception);
        }
    }

    /**
     * Removes entries while iterating, which the ConcurrentHashMap's weakly consistent iterator
     * allows without a ConcurrentModificationException. A callback fires only if this thread's
     * remove got it, so a racing reply or a second failure never completes it twice. Requests
     * added during the loop may or may not be reached.
     */
    private void notifyDisconnectedAllRequests(Exception exception) {
        Logger.d(TAG, "notifyDisconnectedAllRequests: " + mRequestCallbacks.size());
        final Iterator<String> mapIterator = mRequestCallbacks.keySet().iterator();
        while (mapIterator.hasNext()) {
            final String transactionId = mapIterator.next();
            final WebSocketRequestCallback webSocketRequestCallback = mRequestCallbacks.remove(transactionId);
            if (webSocketRequestCallback != null) {
                webSocketRequestCallback.onCompleted(mWebSocket, null, newErrorBySocketException(DOMAIN, exception));
            }
        }
    }

    public WebSocket getWebSocket() {
        return mWebSocket;
    }

    public String getTag() {
        return mWebSocket.getTag();
    }

    public static final class Builder {

        String mUri;

        WebSocket mWebSocket;

        public Builder setUri(@NonNull String uri) {
            mUri = uri;
            return this;
        }

        public Builder setWebSocket(@NonNull WebSocket webSocket) {
            mWebSocket = webSocket;
            return this;
        }

        /**
         * Falls back to OkHttpWebSocket when no socket was set. Each build wraps the socket in a
         * new client that installs its own listener on it.
         */
        public WebSocketClient build() {
            if (mWebSocket == null) {
                mWebSocket = new OkHttpWebSocket();
            }
            return new WebSocketClient(mUri, mWebSocket);
        }
    }
}
