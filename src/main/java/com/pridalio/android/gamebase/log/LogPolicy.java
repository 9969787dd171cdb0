package com.pridalio.android.gamebase.log;

/**
 * Remote log policy: SDK lets debug mode decide, ON and OFF override it.
 */
public enum LogPolicy {
    SDK,
    ON,
    OFF
}
