package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/**
 * Settings the console forces on the client ("launching.tcgbClient.forceRemoteSettings").
 */
public class LaunchingForceRemoteSettings extends ValueObject {
    private Log log;

    public Log getLog() {
        return log;
    }

    /**
     * Log policy: a LogPolicy name ("SDK", "ON", "OFF") and why it is set.
     */
    public static class Log {
        private String policy;
        private String reason;

        public String getPolicy() {
            return policy;
        }

        public String getReason() {
            return reason;
        }
    }
}
