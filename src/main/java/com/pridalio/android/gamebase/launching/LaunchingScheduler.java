/*
 * Polls the launching status on a fixed-rate timer and passes each successful result to a
 * registered listener. startSchedule submits onScheduled to the shared executor, using the
 * configured value as both the first delay and the period. Each tick asks the LaunchingClient for
 * the status, and when the callback carries no exception, onUpdate forwards it to the listener.
 * The ScheduledFuture field is the only record of whether polling runs, so stopSchedule cancels
 * and clears it and isScheduled just tests it.
 */
package com.pridalio.android.gamebase.launching;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * 지정한 시간 주기로 런칭 서비스를 실행 후 데이터를 콜백하는 스케줄러 클래스
 */
public final class LaunchingScheduler {
    private static final String TAG = "LaunchingScheduler";

    private final LaunchingClient mClient;
    private final ScheduledExecutorService mScheduledThreadPool;
    /**
     * Used as both the first delay and the period: 60000 gives a first poll after one minute and
     * then one per minute. ScheduledExecutorService rejects zero or less with
     * IllegalArgumentException.
     */
    private final long mScheduleDelayTimeMillis;

    private ScheduledFuture mScheduledLaunching;

    private LaunchingStatusUpdateListener mStatusUpdateListener;

    public LaunchingScheduler(@NonNull LaunchingClient client, @NonNull ScheduledExecutorService scheduledThreadPool,
                              long scheduleDelayTimeMillis) {
        mClient = client;
        mScheduledThreadPool = scheduledThreadPool;
        mScheduleDelayTimeMillis = scheduleDelayTimeMillis;
    }

    public void setStatusUpdateListener(LaunchingStatusUpdateListener listener) {
        mStatusUpdateListener = listener;
    }

    public void startSchedule() {
        Logger.d(TAG, "startSchedule()");
        // Calling start twice keeps a single timer, because the second call returns while the
        // future field is still set.
        if (isScheduled()) {
            return;
        }

        final long delayTimeMillis = mScheduleDelayTimeMillis;
        mScheduledLaunching = mScheduledThreadPool.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                onScheduled();
            }
        }, delayTimeMillis, delayTimeMillis, TimeUnit.MILLISECONDS);
    }

    public void stopSchedule() {
        Logger.d(TAG, "stopSchedule()");
        if (mScheduledLaunching != null) {
            // cancel(false) lets a tick that is already running finish, so a request it already
            // sent may still call back into onUpdate after stop returns.
            mScheduledLaunching.cancel(false);
            mScheduledLaunching = null;
        }
    }

    public boolean isScheduled() {
        return (mScheduledLaunching != null);
    }

    private void onScheduled() {
        Logger.d(TAG, "onScheduled()");
        GamebaseDataCallback<LaunchingStatus> callback = new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(LaunchingStatus data, GamebaseException exception) {
                // A failed request is dropped without reaching the listener. The fixed-rate timer
                // keeps running, so the next tick simply asks again.
                if (exception == null) {
                    onUpdate(data);
                }
            }
        };

        mClient.requestGetLaunchingStatus(callback);
    }

    private void onUpdate(LaunchingStatus launchingStatus) {
        // With no listener set, polled statuses are discarded. The listener is read at delivery
        // time, so it can be swapped while polling runs.
        if (mStatusUpdateListener != null) {
            mStatusUpdateListener.onUpdate(launchingStatus);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();

        Logger.d(TAG, "finalize()");
    }
}
