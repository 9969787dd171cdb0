/*
 * Caches the latest LaunchingInfo with the time it was stored, runs a periodic LaunchingScheduler
 * and reports changes to an info listener and a status listener. start fetches fresh info only
 * when the cache is empty or older than the expire interval, then makes sure the scheduler is
 * running. Status results from the scheduler (through onUpdate) or from updateLaunchingStatus are
 * compared with the cached status code. A changed code triggers a full info refetch and a status
 * notification. Every successful info fetch notifies the info listener and replaces the cache.
 */
package com.pridalio.android.gamebase.launching;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pridalio.android.gamebase.GamebaseDataCallback;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingInfoUpdateListener;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;

import java.util.concurrent.ScheduledExecutorService;

/**
 * 점검,공지에 대한 Manager
 */
public class LaunchingManager implements LaunchingStatusUpdateListener {
    private static final String TAG = "LaunchingManager";

    private final LaunchingClient mClient;
    private final LaunchingScheduler mScheduler;
    private final long mExpireIntervalTimeMillis;

    private LaunchingStatusUpdateListener mLaunchingStatusUpdateListener;
    private LaunchingInfoUpdateListener mLaunchingInfoUpdateListener;

    private LaunchingInfo mLaunchingInfo;
    private long mLastUpdateTimeMillis;

    /**
     * The scheduler shares mClient and reports to this object through onUpdate, so an adapter set
     * later affects scheduled requests too.
     */
    public LaunchingManager(@NonNull ScheduledExecutorService executor, long updateIntervalTimeMillis, long expireIntervalTimeMillis, @NonNull LaunchingStatusUpdateListener launchingStatusUpdateListener, @NonNull LaunchingInfoUpdateListener launchingInfoUpdateListener) {
        mClient = new LaunchingClient();

        mScheduler = new LaunchingScheduler(mClient, executor, updateIntervalTimeMillis);
        mScheduler.setStatusUpdateListener(this);

        mExpireIntervalTimeMillis = expireIntervalTimeMillis;

        mLaunchingStatusUpdateListener = launchingStatusUpdateListener;
        mLaunchingInfoUpdateListener = launchingInfoUpdateListener;
    }

    /**
     * Launching Client Adapter
     *
     * @param adapter LaunchingClientAdapter
     */
    public void setLaunchingClientAdapter(LaunchingClientAdapter adapter) {
        mClient.setAdapter(adapter);
    }

    /**
     * Launching Manager 시작
     * 1. 점검 및 공지 최신 정보로 업데이트를 한다.
     * 2. 점검 및 공지 스케줄러를 시작한다.
     *
     * @param callback {@link GamebaseDataCallback}
     */
    public void start(@Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "start()");

