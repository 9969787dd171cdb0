/*
 * Tracks the launch state served by a LaunchingManager and acts on it in the app. initialize
 * builds the manager and passes this object to it as status listener, info listener and client
 * adapter. startLaunching then starts the manager, and on success shows the sandbox toast, the
 * notice popup and the status popup before the caller's callback runs. Status changes go to
 * GamebaseObserverManager as "launching" data, and info changes go to every registered
 * LaunchingInfoUpdateListener. Foreground restarts the manager and background stops it. initialize
 * must run before any method that touches mLaunchingManager.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.Toast;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.base.ui.SimpleToast;
import com.pridalio.android.gamebase.launching.LaunchingClientAdapter;
import com.pridalio.android.gamebase.launching.LaunchingManager;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.data.LaunchingStatus;
import com.pridalio.android.gamebase.launching.listeners.LaunchingInfoUpdateListener;
import com.pridalio.android.gamebase.launching.listeners.LaunchingStatusUpdateListener;
import com.pridalio.android.gamebase.launching.ui.LaunchingStatusPopup;
import com.pridalio.android.gamebase.launching.ui.NoticePopup;
import com.pridalio.android.gamebase.observer.ObserverData;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

final class GamebaseLaunching implements
        LaunchingClientAdapter,
        LaunchingStatusUpdateListener,
        LaunchingInfoUpdateListener,
        ActivityLifecycleTracker.ActivityLifecycleListener {
    private static final String TAG = "GamebaseLaunching";

    /**
     * Holder class: INSTANCE is built on the first getInstance call, and class initialization runs
     * once, so every caller gets the same object.
     */
    private static class Singleton {
        private static final GamebaseLaunching INSTANCE = new GamebaseLaunching();
    }

    /* Launching Schedule Delay in milliseconds */
    private static final long LAUNCHING_SCHEDULE_DELAY_IN_MILLISECONDS = 2 * 60 * 1000;
    /* Launching expire interval in milliseconds */
    private static final long LAUNCHING_EXPIRE_INTERVAL_IN_MILLISECONDS = 30 * 1000;

    private LaunchingManager mLaunchingManager;

    private final Set<LaunchingStatusUpdateListener> mListeners = new HashSet<LaunchingStatusUpdateListener>();
    /**
     * A copy-on-write set, so the loop in notifyLaunchingInfoUpdateEvent walks a snapshot, and
     * listeners added or removed during a notification do not disturb it; adding the same listener
     * twice keeps one entry.
     */
    private Set<LaunchingInfoUpdateListener> launchingInfoUpdateListeners = new CopyOnWriteArraySet<LaunchingInfoUpdateListener>();

    private boolean mEnableLaunchingStatusPopup;

    /**
     * Holds the activity from startLaunching without stopping it from being garbage collected.
     */
    private WeakReference<Activity> mWeakActivity;

    private final LaunchingStatusPopup mLaunchingStatusPopup = new LaunchingStatusPopup();
    private final NoticePopup mNoticePopup = new NoticePopup();

    /**
     * Loaded from preferences when the singleton is built, so the value outlives the process; it
     * is 0 when nothing was saved yet.
     */
    private long mLastCheckedNoticeTimeMillis = loadLastCheckedNoticeTime();

    private GamebaseLaunching() {
    }

    /**
     * A null listener is ignored; adding one already present changes nothing, by set rules.
     */
    public void addLaunchingInfoUpdateListener(LaunchingInfoUpdateListener listener) {
        if (listener == null) {
            return;
        }

        launchingInfoUpdateListeners.add(listener);
    }

    public void addLaunchingInfoUpdateListener(List<LaunchingInfoUpdateListener> listenerList) {
        if (listenerList == null) {
            return;
        }

        launchingInfoUpdateListeners.addAll(listenerList);
    }

    public void removeLaunchingInfoUpdateListener(LaunchingInfoUpdateListener listener) {
        launchingInfoUpdateListeners.remove(listener);
    }

    public void removeAllLaunchingInfoUpdateListener() {
        launchingInfoUpdateListeners.clear();
    }

    /**
     * Each listener is called inside its own try, so one that throws is logged at warning level
     * and the remaining listeners are still notified.
     */
    private void notifyLaunchingInfoUpdateEvent(final @NonNull LaunchingInfo launchingInfo) {
        for (LaunchingInfoUpdateListener listener : launchingInfoUpdateListeners) {
            try {
                listener.onLaunchingInfoUpdate(launchingInfo);
            } catch (Exception e) {
                String log = "Exception occur when Gamebase is on looping for notifying launchingInfo update event.";
                Logger.w(TAG, log);
                Logger.w(TAG, e.getMessage());
            }
        }
    }

    public static GamebaseLaunching getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Calling this again stops the previous manager before it is replaced, so two managers never
     * run on the shared scheduled pool at once; the popup flag is read later by
     * showLaunchingStatusPopup.
     */
    void initialize(boolean enableLaunchingStatusPopup) {
        Logger.d(TAG, "initialize()");

        if (mLaunchingManager != null) {
            mLaunchingManager.stop();
        }

        mLaunchingManager = new LaunchingManager(GamebaseCore.getInstance().getScheduledThreadPool(),
                LAUNCHING_SCHEDULE_DELAY_IN_MILLISECONDS, LAUNCHING_EXPIRE_INTERVAL_IN_MILLISECONDS,
                this, this);
        mLaunchingManager.setLaunchingClientAdapter(this);
        mEnableLaunchingStatusPopup = enableLaunchingStatusPopup;
    }

    /**
     * Needs initialize first, since mLaunchingManager is used without a null check. On success the
     * caller's callback fires only after the notice is closed, or at once when there is no notice.
     */
    void startLaunching(final @NonNull Activity activity, final @Nullable GamebaseDataCallback<LaunchingInfo> callback) {
        Logger.d(TAG, "startLaunching()");

        mWeakActivity = new WeakReference<Activity>(activity);

        mLaunchingManager.start(new GamebaseDataCallback<LaunchingInfo>() {
            @Override
            public void onCallback(final LaunchingInfo launchingInfo, GamebaseException exception) {
                // On failure the callback gets the exception, and no lifecycle listener is
                // registered and no popup is shown.
                if (exception != null) {
                    if (callback != null) {
                        callback.onCallback(launchingInfo, exception);
                    }
                    return;
                }

                /* Register LifecycleListener for enterForeground event */
                GamebaseLifecycleTracker.getInstance().registerActivityLifecycleListener(GamebaseLaunching.this);

                if (isSandbox()) {
                    SimpleToast.showToast(activity, "Sandbox environment...", Toast.LENGTH_SHORT);
                }

                final NoticePopup.OnCloseListener closeListener = new NoticePopup.OnCloseListener() {
                    @Override
                    public void onClose() {
                        // No close listener is passed, so the caller's callback runs right after
                        // the status popup is shown or skipped, without waiting for it to close.
                        showLaunchingStatusPopup(activity, launchingInfo, null);

                        if (callback != null) {
                            callback.onCallback(launchingInfo, null);
                        }
                    }
                };

                // When the info has no notice, showNotice calls closeListener straight away, so
                // the status popup and the callback still follow.
                showNotice(activity, launchingInfo, closeListener);
            }
        });
    }

    /**
     * When the manager says no update is needed, the callback gets the cached status
     * synchronously; otherwise the manager fetches a new one and calls the callback itself.
     */
    void requestGetLaunchingStatusIfNeedUpdate(@Nullable GamebaseDataCallback<LaunchingStatus> callback) {
        Logger.d(TAG, "requestGetLaunchingStatusIfNeedUpdate()");

        if (!mLaunchingManager.isNeedsUpdate()) {
            if (callback != null) {
                callback.onCallback(getLaunchingStatus(), null);
            }
            return;
        }

        mLaunchingManager.updateLaunchingStatus(callback);
    }

    @Override
    public void onUpdate(LaunchingStatus launchingStatus) {
        onChangedLaunchingStatus(launchingStatus);
    }

    /**
     * Turns the status into observer data tagged "launching", carrying its code and message, and
     * hands it to the observer manager, which broadcasts it to all observers.
     */
    private void onChangedLaunchingStatus(LaunchingStatus launchingStatus) {
        Logger.d(TAG, "onChangedLaunchingStatus()");

        ObserverData observerData = new ObserverData.Builder("launching")
                .code(launchingStatus.getCode())
                .message(launchingStatus.getMessage())
                .build();
        GamebaseObserverManager.getInstance().onUpdate(observerData);
    }

    @Override
    public void onLaunchingInfoUpdate(final @NonNull LaunchingInfo launchingInfo) {
        notifyLaunchingInfoUpdateEvent(launchingInfo);
    }

    @Override
    public void onEnterForeground() {
        Logger.d(TAG, "onEnterForeground()");

        // The foreground restart passes no callback, so no notice or status popup is shown again.
        mLaunchingManager.start(null); // Do not need callback
    }

    @Override
    public void onEnterBackground() {
        Logger.d(TAG, "onEnterBackground()");

        mLaunchingManager.stop();
    }

    /**
     * When popups are disabled, the listener is called at once so callers go on as if the popup
     * had closed.
     */
    private void showLaunchingStatusPopup(final @NonNull Activity activity,
            final @NonNull LaunchingInfo launchingInfo, final @Nullable LaunchingStatusPopup.OnCloseListener listener) {
        Logger.d(TAG, "showLaunchingStatusPopup()");

        if (!mEnableLaunchingStatusPopup) {
            if (listener != null) {
                listener.onClose();
            }
            return;
        }

        mLaunchingStatusPopup.show(activity, launchingInfo, new LaunchingStatusPopup.OnCloseListener() {
            @Override
            public void onClose() {
                Logger.v(TAG, "Launching status popup closed.");

                // Reads the manager's latest info rather than the info that was shown, so a status
                // that changed while the popup was open is used.
                final LaunchingInfo newLaunchingInfo = mLaunchingManager.getLaunchingInfo();

                // While the status is not playable, the popup is shown again. Posting to a Handler
                // on the current thread's looper runs the reshow after this close callback
                // returns. The reshow passes a null listener, so the outer listener is told only
                // of the first close.
                if (!newLaunchingInfo.getStatus().isPlayable()) {
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            showLaunchingStatusPopup(activity, newLaunchingInfo, null);
                        }
                    });
                }

                if (listener != null) {
                    listener.onClose();
                }
            }
        });
    }

    private void showNotice(final @NonNull Activity activity, final @NonNull LaunchingInfo launchingInfo,
        final @Nullable NoticePopup.OnCloseListener listener) {
        // Without notice info, the checked time is left unchanged and the listener runs
        // immediately.
        if (!launchingInfo.hasNoticeInfo()) {
            if (listener != null) {
                listener.onClose();
            }
            return;
        }

        // The time is stored in memory and preferences before the popup opens; the manager reads
        // it back through getLastCheckedNoticeTimeMillis.
        setLastCheckedNoticeTime(System.currentTimeMillis());
        mNoticePopup.show(activity, launchingInfo.getNoticeInfo(), listener);
    }

    /**
     * Forwards every activity result to both popups, the status popup first.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mLaunchingStatusPopup.onActivityResult(requestCode, resultCode, data);
        mNoticePopup.onActivityResult(requestCode, resultCode, data);
    }

    public void resetLastUpdateTimeToZero() {
        if (mLaunchingManager != null) {
            mLaunchingManager.resetLastUpdateTimeToZero();
        }
    }

    /**
     * Returns null instead of throwing when initialize has not run; the logged message says
     * whether the core SDK itself is initialized.
     */
    LaunchingInfo getLaunchingInfo() {
        if (mLaunchingManager == null) {
            String errorMsg = GamebaseCore.getInstance().isInitialized()
                    ? "The GamebaseLaunching must be initialized before calling getLaunchingInfo"
                    : "The Gamebase SDK must be initialized before calling getLaunchingInfo";
            Logger.e(TAG, errorMsg);
            return null;
        }

        return mLaunchingManager.getLaunchingInfo();
    }

    LaunchingStatus getLaunchingStatus() {
        final LaunchingInfo launchingInfo = getLaunchingInfo();

        return launchingInfo != null ? launchingInfo.getStatus() : null;
    }

    /**
     * Returns 0 when there is no status, for example before initialize.
     */
    int getLaunchingStatusCode() {
        final LaunchingStatus launchingStatus = getLaunchingStatus();

        return launchingStatus != null ? launchingStatus.getCode() : 0;
    }

    /**
     * Unlike the other getters, this throws IllegalStateException when no info is available. The
     * match ignores case, so "sandbox" and "Sandbox" both count.
     */
    boolean isSandbox() {
        final LaunchingInfo launchingInfo = getLaunchingInfo();

        if (launchingInfo == null) {
            throw new IllegalStateException("Gamebase is not initialized yet. Please initialize the gamebase first and call this method.");
        }

        return "SANDBOX".equalsIgnoreCase(launchingInfo.getAppTypeCode());
    }

    Map<String, Object> getIdpInfo() {
        final LaunchingInfo launchingInfo = getLaunchingInfo();

        return launchingInfo != null ? launchingInfo.getIdpInfo() : null;
    }

    Object getIdpInfo(String key) {
        final LaunchingInfo launchingInfo = getLaunchingInfo();

        return launchingInfo != null ? launchingInfo.getIdpInfo(key) : null;
    }

    String getAppKey(@NonNull String keyName) {
        final LaunchingInfo launchingInfo = getLaunchingInfo();

        return launchingInfo != null ? launchingInfo.getAppKey(keyName) : null;
    }

    /**
     * Client adapter method: the manager gets the user id from GamebaseAuth through this object.
     */
    @Override
    public String getUserId() {
        return GamebaseAuth.getInstance().getUserId();
    }

    @Override
    public long getLastCheckedNoticeTimeMillis() {
        return mLastCheckedNoticeTimeMillis;
    }

    /**
     * Updates the in-memory value and writes it under the same preference key that
     * loadLastCheckedNoticeTime reads.
     */
    private void setLastCheckedNoticeTime(long lastCheckedTimeMillis) {
        mLastCheckedNoticeTimeMillis = lastCheckedTimeMillis;

        // persist
        saveLastCheckedNoticeTime(lastCheckedTimeMillis);
    }

    private void saveLastCheckedNoticeTime(long lastCheckedTimeMillis) {
        PreferencesUtil.putLong("launching_last_checked_notice_time", lastCheckedTimeMillis);
    }

    private long loadLastCheckedNoticeTime() {
        return PreferencesUtil.getLong("launching_last_checked_notice_time", 0L);
    }
}
