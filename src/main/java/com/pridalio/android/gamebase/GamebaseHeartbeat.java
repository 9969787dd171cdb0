/*
 * Keeps a periodic heartbeat request going to the server while the user is logged in and the app
 * is in the foreground. The singleton registers itself with the lifecycle tracker when it is
 * created: entering the foreground calls start and entering the background calls stop. start sends
 * an immediate heartbeat when the last one is more than two minutes old, then schedules one every
 * two minutes on the core's scheduled thread pool. Responses are logged, and two particular result
 * codes are passed to the observer manager as a "heartbeat" event.
 */
package com.pridalio.android.gamebase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.websocket.WebSocket;
import com.pridalio.android.gamebase.heartbeat.request.HeartbeatRequest;
import com.pridalio.android.gamebase.observer.ObserverData;
import com.pridalio.android.gamebase.websocket.WebSocketRequestCallback;
import com.pridalio.android.gamebase.websocket.WebSocketResponse;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class GamebaseHeartbeat implements ActivityLifecycleTracker.ActivityLifecycleListener {
    private static final String TAG = "GamebaseHeartbeat";
    private static final String DOMAIN = GamebaseHeartbeat.class.getCanonicalName();

    /**
     * 120000 ms; used as both the initial delay and the period of the schedule, and as the
     * staleness threshold in isNeedsRequest.
     */
    private static final long HEARTBEAT_SCHEDULE_DELAY_IN_MILLISECONDS = 1000 * 60 * 2; // 2minutes

    /**
     * holds the Singleton instance
     */
    private static class Singleton {
        /**
         * Holder-class idiom: the JVM creates the instance on the first getInstance call, and
         * class initialisation makes it a single instance.
         */
        private static final GamebaseHeartbeat INSTANCE = new GamebaseHeartbeat();
    }

    /**
     * Non-null exactly while a schedule is active; isScheduled depends on stopSchedule resetting
     * it to null.
     */
    private ScheduledFuture mScheduledHeartbeat;

    /**
     * Starts at 0, so the first isNeedsRequest check after creation is always true.
     */
    private long mLastRequestTimeMillis;

    private GamebaseHeartbeat() {
        GamebaseLifecycleTracker.getInstance().registerActivityLifecycleListener(this);
    }

    public static GamebaseHeartbeat getInstance() {
        return Singleton.INSTANCE;
    }

    public void start() {
        Logger.d(TAG, "start()");
        // Prevents repeated foreground events from stacking a second fixed-rate schedule.
        if (isScheduled()) {
            return;
        }

        final boolean login = GamebaseAuth.getInstance().isLogin();
        if (!login) {
            Logger.d(TAG, "Login is required.");
            return;
        }

        // Example: returning to the foreground 30 s after the last request sends nothing now, and
        // the first scheduled beat comes 120 s later; after a 3-minute gap a request goes out
        // immediately.
        if (isNeedsRequest()) {
            requestHeartbeat();
        }

        startSchedule();
    }

    public void stop() {
        Logger.d(TAG, "stop()");
        stopSchedule();
    }

    private void startSchedule() {
        Logger.d(TAG, "startSchedule()");
        mScheduledHeartbeat = GamebaseCore.getInstance()
                .getScheduledThreadPool()
                .scheduleAtFixedRate(new Runnable() {
                    @Override
                    public void run() {
                        onHeartbeat();
                    }
                }, HEARTBEAT_SCHEDULE_DELAY_IN_MILLISECONDS, HEARTBEAT_SCHEDULE_DELAY_IN_MILLISECONDS, TimeUnit.MILLISECONDS);
    }

    private void stopSchedule() {
        Logger.d(TAG, "stopSchedule()");
        if (mScheduledHeartbeat != null) {
            // cancel(false) lets a heartbeat that is already running finish instead of
            // interrupting it.
            mScheduledHeartbeat.cancel(false);
            mScheduledHeartbeat = null;
        }
    }

    private boolean isScheduled() {
        return mScheduledHeartbeat != null;
    }

    private void onHeartbeat() {
        Logger.d(TAG, "onHeartbeat()");
        requestHeartbeat();
    }

    private void requestHeartbeat() {
        Logger.d(TAG, "requestHeartbeat()");

        WebSocketRequestCallback callback = new WebSocketRequestCallback() {
            @Override
            public void onCompleted(@NonNull WebSocket webSocket,
                                    @Nullable WebSocketResponse response,
                                    @Nullable GamebaseException exception) {
                onHeartbeatResponse(response, exception);
            }
        };

        String userId = GamebaseAuth.getInstance().getUserId();
        String accessToken = GamebaseAuth.getInstance().getAccessToken();
        HeartbeatRequest request = new HeartbeatRequest(userId, accessToken);

        // The timestamp below is taken after request returns, whatever the outcome, so a failed
        // send still counts as recent.
        GamebaseWebSocket.getInstance().request(request, callback);

        // request time saving
        mLastRequestTimeMillis = System.currentTimeMillis();
    }

    private boolean isNeedsRequest() {
        long currentTimeMillis = System.currentTimeMillis();
        // Strictly greater, so a gap of exactly 120000 ms does not trigger an immediate request.
        if (currentTimeMillis - mLastRequestTimeMillis > HEARTBEAT_SCHEDULE_DELAY_IN_MILLISECONDS) {
            return true;
        }
        return false;
    }

    private void onHeartbeatResponse(@Nullable WebSocketResponse response,
                                     @Nullable GamebaseException exception) {
        // A socket error ends handling here, so no observer event is sent for it.
        if (exception != null) {
            Logger.v(TAG, "Request heartbeat socket error: " + Log.getStackTraceString(exception));
            return;
        }

        // Without an exception a response is required.
        Validate.notNull(response, "response");
        if (response.isSuccess()) {
            Logger.v(TAG, "Request heartbeat successful.");
        } else {
            Logger.v(TAG, "Request heartbeat failed (" + response.getResponseData() + ")");
        }

        if (shouldNotifyHeartbeatChange(response)) {
            // Result code -4010205 maps to observer code 7 and -4010204 maps to 6; no other result
            // code reaches this line.
            final int code = response.getResultCode() == -4010205 ? 7 : 6;
            ObserverData data = new ObserverData.Builder("heartbeat")
                    .code(code)
                    .build();
            GamebaseObserverManager.getInstance().onUpdate(data);
        }
    }

    private boolean shouldNotifyHeartbeatChange(WebSocketResponse response) {
        final int resultCode = response.getResultCode();
        return (resultCode == -4010205 || resultCode == -4010204);
    }

    /**
     * start checks for an existing schedule and for login, so calling it on every foreground event
     * is harmless.
     */
    @Override
    public void onEnterForeground() {
        Logger.d(TAG, "onEnterForeground()");
        start();
    }

    @Override
    public void onEnterBackground() {
        Logger.d(TAG, "onEnterBackground()");
        stop();
    }
}
