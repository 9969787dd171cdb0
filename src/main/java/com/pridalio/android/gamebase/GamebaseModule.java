/*
 * Base for SDK modules that react to launching info, with a no-op init that subclasses may
 * override.
 */
package com.pridalio.android.gamebase;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching.listeners.LaunchingInfoUpdateListener;

abstract class GamebaseModule implements LaunchingInfoUpdateListener {
    public void init() { }

    @Override
    public abstract void onLaunchingInfoUpdate(final @NonNull LaunchingInfo launchingInfo);
}
