package com.pridalio.android.gamebase.auth.transfer.data;

/**
 * How a transfer account is renewed: by the server (AUTO) or with values the game gives (MANUAL).
 */
public enum RenewalModeType {
    AUTO,
    MANUAL
}
