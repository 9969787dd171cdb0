/*
 * Sets the global Logger level from the launch log policy and the SDK debug mode. New launching
 * info updates the policy and its reason, debug mode changes update the flag, and each path
 * recomputes the level the same way: VERBOSE when debug logs are enabled, WARN when they are not.
 * Any missing or unknown policy falls back to SDK, which follows debug mode.
 */
package com.pridalio.android.gamebase;

import android.support.annotation.NonNull;
import android.util.Log;

import com.pridalio.android.gamebase.base.debug.Debuggable;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.log.LogPolicy;

final class GamebaseLogger extends GamebaseModule implements Debuggable {
    private static final String TAG = "GamebaseLogger";

    /**
     * With these defaults, logs are at WARN until debug mode is turned on.
     */
    public static final LogPolicy DEFAULT_LOG_POLICY = LogPolicy.SDK;
    public static final String DEFAULT_LOG_REASON = "SDK";
    public static final boolean DEFAULT_LOG_MODE = false;

    private boolean isDebugMode = DEFAULT_LOG_MODE;
    private LogPolicy logPolicy = DEFAULT_LOG_POLICY;
    private String logPolicyReason = DEFAULT_LOG_REASON;
    private boolean enableDebugLog = false;

    public GamebaseLogger(){
        // Sets the message prefix once, when the module is built.
        Logger.setMessagePrefix("LogCat", "TCGB");
    }

    @Override
    public void onLaunchingInfoUpdate(final @NonNull LaunchingInfo launchingInfo) {
        try {
            // Any null link in this getter chain throws NullPointerException, which the catch
            // below turns into the default policy. The reason is assigned before valueOf runs, so
            // an unknown policy name keeps the server's reason.
            String logPolicyName = launchingInfo.getTcgbClient().getForceRemoteSettings().getLog().getPolicy();
            logPolicyReason = launchingInfo.getTcgbClient().getForceRemoteSettings().getLog().getReason();
            // valueOf needs an exact constant name, so "on" in lower case throws
            // IllegalArgumentException and falls back to SDK.
            this.logPolicy = LogPolicy.valueOf(logPolicyName);
        } catch (IllegalArgumentException e) {
            Logger.d(TAG, "There doesn't exist the following policy: " + launchingInfo.getTcgbClient().getForceRemoteSettings().getLog().getPolicy());
            this.logPolicy = DEFAULT_LOG_POLICY;
        } catch (NullPointerException e) {
            Logger.d(TAG, "Launching Information doesn't have the log policy field.");
            this.logPolicy = DEFAULT_LOG_POLICY;
        }

        setupDebugLogLevel();
    }

    @Override
    public void onDebugModeChanged(boolean isDebugMode) {
        this.isDebugMode = isDebugMode;

        setupDebugLogLevel();
    }

    private void setupDebugLogLevel() {
        // The level is set to VERBOSE first so the policy messages below are always printed. The final
        // level is chosen afterwards in enableDebugLog.
        Logger.setLogLevel(Log.VERBOSE); // Master log level

        boolean enabled = false;

        // Example: policy SDK with debug mode off gives enabled false, so the level ends at WARN;
        // policy ON gives VERBOSE whatever the debug mode.
        switch (logPolicy) {
            case SDK:
                enabled = isDebugMode;
                Logger.d(TAG, "Showing DebugLog would be set by Launching LogPolicy("
                        + logPolicy.name() + "), and It is because " + logPolicyReason
                        + ".EnableLog would be " + (isDebugMode ? "ON by SDK" : "OFF by SDK"));
                break;
            case ON:
                enabled = true;
                Logger.d(TAG, "Showing DebugLog is enabled by Launching LogPolicy("
                        + logPolicy.name() + "), and It is because " + logPolicyReason);
                break;
            case OFF:
                enabled = false;
                Logger.d(TAG, "Showing DebugLog is disabled by Launching LogPolicy("
                        + logPolicy.name() + "), and It is because " + logPolicyReason);
                break;
        }

        enableDebugLog(enabled);
    }

    /**
     * Enabled keeps level VERBOSE, disabled sets level WARN.
     */
    private void enableDebugLog(boolean enable) {
        enableDebugLog = enable;

        if (enableDebugLog) {
            Logger.setLogLevel(Log.VERBOSE);
        } else {
            Logger.setLogLevel(Log.WARN);
        }
    }
}