        GamebaseDataCallback<LaunchingInfo> updateCallback = new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo launchingInfo, GamebaseException error) {
                // The scheduler starts on the first start callback even if the fetch failed, and a
                // later start does not start it twice.
                if (mScheduler.isScheduled() == false) {
                    mScheduler.startSchedule();
                }

                if (callback != null) {
                    callback.onCallback(launchingInfo, error);
                }
            }
        };

        if (isNeedsUpdate() == false) {
            // With fresh cached info the callback runs at once, on the caller's thread, with a
            // null error and no request.
            updateCallback.onCallback(mLaunchingInfo, null);
            return;
        }

        updateLaunchingInfo(updateCallback);
    }

    /**
     * Launching Manager 종료 (점검 및 공지 스케줄러 종료)
     */
    public void stop() {
        Logger.d(TAG, "stop()");
        mScheduler.stopSchedule();
    }

    /**
     * 점검 및 공지 Launching Info 정보 리턴
     *
     * @return LaunchingInfo
     */
    public LaunchingInfo getLaunchingInfo() {
        return mLaunchingInfo;
    }

    /**
     * launching info 정보 업데이트
     *
     * @param callback {@link GamebaseDataCallback}
     */
    public void updateLaunchingInfo(@Nullable final GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "updateLaunchingInfo()");

        GamebaseDataCallback<LaunchingInfo> updateCallback = new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(LaunchingInfo launchingInfo, GamebaseException error) {
                // A failed fetch leaves both the cached info and its timestamp as they were.
                if (error == null) {
                    onUpdateLaunchingInfo(launchingInfo);
                }

                if (callback != null) {
                    callback.onCallback(launchingInfo, error);
                }
            }
        };

        mClient.requestGetLaunching(updateCallback);
    }

    /**
     * launching status 정보 업데이트
     *
     * @param callback {@link GamebaseDataCallback}
     */
    public void updateLaunchingStatus(@Nullable final GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d(TAG, "updateLaunchingStatus()");

        GamebaseDataCallback<LaunchingStatus> updateCallback = new GamebaseDataCallback<LaunchingStatus>() {
            @Override
            public void onCallback(LaunchingStatus launchingStatus, GamebaseException error) {
                // As in onUpdate, there is nothing to compare with before start has loaded the info.
                if (error == null && mLaunchingInfo != null) {
                    onUpdateLaunchingStatus(launchingStatus);
                }

                if (callback != null) {
                    callback.onCallback(launchingStatus, error);
                }
            }
        };

        mClient.requestGetLaunchingStatus(updateCallback);
    }

    /**
     * Last Launching Info 업데이트가 필요한지에 대한 여부 리턴
     *
     * @return boolean
     */
    public boolean isNeedsUpdate() {
        if (mLaunchingInfo == null) {
            return true;
        }

        long currentTimeMillis = System.currentTimeMillis();
        // The test is strict: with an interval of 60000, a store at 100000 and a current time of
        // 170000, the gap is 70000 and a refetch is needed; a gap of exactly 60000 is not.
        return currentTimeMillis - mLastUpdateTimeMillis > mExpireIntervalTimeMillis;
    }

    /**
     * Last Launching Info 업데이트 시간 초기화
     */
    public void resetLastUpdateTimeToZero() {
        // With the timestamp at 0 the gap equals the current epoch time, so the next isNeedsUpdate
        // returns true for any realistic interval while info is cached.
        mLastUpdateTimeMillis = 0;
    }

    /**
     * 점검 및 공지 데이터 업데이트 처리
     *
     * @param launchingInfo LaunchingInfo
     */
    private void onUpdateLaunchingInfo(@NonNull LaunchingInfo launchingInfo) {
        Logger.d(TAG, "onUpdateLaunchingInfo()");

        if (mLaunchingInfoUpdateListener != null) {
            // The listener runs before the cache is replaced, so getLaunchingInfo inside it still
            // returns the previous info.
            mLaunchingInfoUpdateListener.onLaunchingInfoUpdate(launchingInfo);
        }

        if (mLaunchingInfo == null) {
            mLaunchingInfo = launchingInfo;
            mLastUpdateTimeMillis = System.currentTimeMillis();
        } else {
            mLaunchingInfo = launchingInfo;
            mLastUpdateTimeMillis = System.currentTimeMillis();
        }
    }

    /**
     * 점검 및 공지 상태정보 업데이트 처리
     *
     * @param launchingStatus LaunchingStatus
     */
    private void onUpdateLaunchingStatus(@NonNull LaunchingStatus launchingStatus) {
        Logger.d(TAG, "onUpdateLaunchingStatus()");

        // Callers check that mLaunchingInfo is set before calling this, since its status is read
        // here.
        int currentLaunchingStatus = mLaunchingInfo.getStatus().getCode();

        // The timestamp is refreshed even when the status is unchanged, which keeps the cache
        // counted as fresh without fetching full info.
        mLastUpdateTimeMillis = System.currentTimeMillis();

        if (currentLaunchingStatus == launchingStatus.getCode()) {
            return;
        }

        // The refetch is asynchronous, so the status listener below is told before the new info is
        // cached.
        updateLaunchingInfo(null);

        mLaunchingStatusUpdateListener.onUpdate(launchingStatus);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        Logger.d(TAG, "finalize()");
    }

    @Override
    public void onUpdate(LaunchingStatus launchingStatus) {
        // Scheduler results that arrive before the first info fetch has finished are dropped,
        // because there is no cached status to compare with.
        if (mLaunchingInfo == null) {
            return;
        }

        onUpdateLaunchingStatus(launchingStatus);
    }
}
