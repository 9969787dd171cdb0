/*
 * Passes app foreground and background events from ActivityLifecycleTracker on to every registered
 * listener. startTracking needs the Application and makes this singleton the tracker's only
 * listener; listeners can register before or after that, and the events reach whatever is in the
 * set when they fire.
 */
package com.pridalio.android.gamebase;

import android.app.Application;
import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.ActivityLifecycleTracker;
import com.pridalio.android.gamebase.base.Validate;
import com.pridalio.android.gamebase.base.log.Logger;

import java.util.HashSet;
import java.util.Set;

final class GamebaseLifecycleTracker implements ActivityLifecycleTracker.ActivityLifecycleListener {
    private static final String TAG = "GamebaseLifecycleTracker";

    private static class Singleton {
        private static final GamebaseLifecycleTracker INSTANCE = new GamebaseLifecycleTracker();
    }

    /**
     * A set, so registering the same listener twice leaves one entry, and each event reaches it
     * once.
     */
    private final Set<ActivityLifecycleTracker.ActivityLifecycleListener> mListeners = new HashSet<ActivityLifecycleTracker.ActivityLifecycleListener>();

    private GamebaseLifecycleTracker() {
    }

    public static GamebaseLifecycleTracker getInstance() {
        return Singleton.INSTANCE;
    }

    public void startTracking(Application application) {
        Logger.d(TAG, "startTracking()");

        ActivityLifecycleTracker.startTracking(application);
        ActivityLifecycleTracker.setActivityLifecycleListener(this);
    }

    /**
     * Validate rejects a null listener; returns false when the listener was already registered.
     */
    public boolean registerActivityLifecycleListener(@NonNull ActivityLifecycleTracker.ActivityLifecycleListener listener) {
        Validate.notNull(listener, "listener");
        return mListeners.add(listener);
    }

    /**
     * Returns false when the listener was not registered.
     */
    public boolean unregisterActivityLifecycleListener(@NonNull ActivityLifecycleTracker.ActivityLifecycleListener listener) {
        Validate.notNull(listener, "listener");
        return mListeners.remove(listener);
    }

    @Override
    public void onEnterForeground() {
        Logger.d(TAG, "onEnterForeground()");

        // Listeners are called in HashSet order, which is not the order they were registered.
        for (ActivityLifecycleTracker.ActivityLifecycleListener listener : mListeners) {
            if (listener != null) {
                listener.onEnterForeground();
            }
        }
    }

    @Override
    public void onEnterBackground() {
        Logger.d(TAG, "onEnterBackground()");

        for (ActivityLifecycleTracker.ActivityLifecycleListener listener : mListeners) {
            if (listener != null) {
                listener.onEnterBackground();
            }
        }
    }
}
