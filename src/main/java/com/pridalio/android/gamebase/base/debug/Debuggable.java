package com.pridalio.android.gamebase.base.debug;

/**
 * Listener for debug mode changes.
 */
public interface Debuggable {
    void onDebugModeChanged(boolean isDebugMode);
}
