/*
 * Wraps one WebSocketClient in a process-wide singleton that sends request messages with a shared
 * timeout and retries, and turns server push responses into ServerPushData events. initialize must
 * run before the other calls so that the client and the scheduled pool exist. request stores a
 * daemon Timer in mRequestTimeoutTimers under the transaction id, then calls sendRequest. A failed
 * send with retries left is resent through sendRequestDelayed on the pool. The timeout task and
 * the final send completion both try to remove the same map entry, and only the one that removes
 * it calls the caller's callback.
 */
package com.pridalio.android.gamebase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.base.websocket.WebSocketConnectCallback;
import com.pridalio.android.gamebase.serverpush.ServerPushData;
import com.pridalio.android.gamebase.websocket.WebSocketClient;
import com.pridalio.android.gamebase.websocket.WebSocketRequest;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The class for android websocket plugin.
 */
public class GamebaseWebSocket {

    private static final String TAG = "GamebaseWebSocket";
    private static final String DOMAIN = GamebaseWebSocket.class.getCanonicalName();

    /**
     * A failed request that still has retries is resent after this 500 ms pause through
     * sendRequestDelayed.
     */
    private static final long REQUEST_RETRY_DELAY_MILLIS = 500L; // 약간의 텀을 준뒤 request retry
    /**
     * Measured once from request() and never reset by retries, so all retries share the same 10 s
     * window; a request still unanswered at 10 s gets the timeout error however many retries
     * remain.
     */
    private static long REQUEST_TIMEOUT_DELAY_MILLIS = 10 * 1000; // request timeout 시간
    /**
     * Entries are removed, not just read, on both timeout and completion, so a non-null remove()
     * tells that caller it is the one to answer; ConcurrentHashMap because Timer threads and send
     * callbacks remove entries concurrently.
     */
    private final Map<String, Timer> mRequestTimeoutTimers = new ConcurrentHashMap<>(); // 만료된 transaction-id는 remove

    private ScheduledExecutorService mScheduledThreadPool;
    private WebSocketClient mWebSocketClient;

    /**
     * instance class (holder).
     */
    private static class Singleton {
        /**
         * Holder idiom: the instance is built on the first getInstance() call, with class
         * initialization making that creation thread-safe.
         */
        private static final GamebaseWebSocket INSTANCE = new GamebaseWebSocket();
    }

    /**
     * private constructor.
     */
    private GamebaseWebSocket() {
    }

    /**
     * get instance.
     *
     * @return GamebaseWebSocket
     */
    public static GamebaseWebSocket getInstance() {
        return GamebaseWebSocket.Singleton.INSTANCE;
    }

    /**
     * initialize singleton instance.
     */
    public void initialize(String uri, @Nullable ScheduledExecutorService scheduledExecutorService) {
        // Calling initialize again replaces the client; the previous client is not disconnected
        // here.
        mWebSocketClient = new WebSocketClient.Builder().setUri(uri).build();
        mScheduledThreadPool = scheduledExecutorService;
        if (mScheduledThreadPool == null) {
            // Fallback pool with four core threads when the caller passes no executor.
            mScheduledThreadPool = new ScheduledThreadPoolExecutor(4);
        }
    }

    /**
     * connect.
     */
    public void connect(@Nullable final WebSocketConnectCallback callback) {
        Logger.d(TAG, "connect()");
        if (mWebSocketClient == null) {
            // Before initialize this returns without calling the callback.
            return;
        }
        mWebSocketClient.connect(callback);
    }

    /**
     * disconnect.
     */
    public void disconnect() {
        Logger.d(TAG, "disconnect()");
        if (mWebSocketClient == null) {
            return;
        }
        mWebSocketClient.disconnect();
    }

    /**
     * Determine whether the WebSocket is connected or not.
     *
     * @return boolean connected or not
     */
    public boolean isConnected() {
        if (mWebSocketClient == null) {
            Logger.e(TAG, "WebSocket instance is not initialized. Please initialize first.");
            return false;
        }
        return mWebSocketClient.isConnected();
    }

