/*
 * Read-only holder for the client settings the console forces; the getter returns null when none
 * were filled in.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Client settings of the launching data ("launching.tcgbClient").
 */
public class LaunchingTcgbClient extends ValueObject {
    private LaunchingForceRemoteSettings forceRemoteSettings;

    public LaunchingForceRemoteSettings getForceRemoteSettings() {
        return forceRemoteSettings;
    }
}
