/*
 * Single-method callback that receives a non-null LaunchingInfo whenever an update is delivered.
 */
package com.pridalio.android.gamebase.launching.listeners;

import android.support.annotation.NonNull;

import com.pridalio.android.gamebase.launching.data.LaunchingInfo;

public interface LaunchingInfoUpdateListener {
    void onLaunchingInfoUpdate(@NonNull LaunchingInfo launchingInfo);
}