    /**
     * Send a request message.
     *
     * @param request  {@link WebSocketRequest} The request model
     * @param callback {@link WebSocketRequestCallback} The request callback
     */
    public void request(@NonNull final WebSocketRequest request,
                        @Nullable final WebSocketRequestCallback callback) {
        Logger.d(TAG, "request()");
        // Daemon timer, so a pending timeout does not keep the process alive; each request gets
        // its own Timer thread.
        Timer requestTimeoutTimer = new Timer(true);
        requestTimeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Whichever of the timeout and the response removes the entry answers the caller.
                if (mRequestTimeoutTimers.remove(request.getTransactionId()) != null) {
                    if (callback != null) {
                        // Timeout answer: no response, error code 101 in this class's domain.
                        callback.onCompleted(mWebSocketClient.getWebSocket(), null, GamebaseError.newError(DOMAIN, 101));
                    }
                }
            }
        }, REQUEST_TIMEOUT_DELAY_MILLIS);

        // Stored before sendRequest so that a completion arriving at once still finds the entry;
        // otherwise its remove would return null and the result would be dropped.
        mRequestTimeoutTimers.put(request.getTransactionId(), requestTimeoutTimer);
        sendRequest(request, callback);
    }

    /**
     * Send Request.
     *
     * @param request  The data type request model
     * @param callback The request callback
     */
    private void sendRequest(@NonNull final WebSocketRequest request,
                             @Nullable final WebSocketRequestCallback callback) {
        mWebSocketClient.send(request, new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket,
                                    @Nullable WebSocketResponse response,
                                    @Nullable GamebaseException error) {
                // A failure with retries left returns early and leaves the timeout entry in place,
                // so the pending timeout keeps covering the resent request.
                if (error != null) {
                    Logger.d(TAG, "[" + webSocket.getTag() + "] Request failed");
                    if (request.isNeedRetry()) {
                        // Each retry uses up one count before the delayed resend; for example, a
                        // request that allows two retries fails three times, and the third failure
                        // falls through to the callback.
                        request.decreaseRetryCount();
                        Logger.d(TAG, "Request retry (" + request.getRetryCount() + ")");
                        sendRequestDelayed(request, callback, REQUEST_RETRY_DELAY_MILLIS);
                        return;
                    }
                }

                // Reached on success or on a final failure; cancel() stops the timer thread, and
                // if the timeout already removed the entry this late result is ignored.
                Timer requestTimeoutTimer = mRequestTimeoutTimers.remove(request.getTransactionId());
                if (requestTimeoutTimer != null) {
                    requestTimeoutTimer.cancel();
                    if (callback != null) {
                        callback.onCompleted(webSocket, response, error);
                    }
                }
            }
        });
    }

    /**
     * Sending a delayed request.
     * @param request         request model
     * @param requestCallback request callback
     * @param delayMillis     delayed request time
     * @return ScheduledFuture WebSocket Request type result
     */
    private ScheduledFuture sendRequestDelayed(@NonNull final WebSocketRequest request,
                                               @Nullable final WebSocketRequestCallback requestCallback,
                                               long delayMillis) {
        // The resend runs on a pool thread after delayMillis; the returned future is not kept by
        // the caller.
        return mScheduledThreadPool.schedule(new Runnable() {
            @Override
            public void run() {
                sendRequest(request, requestCallback);
            }
        }, delayMillis, TimeUnit.MILLISECONDS);
    }

    /**
     * Copies the push fields from the response into a ServerPushData and dispatches it to the
     * server push event manager.
     */
    public void receiveServerPush(WebSocketResponse response) {
        Logger.d(TAG, "Message from server: " + response.getResultMessage());
        String serverPushType = response.getServerPushType();
        String serverPushVersion = response.getServerPushVersion();
        String serverPushStamp = response.getServerPushStamp();
        String result = response.getResult();
        boolean isDisconnect = response.isServerPushDisconnect();
        boolean isStopHeartbeat = response.isServerPushStopHeartbeat();
        boolean isPopup = response.isServerPushPopup();
        boolean isLogout = response.isServerPushLogout();
        Map<String, Object> popupMap = response.getPopup();
        String extraData = response.getResponseData();

        // The builder takes type, stamp, version and result in that order, so the stamp comes
        // before the version; the flags, popup map and extra data are set afterwards.
        ServerPushData serverPushData = new ServerPushData.Builder(serverPushType, serverPushStamp, serverPushVersion, result)
                .isDisconnect(isDisconnect)
                .isStopHeartbeat(isStopHeartbeat)
                .isPopup(isPopup)
                .isLogout(isLogout)
                .popupMap(popupMap)
                .extraData(extraData)
                .build();
        GamebaseServerPushEventManager.getInstance().onEvent(serverPushData);
    }

}
