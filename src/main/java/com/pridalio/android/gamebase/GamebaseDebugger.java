package com.pridalio.android.gamebase;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.base.debug.Debuggable;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds the SDK debug flag and mirrors it to GamebaseSystemInfo and to the registered Debuggable
 * listeners.
 */
final class GamebaseDebugger extends GamebaseModule {

    public static final boolean DEFAULT_DEBUG_MODE = false;

    private final AtomicBoolean isDebugModeBySDK = new AtomicBoolean(DEFAULT_DEBUG_MODE);
    /**
     * The copy-on-write set lets listeners add or remove themselves during notification without
     * breaking the loop. Duplicate listeners are stored once.
     */
    private final Set<Debuggable> debuggables = new CopyOnWriteArraySet<>();

    public GamebaseDebugger() {
        // Pushes the default to GamebaseSystemInfo. No listener is registered yet, so nobody is
        // notified.
        setDebugModeBySDK(DEFAULT_DEBUG_MODE);
    }

    @Override
    public void onLaunchingInfoUpdate(LaunchingInfo launchingInfo) {

    }

    /**
     * Check debug log is enable or disable.
     * @return whether debug log is enable or disable
     */
    public boolean isDebugModeBySDK() {
        return isDebugModeBySDK.get();
    }

    /**
     * Set the SDK debug mode and notify the registered listeners.
     * @param enable debug mode
     */
    public void setDebugModeBySDK(boolean enable) {
        isDebugModeBySDK.set(enable);
        GamebaseSystemInfo.getInstance().setDebugMode(enable);
        // Listeners are notified on every call, even when the value does not change.
        notifyDebugModeChange(enable);
    }

    /**
     * Add a listener notified when the debug mode changes
     *
     * @param debuggable listener to add
     */
    public void addDebuggableListener(@NonNull Debuggable debuggable) {
        // @NonNull is not enforced at runtime. The set would accept null, and
        // notifyDebugModeChange would then throw.
        if (debuggable == null) {
            return;
        }

        debuggables.add(debuggable);
    }

    public void removeDebuggableListener(@NonNull Debuggable debuggable) {
        if (debuggable == null) {
            return;
        }

        debuggables.remove(debuggable);
    }

    public void removeAllDebuggableListener() {
        debuggables.clear();
    }

    /**
     * Notify that debug mode is changed
     * @param enable Debug Mode
     */
    public void notifyDebugModeChange(boolean enable) {
        for (Debuggable debuggable : debuggables) {
            debuggable.onDebugModeChanged(enable);
        }
    }
}
