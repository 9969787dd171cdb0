package com.pridalio.android.gamebase.launching;

/**
 * Supplies the values that launching requests carry.
 */
public interface LaunchingClientAdapter {
    /**
     * @return the logged-in user id, or null before login
     */
    String getUserId();

    /**
     * @return when a notice was last shown, in epoch ms; 0 when never
     */
    long getLastCheckedNoticeTimeMillis();
}
